// Stands in for Google Maps' BitmapDescriptor: a marker image. The stand-in map draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
