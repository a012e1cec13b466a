package com.weldemex.gpsarrowlib;

/**
 * Converts WGS84 latitude/longitude to UTM with the standard series formulas.
 */
public class CoordinateConversion {
	private static final double A = 6378137, F = 1 / 298.257223563, K0 = 0.9996;
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWXX"; // 8 degrees each from -80, X to 84

	/**
	 * Returns {zone number, latitude band letter, easting, northing}, in whole metres. Southern
	 * latitudes get the 10,000,000 m false northing. Outside -80..84 the band is "Z".
	 */
	public String[] latLon2UTM(double lat, double lon) {
		int zone = Math.min((int) Math.floor((lon + 180) / 6) + 1, 60);
		if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12)
			zone = 32; // south-west Norway
		if (lat >= 72 && lon >= 0 && lon < 42)
			zone = 31 + 2 * (int) ((lon + 3) / 12); // Svalbard: 31, 33, 35, 37
		double e2 = F * (2 - F), ep2 = e2 / (1 - e2);
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan, c = ep2 * cos * cos;
		double a = cos * Math.toRadians(lon - (zone * 6 - 183));
		// Meridian arc length from the equator
		double m = A * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
				- (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
				+ (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
				- (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
		double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + 500000;
		double northing = K0 * (m + n * tan * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
		if (lat < 0)
			northing += 10000000;
		String band = (lat < -80 || lat > 84) ? "Z" : String.valueOf(BANDS.charAt((int) ((lat + 80) / 8)));
		return new String[] { String.valueOf(zone), band, String.valueOf(Math.round(easting)),
				String.valueOf(Math.round(northing)) };
	}
}
