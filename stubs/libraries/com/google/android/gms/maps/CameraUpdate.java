/* Stand-in for the Google Maps SDK (a renderer that comes with Play services, which this machine does not have): keeps what the app gives the map and draws nothing. Written from the app's calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera, computed from the camera's current position. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
