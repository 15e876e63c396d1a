/* Stand-in for the Google Maps SDK's model classes (part of Play services, which this machine does not have): written from the app's calls. */
package com.google.android.gms.maps.model;

/** A marker image: a drawable resource of the app, or the default pin in a hue. */
public class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
