// Stand-in for Google Play services' UiSettings: keeps the my-location button setting.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled = false;

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
