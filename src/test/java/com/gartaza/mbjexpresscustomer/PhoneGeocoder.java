/*
 * A Robolectric shadow of Geocoder that reports itself present and answers every reverse lookup
 * with one address built from the coordinates, so tests can predict address text with addressOf.
 */
package com.gartaza.mbjexpresscustomer;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The phone's geocoder in the tests: names each point by its coordinates. */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    static String addressOf(double latitude, double longitude) {
        // Four decimals in the root locale keep a dot as the separator: (12.99, 77.61) gives
        // "Street at 12.9900, 77.6100".
        return String.format(Locale.ROOT, "Street at %.4f, %.4f", latitude, longitude);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // maxResults is ignored, so there is always exactly one result.
        Address address = new Address(Locale.ROOT);
        address.setAddressLine(0, addressOf(latitude, longitude));
        return Collections.singletonList(address);
    }
}
