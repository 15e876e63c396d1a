/* Stand-in for the Google Maps SDK's model classes (part of Play services, which this machine does not have): written from the app's calls. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; remove() takes it off the map's list. */
public class Marker {
    private final List<Marker> map;
    final MarkerOptions options;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        map.remove(this);
    }
}
