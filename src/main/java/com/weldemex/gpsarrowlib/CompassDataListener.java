package com.weldemex.gpsarrowlib;

/**
 * Receives the averaged azimuth of the Compass, in degrees from 0 to 360.
 */
public interface CompassDataListener {
	void onCompassDataChanged(double azimuth);
}
