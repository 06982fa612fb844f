/*
 * Converts coordinates between the WGS-84, GCJ-02 and BD-09 systems using closed-form offsets.
 * wgs84ToGcj02 and calculateOffset share one recipe. transformLat and a longitude transform give
 * raw offsets relative to (105, 35), which are then turned into degrees using the ellipsoid radii
 * at that latitude. BD-09 is a small polar perturbation of GCJ-02 plus a fixed shift, and the
 * composite methods chain these steps. Results are always {longitude, latitude}, but parameter
 * order differs between methods, so callers must check each signature.
 */
package app.bluetooth;

public class CoordinateUtils {
	/**
	 * Equals pi * 3000 / 180, about 52.36. It scales coordinates inside the sine and cosine terms
	 * of gcj02ToBd09, and bd09ToGcj02 writes the same product out inline.
	 */
	public static final double X_PI = 3.14159265358979323846264338 * 3000.0 / 180.0;
	public static final double SEMI_MAJOR_AXIS = 6378245.0;
	public static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

	/**
	 * Takes latitude first but returns {lng, lat}. A point outside the box, such as (51.5, -0.1),
	 * comes back unchanged as {-0.1, 51.5}.
	 */
	public static double[] wgs84ToGcj02(double wgsLat, double wgsLng) {
		if (isOutsideChina(wgsLat, wgsLng)) {
			return new double[]{wgsLng, wgsLat};
		}
		double dLat = transformLat(wgsLng - 105.0, wgsLat - 35.0);
		double dLng = transformLngA(wgsLng - 105.0, wgsLat - 35.0);
		double radLat = wgsLat / 180.0 * 3.14159265358979323846264338;
		double magic = Math.sin(radLat);
		// magic becomes 1 - e² sin²(lat), which feeds the meridian radius a(1-e²)/magic^1.5 and
		// the prime-vertical radius a/sqrt(magic) below.
		magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * 3.14159265358979323846264338);
		dLng = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * 3.14159265358979323846264338);
		return new double[]{wgsLng + dLng, wgsLat + dLat};
	}

	/**
	 * Takes and returns longitude first. The point is treated as a polar vector whose radius and
	 * angle are nudged by coordinate-dependent terms, then shifted by 0.0065 in longitude and
	 * 0.006 in latitude.
	 */
	public static double[] gcj02ToBd09(double gcjLng, double gcjLat) {
		double z = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
		double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * X_PI);
		return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
	}

	public static double[] bd09ToGcj02(double bdLon, double bdLat) {
		// Undoes the fixed shift first, then subtracts the same small terms gcj02ToBd09 adds.
		// Because those terms are evaluated on the BD values, a round trip is close but not exact.
		bdLon = bdLon - 0.0065;
		bdLat = bdLat - 0.006;
		double z = Math.sqrt(bdLon * bdLon + bdLat * bdLat) - 0.00002 * Math.sin(bdLat * 3.14159265358979323846264338 * 3000.0 / 180.0);
		double theta = Math.atan2(bdLat, bdLon) - 0.000003 * Math.cos(bdLon * 3.14159265358979323846264338 * 3000.0 / 180.0);
		return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
	}

	/**
	 * Approximate inverse: the offset is worked out at the GCJ point, not at the unknown WGS
	 * point, so some residual error remains. Points outside China are returned unchanged.
	 */
	public static double[] gcj02ToWgs84(double gcjLon, double gcjLat) {
		if (isOutsideChina(gcjLat, gcjLon)) {
			return new double[]{gcjLon, gcjLat};
		}
		double[] offset = calculateOffset(gcjLon, gcjLat);
		gcjLon -= offset[0];
		gcjLat -= offset[1];
		return new double[]{gcjLon, gcjLat};
	}

	/**
	 * Chains the two inverses, so it inherits the approximation of gcj02ToWgs84. The BD step runs
	 * for any input, and only the second step checks the box.
	 */
	public static double[] bd09ToWgs84(double bdLon, double bdLat) {
		double[] gps = bd09ToGcj02(bdLon, bdLat);
		return gcj02ToWgs84(gps[0], gps[1]);
	}

	/**
	 * Returns {lonOffset, latOffset} in degrees at the given point, by the same steps as
	 * wgs84ToGcj02 but with transformLngB, whose body matches transformLngA.
	 */
	public static double[] calculateOffset(double lon, double lat) {
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLng = transformLngB(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * 3.14159265358979323846264338;
		double magic = Math.sin(radLat);
		magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		double mgLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * 3.14159265358979323846264338);
		double mgLon = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * 3.14159265358979323846264338);
		return new double[]{mgLon, mgLat};
	}

	/**
	 * Latitude first. The test is strict, so a point exactly on an edge, such as lng 72.004,
	 * counts as outside.
	 */
	public static boolean isOutsideChina(double lat, double lng) {
		return !(lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271);
	}

	/**
	 * x and y are longitude and latitude relative to 105 and 35. sqrt(|x|) keeps the term defined
	 * for points west of 105.
	 */
	public static double transformLat(double x, double y) {
		double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		result += (20.0 * Math.sin(6.0 * x * 3.14159265358979323846264338) + 20.0 * Math.sin(2.0 * x * 3.14159265358979323846264338)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(y * 3.14159265358979323846264338) + 40.0 * Math.sin(y / 3.0 * 3.14159265358979323846264338)) * 2.0 / 3.0;
		result += (160.0 * Math.sin(y / 12.0 * 3.14159265358979323846264338) + 320 * Math.sin(y * 3.14159265358979323846264338 / 30.0)) * 2.0 / 3.0;
		return result;
	}

	public static double transformLngA(double x, double y) {
		double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		result += (20.0 * Math.sin(6.0 * x * 3.14159265358979323846264338) + 20.0 * Math.sin(2.0 * x * 3.14159265358979323846264338)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(x * 3.14159265358979323846264338) + 40.0 * Math.sin(x / 3.0 * 3.14159265358979323846264338)) * 2.0 / 3.0;
		result += (150.0 * Math.sin(x / 12.0 * 3.14159265358979323846264338) + 300.0 * Math.sin(x / 30.0 * 3.14159265358979323846264338)) * 2.0 / 3.0;
		return result;
	}

	public static double transformLngB(double x, double y) {
		double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		result += (20.0 * Math.sin(6.0 * x * 3.14159265358979323846264338) + 20.0 * Math.sin(2.0 * x * 3.14159265358979323846264338)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(x * 3.14159265358979323846264338) + 40.0 * Math.sin(x / 3.0 * 3.14159265358979323846264338)) * 2.0 / 3.0;
		result += (150.0 * Math.sin(x / 12.0 * 3.14159265358979323846264338) + 300.0 * Math.sin(x / 30.0 * 3.14159265358979323846264338)) * 2.0 / 3.0;
		return result;
	}

	/**
	 * Longitude first, swapped into the latitude-first order that wgs84ToGcj02 expects. Its {lng,
	 * lat} result feeds gcj02ToBd09 directly.
	 */
	public static double[] wgs84ToBd09(double wgsLng, double wgsLat) {
		double[] gps = wgs84ToGcj02(wgsLat, wgsLng);
		return gcj02ToBd09(gps[0], gps[1]);
	}
}
