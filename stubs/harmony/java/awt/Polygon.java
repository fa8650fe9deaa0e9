// Stand-in for harmony.java.awt.Polygon, the repackaged Apache Harmony AWT polygon: the points
// added and the even-odd point-in-polygon test that MapField uses for its overlay areas.
package harmony.java.awt;

public class Polygon {
    /**
     * The points stay private here, while the AWT Polygon exposes them as public npoints, xpoints
     * and ypoints.
     */
    private int[] xs = new int[4];
    private int[] ys = new int[4];
    private int count;

    public void addPoint(int x, int y) {
        if (count == xs.length) {
            xs = java.util.Arrays.copyOf(xs, count * 2);
            ys = java.util.Arrays.copyOf(ys, count * 2);
        }
        xs[count] = x;
        ys[count] = y;
        count++;
    }

    /** Whether (x, y) lies inside, by counting the edges a ray to the right crosses. */
    public boolean contains(double x, double y) {
        boolean inside = false;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            if ((ys[i] > y) != (ys[j] > y)
                    && x < (double) (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
