package com.weldemex.gpsarrowlib;

/**
 * Receives the GPS data events. Status codes: 0 disabled, 1 waiting, 2 fixed.
 */
public interface GpsDataListener {
	void onGpsStatusChanged(int gpsStatus);
	void onGpsLocationChanged(boolean hasFix);
	void onSatStatusChanged(int satStatus);
	// Called after every destination's distance text has been set
	void onAllDistancesSet();
}
