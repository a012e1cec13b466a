// Stand-in for Google Play services' StreetViewPanoramaOrientation: tilt and bearing of a look in a panorama.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaOrientation {

	public final float tilt;
	public final float bearing;

	public StreetViewPanoramaOrientation(float tilt, float bearing) {
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
