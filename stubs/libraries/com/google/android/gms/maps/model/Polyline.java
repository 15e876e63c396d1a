/* Stand-in for the Google Maps SDK's model classes (part of Play services, which this machine does not have): written from the app's calls. */
package com.google.android.gms.maps.model;

public class Polyline {
    final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
