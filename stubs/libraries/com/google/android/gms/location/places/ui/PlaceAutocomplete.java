/* Stand-in for Google Play services' place picker (a screen of the Play services app, which this machine does not have): written from the app's calls. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The picker is opened with the Intent that IntentBuilder makes; it answers with a result Intent
 * whose extras hold the picked place (name, address, phone, lat, lng) or the error's message.
 */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");

        public IntentBuilder(int mode) {
            intent.putExtra("mode", mode);
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra("bias", new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude});
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return intent;
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra("name"), intent.getStringExtra("address"),
                intent.getStringExtra("phone"),
                new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(RESULT_ERROR, intent.getStringExtra("message"));
    }
}
