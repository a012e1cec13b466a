package com.weldemex.gpsarrowlib;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * One saved destination: its name, position, category, description, the file it is stored in,
 * its map marker and the last distance text shown in the list. Destinations sort by name, which
 * the binary searches over Storage.destinations rely on.
 */
public class Destination implements Comparable<Destination> {
	private String name;
	private LatLng latLng;
	private String filePath;
	private int category = 0;
	private String description = "";
	private String distance = "";
	private Marker marker = null;

	public Destination(String name, String longitude, String latitude, String filePath) {
		this.name = name;
		// A missing or malformed coordinate throws, so a broken file is not listed.
		this.latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		this.filePath = filePath;
	}

	public String getName() {
		return name;
	}

	public String getLongitude() {
		return String.valueOf(latLng.longitude);
	}

	public String getLatitude() {
		return String.valueOf(latLng.latitude);
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public int compareTo(Destination another) {
		return name.compareToIgnoreCase(another.name);
	}
}
