/* Stand-in for Google Play services' location API (a host program that a phone has and this machine does not): written from the app's calls, passing through to android.location. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
