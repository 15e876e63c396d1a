/*
 * Runs as a started service that connects a GoogleApiClient to the fused location provider. Once
 * connected it asks for high-accuracy updates at the interval constants from ILocationConstants.
 * Each fix within the accuracy threshold is written to the session as latitude and longitude
 * strings, and coarser fixes are dropped, so the session keeps the last good one. A failed
 * connection or missing location permission stops the service, and onDestroy withdraws the update
 * request.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Follows the device's position during a ride and keeps each accurate fix in the session, where
 * RideStarted's SOS reads it.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ILocationConstants {
    /**
     * Built once per service object, so repeated start commands reuse it rather than opening a
     * second connection.
     */
    private GoogleApiClient mGoogleApiClient;
    private SessionManager session;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        session = new SessionManager(this);
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
            mGoogleApiClient.connect();
        }
        // START_STICKY has the system recreate the service after it is killed; it then gets a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LocationRequest request = new LocationRequest();
        request.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
        } catch (SecurityException e) {
            // Thrown when location permission isn't granted; the session keeps whatever position
            // was stored last.
            stopSelf();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Accuracy is a radius in metres, so a smaller value is a better fix and only fixes at or
        // under the threshold pass.
        if (location.getAccuracy() <= ACCURACY_THRESHOLD) {
            session.setPresentLati(String.valueOf(location.getLatitude()));
            session.setPresentLongi(String.valueOf(location.getLongitude()));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which requests the updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            // Withdraws the request so the provider stops calling this destroyed service.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
