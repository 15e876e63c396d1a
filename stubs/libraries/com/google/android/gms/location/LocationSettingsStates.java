/* Stand-in for Google Play services' location API (a host program that a phone has and this machine does not): written from the app's calls, passing through to android.location. */
package com.google.android.gms.location;

import android.content.Intent;

public class LocationSettingsStates {
    public static LocationSettingsStates fromIntent(Intent intent) {
        return new LocationSettingsStates();
    }
}
