// Stands in for Google Maps' Marker: a marker on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
