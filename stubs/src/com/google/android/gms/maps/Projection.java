// Stands in for Google Maps' Projection: Web Mercator, 256 pixels for the world at zoom 0, the
// camera target at the middle of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final double size;
	private final double left;
	private final double top;

	Projection(LatLng target, float zoom, int width, int height) {
		size = 256 * Math.pow(2, zoom);
		left = x(target.longitude) - width / 2.0;
		top = y(target.latitude) - height / 2.0;
	}

	private double x(double longitude) {
		return (longitude + 180) / 360 * size;
	}

	private double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(x(location.longitude) - left), (int) Math.round(y(location.latitude) - top));
	}

	public LatLng fromScreenLocation(Point point) {
		double longitude = (point.x + left) / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (point.y + top) / size))));
		return new LatLng(latitude, longitude);
	}
}
