/*
 * Shows a bar, line or pie chart filled with random sample values, where the field value only sets
 * how many points to generate. onBeforeCreate reads the "chartType" property into chartType, and
 * createBody then builds the matching view through createChart. onInit styles that view, and each
 * setValue rebuilds the data for the same type. chartType is shared state that all these steps
 * read, so it must be settled before createBody runs.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.BarChartView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartView2;
import com.pelrizo.more.channel.javaandroid.fields.controls.LineChartView;
import com.pelrizo.more.channel.javaandroid.fields.controls.PieChartView;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.BarData;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.BarDataSet;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.BarEntry;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.LineData;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.LineDataSet;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.LineEntry;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.PieData;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.PieDataSet;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.AxisBase.AxisDependency;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.XAxis;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class Chart2 extends FieldControl {

    public enum ChartType {
        BAR_CHART,
        LINE_CHART,
        PIE_CHART
    }

    /**
     * The default chart height in dp.
     */
    public static final int CHART_HEIGHT_DP = 250;

    /**
     * Replaced in onBeforeCreate by parseChartType. A missing or unknown property keeps BAR_CHART.
     */
    protected ChartType chartType = ChartType.BAR_CHART;

    /**
     * Axis and slice labels. Bar data indexes this array directly, so a bar count may not exceed
     * its 25 entries.
     */
    private String[] labels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "X", "Y", "Z"};


    /**
     * data must be an Integer, which is the number of x positions. Each position gets three random
     * series.
     */
    private void setBarData(Object data) {
        int count = (Integer) data;
        Sequence xVals = new ArrayList();
        for (int i = 0; i < count; i++) {
            xVals.add(labels[i]);
        }

        // y vals 1
        Sequence yVals1 = new ArrayList();

        for (int i = 0; i < count; i++) {
            // Each series has its own range: set 1 falls in [0, 50), set 2 in [0, 33) and set 3 in
            // [0, 20).
            float mult = (float) (Math.random() * 50);
            float val = (float) (mult);
            yVals1.add(new BarEntry(val, i));
        }

        // y vals 2
        Sequence yVals2 = new ArrayList();

        for (int i = 0; i < count; i++) {
            float mult = (float) (Math.random() * 33);
            float val = (float) (mult);
            yVals2.add(new BarEntry(val, i));
        }
        // y vals 3
        Sequence yVals3 = new ArrayList();

        for (int i = 0; i < count; i++) {
            float mult = (float) (Math.random() * 20);
            float val = (float) (mult);
            yVals3.add(new BarEntry(val, i));
        }

        // Set 1 keeps the data set's default color, while sets 2 and 3 get explicit colors. All
        // three use the same bar spacing.
        BarDataSet set1 = new BarDataSet(getContext(), yVals1, "Set 1");
        set1.setBarSpace(10.0f);

        BarDataSet set2 = new BarDataSet(getContext(), yVals2, "Set 2");
        set2.setBarSpace(10.0f);
        set2.setColor(ColorUtils.parseColor("#0000ff"));

        BarDataSet set3 = new BarDataSet(getContext(), yVals3, "Set 3");
        set3.setBarSpace(10.0f);
        set3.setColor(ColorUtils.parseColor("#33CC33"));


        // The x labels are shared by all three sets added below, one label per x index.
        BarData barData = new BarData(xVals);
        barData.addDataSet(set1);
        barData.addDataSet(set2);
        barData.addDataSet(set3);

        barData.setValueTextSize(10f);

        ((BarChartView) getControl()).setData(barData);
    }

    /**
     * X labels are the indices as strings, e.g. count 4 gives "0" to "3". The values are random in
     * [0, count).
     */
    private void setLineData(Object data) {
        int count = (Integer) data;
        Sequence xVals = new ArrayList();
        for (int i = 0; i < count; i++) {
            xVals.add(i + "");
        }

        Sequence vals = new ArrayList();

        for (int i = 0; i < count; i++) {
            float val = (float) (Math.random() * count);
            vals.add(new LineEntry(val, i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(getContext(), vals, "Set 1");

        // A single filled red series plotted against the left axis.
        set1.setDrawFilled(true);
        set1.setAxisDependency(AxisDependency.LEFT);
        set1.setColor(Color.RED);
        set1.setLineWidth(1f);
        set1.setValueTextSize(9F);

        Sequence lineDataSets = new ArrayList();
        lineDataSets.add(set1);


        // create a data object with the datasets
        LineData lineData = new LineData(xVals, lineDataSets);

        ((LineChartView) getControl()).setData(lineData);
    }

    /**
     * Builds count + 1 slices, one more than the bar and line charts use.
     */
    private void setPieData(Object data) {

        int count = (Integer) data;
        Sequence vals = new ArrayList();

        for (int i = 0; i < count + 1; i++) {
            // count / 5 is integer division that is added as an offset. For count 12 the offset is
            // 2, so each value falls in [2, 14).
            float val = (float) (Math.random() * count) + count / 5;
            vals.add(new LineEntry(val, i));
        }
        Sequence xVals = new ArrayList();

        // The modulo wraps the labels, so unlike bar data any count is accepted here.
        for (int i = 0; i < count + 1; i++)
            xVals.add(labels[i % labels.length]);

        PieDataSet dataSet = new PieDataSet(getContext(), vals, "Results");

        // Twelve colors are handed to the data set for its slices.
        Sequence colors = new ArrayList();
        colors.add(ColorUtils.parseColor("D9508A"));
        colors.add(ColorUtils.parseColor("FE9507"));
        colors.add(ColorUtils.parseColor("FEF778"));
        colors.add(ColorUtils.parseColor("D9508A"));
        colors.add(ColorUtils.parseColor("6AA786"));
        colors.add(ColorUtils.parseColor("35C2D1"));
        colors.add(ColorUtils.parseColor("A2508D"));
        colors.add(ColorUtils.parseColor("CE9541"));
        colors.add(ColorUtils.parseColor("AAF778"));
        colors.add(ColorUtils.parseColor("F9BB8A"));
        colors.add(ColorUtils.parseColor("9BD791"));
        colors.add(ColorUtils.parseColor("99F2A1"));
        dataSet.setColors(colors);

        PieData pieData = new PieData(xVals);
        pieData.addDataSet(dataSet);

        pieData.setValueTextSize(11F);

        ((PieChartView) getControl()).setData(pieData);
    }

    /**
     * Matching is exact and case-sensitive. null or any other string, e.g. "LineChart", gives
     * BAR_CHART.
     */
    private ChartType parseChartType(String s) {
        if ("lineChart".equals(s)) {
            return ChartType.LINE_CHART;
        } else if ("pieChart".equals(s)) {
            return ChartType.PIE_CHART;
        }
        return ChartType.BAR_CHART;
    }

    @Override
    public String getLabel() {
        return super.buildLabel("chart2");
    }

    @Override
    protected Object createContainer() {
        // A full-size vertical host for the chart body.
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * Full width and a fixed height of CHART_HEIGHT_DP converted to pixels, e.g. 250 dp at density
     * 2 is 500 px. An override of createChart that returns null makes this throw.
     */
    @Override
    protected Object createBody() {
        ChartView2 chartView = createChart();
        if (chartView == null) {
            throw new IllegalStateException("createChart() must not return null");
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(CHART_HEIGHT_DP, getContext()));

        chartView.setLayoutParams(params);
        return chartView;
    }

    /**
     * xAxis is only assigned when the control is a ChartBase. The line and bar branches below
     * dereference it.
     */
    @Override
    public void onInit() {
        super.onInit();
        XAxis xAxis = null;
        if (getControl() instanceof ChartBase) {
            ChartBase chart = (ChartBase) getControl();
            xAxis = chart.getXAxis();
            chart.getAxisRight();
            chart.getAxisLeft();
        }


        // The casts assume the control came from createChart with this same chartType, so
        // chartType must not change in between.
        switch (chartType) {
            case LINE_CHART:
                LineChartView lineChart = ((LineChartView) getControl());
                // The line chart draws its background, the bar chart does not, and both draw
                // borders. X label spacing is 3 dp for lines and 2 dp for bars.
                lineChart.setDrawBackground(true);
                lineChart.setDrawBorders(true);
                xAxis.setLabelSpacing(UiHelper.dpToPxInt(3F, getContext()));
                break;
            case PIE_CHART:
                ((PieChartView) getControl()).setUsePercentValues(true);
                break;
            case BAR_CHART:
                BarChartView barChart = ((BarChartView) getControl());
                barChart.setDrawBackground(false);
                barChart.setDrawBorders(true);
                xAxis.setLabelSpacing(UiHelper.dpToPxInt(2F, getContext()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        // Runs before createBody, so createChart already sees the parsed type.
        this.chartType = parseChartType(getStringProperty("chartType"));
    }

    /**
     * The default branch covers BAR_CHART as well as any other value.
     */
    protected ChartView2 createChart() {
        ChartView2 chart2 = null;
        switch (chartType) {
            default:
                chart2 = new BarChartView(getContext());
                break;
            case PIE_CHART:
                chart2 = new PieChartView(getContext());
                break;
            case LINE_CHART:
                chart2 = new LineChartView(getContext());
                break;
        }
        return chart2;
    }

    @Override
    public void setValue(Object o) {
        // The stored value is kept as given, and the switch then passes it on as the point count.
        // For example setValue(5) draws 5 random bars per set.
        super.setValue(o);
        switch (chartType) {
            case BAR_CHART:
                setBarData(o);
                break;
            case PIE_CHART:
                setPieData(o);
                break;
            case LINE_CHART:
                setLineData(o);
                break;
        }
    }

}
