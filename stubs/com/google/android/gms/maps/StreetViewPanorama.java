// Stand-in for Google Play services' StreetViewPanorama: keeps the click listener its view calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public class StreetViewPanorama {

	public interface OnStreetViewPanoramaClickListener {
		void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
	}

	OnStreetViewPanoramaClickListener clickListener;

	public void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) {
		clickListener = listener;
	}
}
