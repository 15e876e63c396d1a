/* Stand-in for the Google Maps SDK (a renderer that comes with Play services, which this machine does not have): keeps what the app gives the map and draws nothing. Written from the app's calls. */
package com.google.android.gms.maps;

public class UiSettings {
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
