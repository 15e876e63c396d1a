/* Stand-in for Google Play services' location API (a host program that a phone has and this machine does not): written from the app's calls, passing through to android.location. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Location settings are satisfied when the device's GPS provider is on. */
public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Status status = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? new Status(LocationSettingsStatusCodes.SUCCESS, "GPS is on")
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "GPS is off");
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
