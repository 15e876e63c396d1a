/* Stand-in for the Google Maps SDK (a renderer that comes with Play services, which this machine does not have): keeps what the app gives the map and draws nothing. Written from the app's calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    /** Width of the world in pixels at zoom 0. */
    private static final double WORLD_PX = 256;

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(current -> new CameraPosition(target, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(current -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(current -> new CameraPosition(current.target, current.zoom + 1));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(current -> new CameraPosition(current.target, zoom));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        final LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double fitWidth = Math.max(1, width - 2 * padding) * 360 / (WORLD_PX * Math.max(1e-9, ne.longitude - sw.longitude));
        double fitHeight = Math.max(1, height - 2 * padding) * 180 / (WORLD_PX * Math.max(1e-9, ne.latitude - sw.latitude));
        final float zoom = (float) (Math.log(Math.min(fitWidth, fitHeight)) / Math.log(2));
        return new CameraUpdate(current -> new CameraPosition(centre, zoom));
    }
}
