/* Stand-in for Google Play services' place picker (a screen of the Play services app, which this machine does not have): written from the app's calls. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final CharSequence name, address, phoneNumber;
    private final LatLng latLng;

    public Place(CharSequence name, CharSequence address, CharSequence phoneNumber, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
