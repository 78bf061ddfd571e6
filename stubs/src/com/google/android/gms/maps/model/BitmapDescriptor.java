// Stands in for Google Maps' BitmapDescriptor: a marker image. The stand-in map draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** The drawable it was made from; 0 for one made from a bitmap. */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
