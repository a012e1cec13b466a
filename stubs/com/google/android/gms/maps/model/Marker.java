// Stand-in for Google Play services' Marker: a marker on a GoogleMap with position, title, snippet,
// draggable, icon and info window state. One info window shows at a time; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> onMap;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final boolean draggable;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown = false;
	private boolean removed = false;

	// onMap: the markers of the map it is added to
	public Marker(MarkerOptions options, List<Marker> onMap) {
		this.onMap = onMap;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.draggable = options.draggable;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void showInfoWindow() {
		for (Marker m : onMap) {
			m.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		onMap.remove(this);
		infoWindowShown = false;
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
