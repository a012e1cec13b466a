package com.weldemex.gpsarrowlib;

/**
 * Told when the GPS provider is switched off (0) or on (1).
 */
public interface GpsSwitchListener {
	void onGpsStatusChanged(int providerStatus);
}
