// Stand-in for Google Play services' StreetViewPanoramaOptions: the place a panorama opens at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanoramaOptions {

	private LatLng position;

	public StreetViewPanoramaOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
