/*
 * Geodesic helpers on the WGS84 ellipsoid, plus list utilities for form actions that rank records
 * by distance. Distances are in kilometres throughout: destinationPoint takes km, and
 * distanceBetween returns km from the Vincenty inverse iteration, or from a spherical haversine
 * when that iteration fails. Subclasses call getPosition for the reference point and
 * addDistanceField to write a distance into each record. They then call filterByRange or
 * sortByField on that field.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import com.google.android.gms.maps.model.LatLng;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ValueUtils;

public abstract class GeoActionBase extends FlowForm {

	private static final double WGS84_a = 6378137.0; // WGS84 semi-major axis
	private static final double WGS84_b = 6356752.3142; // WGS84 semi-minor axis
	private static final double WGS84_f = 1 / 298.257223563; // WGS84 flattening

	/**
	 * Vincenty direct solution: from start, a bearing in degrees and a distance in km, returns the
	 * point reached. A distance of exactly 0 returns start itself.
	 */
	public static LatLng destinationPoint(LatLng start, double bearing,
			double distance) {
		if (distance == 0) {
			return start;
		}
		final double lat1 = start.latitude;
		final double longit1 = start.longitude;
		final double dist = distance * 1000;

		final double alpha1 = toRadians(bearing);
		final double sinAlpha1 = sin(alpha1);
		final double cosAlpha1 = cos(alpha1);

		final double tanU1 = (1 - WGS84_f) * tan(toRadians(lat1));
		final double cosU1 = 1 / sqrt((1 + tanU1 * tanU1));
		final double sinU1 = tanU1 * cosU1;
		final double sigma1 = atan2(tanU1, cosAlpha1);
		final double sinAlpha = cosU1 * sinAlpha1;
		final double cosSqAlpha = 1 - sinAlpha * sinAlpha;
		final double uSq = cosSqAlpha * (WGS84_a * WGS84_a - WGS84_b * WGS84_b)
				/ (WGS84_b * WGS84_b);
		final double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * //
				(320 - 175 * uSq)));
		final double B = uSq / 1024 * (256 + uSq * (-128 + uSq * //
				(74 - 47 * uSq)));

		// sigmaP starts at 2π so the loop runs at least once. The loop has no iteration cap and
		// stops when sigma changes by at most 1e-12 radians.
		double cos2SigmaM = 0;
		double sigma = dist / (WGS84_b * A);
		double sigmaP = 2 * PI;
		double sinSigma = 0;
		double cosSigma = 0;
		while (abs(sigma - sigmaP) > 1e-12) {
			cos2SigmaM = cos(2 * sigma1 + sigma);
			sinSigma = sin(sigma);
			cosSigma = cos(sigma);
			final double deltaSigma = B
					* sinSigma
					* (cos2SigmaM + B
							/ 4
							* (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B
									/ 6 * cos2SigmaM
									* (-3 + 4 * sinSigma * sinSigma)
									* (-3 + 4 * cos2SigmaM * cos2SigmaM)));
			sigmaP = sigma;
			sigma = dist / (WGS84_b * A) + deltaSigma;
		}

		final double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
		final double lat2 = atan2(sinU1 * cosSigma + cosU1 * sinSigma
				* cosAlpha1, (1 - WGS84_f) * sqrt(sinAlpha * sinAlpha + tmp
				* tmp));
		final double lambda = atan2(sinSigma * sinAlpha1, cosU1 * cosSigma
				- sinU1 * sinSigma * cosAlpha1);
		final double C = WGS84_f / 16 * cosSqAlpha
				* (4 + WGS84_f * (4 - 3 * cosSqAlpha));
		final double L = lambda - (1 - C) * WGS84_f * sinAlpha
				* (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma //
						* (-1 + 2 * cos2SigmaM * cos2SigmaM)));

		// Adding 3π before the modulo keeps the operand positive. A start of 170° plus an L of 20°
		// gives 190°, and (190+540) mod 360 − 180 = −170°.
		final double longit2 = (toRadians(longit1) + L + 3 * PI) % (2 * PI)
				- PI; // normalize to -180...+180

		return new LatLng(toDegrees(lat2), toDegrees(longit2));
	}

	/**
	 * Returns km. A NaN from vincentyDistance, as returned when its iteration limit is hit,
	 * switches to haversine.
	 */
	public static double distanceBetween(LatLng src, LatLng dest) {
		double t = vincentyDistance(src, dest);
		return Double.isNaN(t) ? haversineDistance(src, dest) : t;
	}

	/**
	 * Great-circle distance on a sphere of radius 6371 km. One degree of latitude along a meridian
	 * gives c ≈ 0.017453 rad, or about 111.19 km.
	 */
	protected static double haversineDistance(LatLng src, LatLng dest) {
		double startLat = src.latitude;
		double startLong = src.longitude;
		double endLat = dest.latitude;
		double endLong = dest.longitude;

		double dLat = (endLat - startLat) * Math.PI / 180;
		double dLon = (endLong - startLong) * Math.PI / 180;

		double a = sin(dLat / 2) * sin(dLat / 2)
				+ sin(dLon / 2)
				* sin(dLon / 2)
				* cos(startLat * Math.PI / 180)
				* cos(endLat * Math.PI / 180);
		double c = 2 * atan2(sqrt(a), sqrt(1 - a));
		double d = 6371 * c;

		return d;
	}

	/**
	 * Vincenty inverse iteration on lambda. Returns km, 0 for coincident points and NaN without
	 * convergence.
	 */
	protected static double vincentyDistance(LatLng src, LatLng dest) {
		double startLong = src.longitude;
		double endLong = dest.longitude;
		double startLat = src.latitude;
		double endLat = dest.latitude;
		double a = WGS84_a;
		double b = 6356752.314245;
		double f = WGS84_f;
		double L = toRadians(endLong - startLong);
		double U1 = atan((1 - f) * tan(toRadians(startLat)));
		double U2 = atan((1 - f) * tan(toRadians(endLat)));
		double sinU1 = sin(U1), cosU1 = cos(U1);
		double sinU2 = sin(U2), cosU2 = cos(U2);

		// iterLim allows at most 100 passes: each unconverged pass decrements it, and reaching 0
		// ends the loop with NaN below.
		double lambda = L, lambdaP, iterLim = 100;
		double cosSqAlpha, sinSigma, cosSigma, sigma, sinAlpha;
		double cos2SigmaM, C;
		do {
			double sinLambda = sin(lambda), cosLambda = cos(lambda);
			sinSigma = sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
					+ (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda)
					* (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
			if (sinSigma == 0)
				return 0; // co-incident points
			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
			sigma = atan2(sinSigma, cosSigma);
			sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
			if (Double.isNaN(cos2SigmaM))
				cos2SigmaM = 0; // equatorial line: cosSqAlpha=0
			C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
			lambdaP = lambda;
			lambda = L
					+ (1 - C)
					* f
					* sinAlpha
					* (sigma + C
							* sinSigma
							* (cos2SigmaM + C * cosSigma
									* (-1 + 2 * cos2SigmaM * cos2SigmaM)));
		} while (abs(lambda - lambdaP) > 1e-12 && --iterLim > 0);

		if (iterLim == 0)
			return Double.NaN; // formula failed to converge

		double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
		double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * //
				(320 - 175 * uSq)));
		double B = uSq / 1024 * (256 + uSq * (-128 + uSq * //
				(74 - 47 * uSq)));
		double deltaSigma = B
				* sinSigma
				* (cos2SigmaM + B
						/ 4
						* (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B
								/ 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma)
								* (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		double s = b * A * (sigma - deltaSigma);

		s /= 1000; // meters to kilometers

		return s;
	}

	/**
	 * Spherical midpoint on the great circle. longit2 holds the longitude difference, not the end
	 * longitude, and the result is normalised the same way as in destinationPoint.
	 */
	public static LatLng midpoint(LatLng start, LatLng end) {
		double lat1 = toRadians(start.latitude);
		double longit1 = toRadians(start.longitude);

		double lat2 = toRadians(end.latitude);
		double longit2 = toRadians(end.longitude - start.longitude);

		double bx = cos(lat2) * cos(longit2);
		double by = cos(lat2) * sin(longit2);
		double lat3 = atan2(sin(lat1) + sin(lat2),
				sqrt((cos(lat1) + bx) * (cos(lat1) + bx) + by * by));
		double longit3 = (longit1 + atan2(by, cos(lat1) + bx) + 3
				* PI)
				% (2 * PI) - PI; // normalize to -180...+180

		return new LatLng(toDegrees(lat3), toDegrees(longit3));
	}

	/**
	 * Returns a new list of the same record objects whose field value lies in [min, max], bounds
	 * included. Records without the field are dropped, and a value that is not a Double raises
	 * ClassCastException.
	 */
	public Sequence filterByRange(Sequence input, double min, double max,
			String field) {
		Sequence output = new ArrayList();
		for (int i = 0; i < input.count(); i++) {
			Dictionary2 item = (Dictionary2) input.get(i);
			Object val = item.get(field);
			if (val != null) {
				double v = (Double) val;
				if (v >= min && v <= max) {
					output.add(item);
				}
			}
		}
		return output;
	}

	/**
	 * Writes distanceBetween, in km from the given point, into each record under resultFieldId, in
	 * place. Records missing either coordinate are left without the field.
	 */
	public void addDistanceField(Sequence input, double latitude,
			double longitude, String resultFieldId, String latField,
			String lonField) {
		for (int i = 0; i < input.count(); i++) {
			Dictionary2 item = (Dictionary2) input.get(i);
			Object objLatitude = item.get(latField);
			Object objLongitude = item.get(lonField);
			if (objLatitude != null && objLongitude != null) {
				double exLat = ValueUtils.toDouble(objLatitude);
				double exLon = ValueUtils.toDouble(objLongitude);
				double dist = distanceBetween(new LatLng(latitude, longitude),
						new LatLng(exLat, exLon));
				item.put(resultFieldId, dist);
			}
		}
	}

	/**
	 * Uses the form's own latitude and longitude only when both are set; otherwise the gps
	 * connector's getPosition result is returned as is.
	 */
	public Dictionary2 getPosition() {
		Object latitude = this.getRawValue("latitude");
		Object longitude = this.getRawValue("longitude");

		Dictionary2 pos;
		if (latitude != null && longitude != null) {
			pos = new Hashtable();
			pos.put("latitude", latitude);
			pos.put("longitude", longitude);
		} else {
			pos = (Dictionary2) ConnectorRegistry.execute(
					"gps", "getPosition", null);
		}

		return pos;
	}

	/**
	 * Insertion sort into a new list. A record goes before the first entry that is strictly
	 * greater (asc) or smaller (desc), so equal values keep their input order. Records without the
	 * field count as ±Double.MAX_VALUE and end up last. Ascending [5, null, 2, 5] builds [5], then
	 * [5, null], then [2, 5, null], then [2, 5, 5, null].
	 */
	public Sequence sortByField(Sequence src, String field, boolean asc) {
		ArrayList dst = new ArrayList();
		for (int i = 0; i < src.count(); i++) {
			Dictionary2 rs = (Dictionary2) src.get(i);
			double diff = rs.get(field) != null ? (Double) rs.get(field)
					: (asc ? Double.MAX_VALUE : -Double.MAX_VALUE);
			int insert = 0;
			for (insert = 0; insert < dst.size(); insert++) {
				Dictionary2 ref = (Dictionary2) dst.elementAt(insert);
				double refDiff = ref.get(field) != null ? (Double) ref
						.get(field) : (asc ? Double.MAX_VALUE
						: -Double.MAX_VALUE);
				if (asc ? diff < refDiff : diff > refDiff) {
					dst.insertElementAt(rs, insert);
					break;
				} else if (diff == refDiff) {
					continue;
				}
			}

			// When the loop ends without a break, insert equals the size, so the record is
			// appended. An inserted record has already made the list longer, so it is not added
			// twice.
			if (insert >= dst.size() || rs.get(field) == null) {
				dst.addElement(rs);
			}
		}

		return dst;
	}

	/**
	 * Delegates to sortByField; GeoNearestTop calls this name.
	 */
	public Sequence sortByFieldOrder(Sequence src, String fieldName, boolean asc) {
		return this.sortByField(src, fieldName, asc);
	}
}
