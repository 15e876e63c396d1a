/*
 * Shows a ride in progress on a map and hands off to the bill screen when the ride ends. onCreate
 * reads pickup and drop coordinates from SessionManager, starts LocationService, builds a
 * fused-location client if Play services are present, and starts a loop that checks the stored
 * ride status every 5 seconds. onMapReady places the pickup and drop markers; onConnected and
 * onLocationChanged feed each device fix to changeMap, which recentres the camera. The SOS link
 * posts the stored position in a background task. Once the status reads "rideended",
 * fetchTotalfare loads the order, saves the bill in the session and opens RideFinished.
 */
package com.gartaza.mbjexpresscustomer;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RideStarted extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, GoogleMap.OnMarkerDragListener, LocationListener {

    /**
     * Request code given to startResolutionForResult; onActivityResult matches on it to learn
     * whether the user turned location on. It must differ from PLAY_SERVICES_REQUEST.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2000;
    /**
     * Static, so one Handler is shared by every instance of this activity. removeCallbacks in
     * removeHandler removes only the calling instance's runnable.
     */
    public static Handler handler = new Handler();
    /**
     * Static copy of the latest fix, written by onConnected and by changeMap, so it can be read
     * without an instance of this activity.
     */
    public static Location currentLocation;
    private static final int PLAY_SERVICES_REQUEST = 1000;
    /**
     * Delay in milliseconds before the ride notification is cancelled in onCreate.
     */
    private static int NOTIFICATION_CANCEL_DELAY = 1500;

    SessionManager session;
    private GoogleMap mMap;
    /**
     * pklt/pkln and drlt/drln hold the pickup and drop coordinates parsed from session strings;
     * drlt and drln also build the navigation link.
     */
    Double pklt, pkln, drlt, drln, pickLat, pickLong, pickln, picklt, droplt, dropln;
    String drop;

    List<Address> addresses;
    Geocoder geocoder;
    TextView pickaddress;
    TextView sostxt;
    Button acceptbtn;
    /**
     * cuid, orid, lati and longi are filled from the session on each SOS tap, just before the task
     * reads them; value receives the SOS server reply.
     */
    String cuid, orid, lati, longi, duration, ridid, value;
    ProgressDialog pDialog;
    ImageView nav;
    /**
     * startMarker and endMarker are added once in onMapReady and give the camera its bounds.
     */
    Marker startMarker, endMarker, drivermarker;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * driverlat and driverlong are overwritten with the newest fix on every changeMap call.
     */
    Double driverlat, dropLat, dropLong, driverlong;
    double latitude;
    double longitude;

    /**
     * Each run calls runHandler again, which either ends the ride or posts this same runnable, so
     * the 5 s loop keeps itself alive until the status changes.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            runHandler();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ride_started);

        // Keeps the display on for as long as the ride screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        session = new SessionManager(RideStarted.this);

        // Without Play services mGoogleApiClient stays null, so no location callbacks arrive;
        // onDestroy checks for that null.
        if (checkPlayServices())
            buildGoogleApiClient();

        // This Handler is created in onCreate, so the cancel runs on the main thread after
        // NOTIFICATION_CANCEL_DELAY ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancel(6253);
            }

        }, NOTIFICATION_CANCEL_DELAY);

        drop = session.getDropLat();
        Log.d("droplt", drop);
        nav = (ImageView) findViewById(R.id.direction);
        // parseDouble throws NumberFormatException on a non-numeric or null string, so the session
        // must hold all four coordinates as decimal text before this activity starts.
        pklt = Double.parseDouble(session.getPickLat());
        pkln = Double.parseDouble(session.getPickLon());
        drlt = Double.parseDouble(session.getDropLat());
        drln = Double.parseDouble(session.getDropLon());
        ridid = session.getBookid();

        sostxt = (TextView) findViewById(R.id.sostxt);

        // Session values are read at tap time, so the SOS carries the position last stored in the
        // session, not the map's current fix.
        sostxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longi = session.getPresentLongi();
                lati = session.getPresentLati();
                cuid = session.getUserID();
                orid = session.getBookid();
                // A fresh task object is needed on every tap because an AsyncTask instance can be
                // executed only once.
                new SubmitSOSreq().execute();
            }
        });

        pickaddress = (TextView) findViewById(R.id.pickaddress);

        // This view is filled with the drop address from the session.
        pickaddress.setText(session.getDropAddress());

        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, drlt 12.97 and drln 77.59 give
                // "google.navigation:q=12.97,77.59&mode=d", which asks for turn-by-turn driving
                // directions to the drop point.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + drlt + "," + drln + "&mode=d");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to the Google Maps app; if that app is absent,
                // startActivity throws ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ridestartedmap);
        // onMapReady is called later on the main thread, so mMap is null until then and changeMap
        // must allow for that.
        mapFragment.getMapAsync(this);

        startService(new Intent(this, LocationService.class));

        // The first check runs at once, so a ride that has already ended loads its bill without
        // waiting 5 seconds.
        runHandler();


    }

    @Override
    public void onBackPressed() {
        // Back is blocked so the user stays on this screen until the poll sees the ride end.
        Toast.makeText(RideStarted.this, "Cannot go back", Toast.LENGTH_SHORT).show();
    }

    // Polls the stored ride status every 5 seconds; once the ride has ended, loads the bill.
    public void runHandler() {
        if (session.getRideStatus().equalsIgnoreCase("rideended")) {
            Log.d("Runjhyuhdj", "Ridestarted,line 321");
            // Stops MyService once the ride is over.
            stopService(new Intent(getApplicationContext(), MyService.class));
            // Status is reset before the fetch, so a later poll or a re-entered screen does not
            // fetch the bill a second time.
            session.setRideStatus("norides");
            fetchTotalfare();
            // Cancels any pending run; the return skips rescheduling, which ends the loop.
            removeHandler();
            return;
        }
        // Each call posts exactly one delayed run, so calling runHandler from anywhere other than
        // onCreate and the runnable would start a second parallel loop.
        handler.postDelayed(runnable, 5000);
    }

    public void removeHandler() {
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll and the location updates so no callbacks reach a destroyed activity; the
        // null check covers the case where Play services were missing.
        removeHandler();
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.mMap = googleMap;

        // Reads the same session coordinates as onCreate, so both stay in step with the stored
        // booking.
        pklt = Double.valueOf(session.getPickLat());
        pkln = Double.valueOf(session.getPickLon());

        drlt = Double.valueOf(session.getDropLat());
        drln = Double.valueOf(session.getDropLon());

        Log.d("chjdkkn", String.valueOf(drlt));
        Log.d("chjdkkn", String.valueOf(drln));
        mMap.setTrafficEnabled(true);

        // The pickup marker uses a bundled drawable and the drop marker uses the default red pin.
        startMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(pklt, pkln))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark)));
        endMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(drlt, drln))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        // Fit both pickup and drop markers on screen.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startMarker.getPosition());
        builder.include(endMarker.getPosition());
        LatLngBounds bounds = builder.build();

        // The overload with explicit width and height uses the full screen size, so it does not
        // need the map view to be laid out yet. Padding is 20% of the height; a 1920 px tall
        // screen leaves 384 px at each edge.
        final int mapWidth = getResources().getDisplayMetrics().widthPixels;
        final int mapHeight = getResources().getDisplayMetrics().heightPixels;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, (int) (mapHeight * 0.2));

        mMap.animateCamera(cu);
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows Google's dialog, and any other
     * error shows a toast; both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    /**
     * connect() is asynchronous, so onConnected fires later. The 1 s request built here is used
     * only to check the device's location settings; the updates themselves are requested in
     * onConnected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS caches the last fix, RESOLUTION_REQUIRED opens the system prompt whose
                // answer comes back to onActivityResult, and SETTINGS_CHANGE_UNAVAILABLE does
                // nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(RideStarted.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        final LocationSettingsStates states = data == null ? null : LocationSettingsStates
                .fromIntent(data);
        // Only the settings prompt is handled here. RESULT_OK reads the last location again, while
        // cancelling leaves the updates requested in onConnected in place.
        switch (requestCode) {

            case REQUEST_CHECK_SETTINGS:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine-location permission this returns before any update request, so the camera
        // never follows the device in that case.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Vikram", "Vikram Enter inside if part");
            return;
        }
        // getLastLocation can return null right after start-up; the map then waits for the first
        // update delivered to onLocationChanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            currentLocation = location;
            Log.d("Vikram", "Vikram Enter bundle insde");
            changeMap(location);
        } else {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, RideStarted.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every connect, including reconnects after a suspension, so updates are
        // registered again each time; any failure is only printed.
        try {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(ILocationConstants.UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest,
                    RideStarted.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Each update from the fused provider moves the map as the first fix did.
    @Override
    public void onLocationChanged(Location location) {
        changeMap(location);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads to onConnected again, which requests updates anew.
        mGoogleApiClient.connect();
    }

    private void changeMap(Location currentLocation) {
        // The parameter hides the static field of the same name, so this.currentLocation is what
        // updates the shared static copy.
        this.currentLocation = currentLocation;
        LatLng latLng = new LatLng(currentLocation.getLatitude(),
                currentLocation.getLongitude());
        driverlat = currentLocation.getLatitude();
        driverlong = currentLocation.getLongitude();

        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            // Asks for at most one address. An IOException, such as a network failure, is printed
            // and the camera update below still goes ahead.
            addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {

                addresses.get(0).getAddressLine(0);
                addresses.get(0).getLocality();
                addresses.get(0).getAdminArea();
                addresses.get(0).getCountryName();
                addresses.get(0).getPostalCode();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // setMyLocationEnabled needs fine or coarse permission and throws SecurityException
        // without it, so the method stops when neither is granted.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (drivermarker != null) drivermarker.remove();
        Log.d("Driver", "Driver");
        // The first fix can come before the map is ready; onMapReady then places the camera.
        if (mMap == null) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        mMap.getUiSettings().setMapToolbarEnabled(true);
        // The second animateCamera interrupts the first, so the camera ends centred on the fix at
        // zoom 17. Every update recentres the map, replacing the pickup-to-drop view set in
        // onMapReady.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng).zoom(17).build();
        mMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }


    private void getLocation() {

        try {
            // Caches the last fix in mLastLocation; a SecurityException from missing permission is
            // caught and printed.
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // Sends an emergency (SOS) notification with the current position to the admin.
    protected class SubmitSOSreq extends AsyncTask<String, String, String> {

        /**
         * Created when the task object is built in the click handler, so the dialog is tied to
         * this activity.
         */
        ProgressDialog asyncDialog = new ProgressDialog(
                RideStarted.this);

        @Override
        protected String doInBackground(String... params) {
            try {

                // On a new object accumulate acts like put; a null session value removes the key,
                // so that field is left out of the JSON.
                JSONObject sosjo = new JSONObject();
                sosjo.accumulate("longitude", longi);
                sosjo.accumulate("latitude", lati);
                sosjo.accumulate("cusid", cuid);
                sosjo.accumulate("orderid", orid);
                Log.d("fgrth", String.valueOf(longi));
                Log.d("fgrth", String.valueOf(lati));
                Log.d("fgrth", String.valueOf(cuid));
                Log.d("fgrth", String.valueOf(orid));
                String sosinfo = sosjo.toString();

                // A new client is made for each request. The body is the JSON text encoded as
                // UTF-8, with a JSON content type.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(
                        "https://crm.cabdispatch.example/api/sos");

                StringEntity se = new StringEntity(sosinfo,
                        HTTP.UTF_8);
                httppost.setEntity(se);

                httppost.setHeader("Content-Type", "application/json");

                // Blocks this background thread until the server answers; the body is then read in
                // full into value.
                HttpResponse response = httpclient
                        .execute(httppost);
                Log.w("QueingSystem", response.getEntity().toString());

                value = EntityUtils
                        .toString(response.getEntity());
                Log.w("LoginDetails", value);
            } catch (Exception e) {

                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                // Any failure, whether network, HTTP or JSON, ends with a null result.
                value = null;
                asyncDialog.dismiss();
            }

            // On failure this returns null, so no earlier reply is taken for this request's.
            return value;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the wait dialog shows while the
            // request is in flight.
            asyncDialog.setMessage("Please wait Notifying Admin..");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            Log.d("LoginDetails", String.valueOf(result));
            // Hides the dialog on every path, including a null result.
            asyncDialog.dismiss();

            try {
                // The toast appears only when the reply parses as a JSON object; its fields are
                // not checked. A null or non-JSON reply throws and is only logged.
                JSONObject jObject = new JSONObject(result);

                Toast.makeText(RideStarted.this, "Emergency notified to Admin", Toast.LENGTH_SHORT).show();

            } catch (final Exception e) {
                asyncDialog.dismiss();
                Log.d("MateriralDesign", e.toString());

            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    // Loads the finished order's details, stores the bill values and opens RideFinished.
    public void fetchTotalfare() {

        Log.d("jsdddj", "Kiran");

        // The order id from the session forms the last path segment of the details URL.
        String URL = "https://crm.cabdispatch.example/api/orderdetails/" + session.getOrderID();


        Log.d("jsdddj", URL);

        // A GET with no body; Volley delivers both listeners on the main thread, so they can touch
        // views and start activities.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, URL,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("jsdddj", response.toString());

                String jsonString = response.toString();

                String bookid, userid, driver_id, date_time, endTime, time_pickup, pick_location, drop_location;
                String pick_latitude, pick_longitude, drop_longitude, drop_latitude, car_type, fare, permin, gst, waitcharges;
                String paymode, distance, time_taken, orderstatus, dc_rating, dc_feedback, cd_rating, cd_feedback, coupon_code, created;
                String updated, alreadypaid;


                try {
                    JSONObject jo_inside = new JSONObject(jsonString);

                    // Each getString throws if its key is missing, which skips the whole hand-off,
                    // so every key below must be present. Numbers come back as text and a JSON
                    // null as the string "null".
                    JSONObject jsoderdet = jo_inside.getJSONObject("orderdetails");

                    bookid = jsoderdet.getString("id");
                    userid = jsoderdet.getString("passenger_id");
                    driver_id = jsoderdet.getString("driver_id");
                    date_time = jsoderdet.getString("date_time");
                    endTime = jsoderdet.getString("endtime");
                    time_pickup = jsoderdet.getString("time_pick");
                    pick_location = jsoderdet.getString("from_location");
                    drop_location = jsoderdet.getString("to_location");
                    pick_latitude = jsoderdet.getString("fromlatitude");
                    pick_longitude = jsoderdet.getString("fromlongitude");
                    drop_longitude = jsoderdet.getString("tolongitude");
                    drop_latitude = jsoderdet.getString("tollatitude");
                    car_type = jsoderdet.getString("car_typeid");
                    fare = jsoderdet.getString("cost");
                    // permin and waitcharges are both read from "waitingcharges".
                    permin = jsoderdet.getString("waitingcharges");
                    gst = jsoderdet.getString("tax");
                    waitcharges = jsoderdet.getString("waitingcharges");
                    paymode = jsoderdet.getString("paymode");
                    distance = jsoderdet.getString("distance");
                    time_taken = jsoderdet.getString("timetaken");
                    orderstatus = jsoderdet.getString("status");
                    dc_rating = jsoderdet.getString("driver_rating");
                    dc_feedback = jsoderdet.getString("driver_feedback");
                    cd_rating = jsoderdet.getString("customer_rating");
                    cd_feedback = jsoderdet.getString("customer_feedback");
                    coupon_code = jsoderdet.getString("coupon_code");
                    created = jsoderdet.getString("created_at");
                    updated = jsoderdet.getString("updated_at");
                    // paymentdetails is read from the top-level object, not from orderdetails.
                    alreadypaid = jo_inside.getString("paymentdetails");

                    Log.d("jbchdjee", alreadypaid);
                    Log.d("jbchdjee", bookid);
                    Log.d("jbchdjee", fare);

                    // The bill values are stored in the session as well as in the extras, so
                    // RideFinished can read them from either.
                    session.setBillPickLat(pick_latitude);
                    session.setBillPickLon(pick_longitude);
                    session.setBillDropLat(drop_latitude);
                    session.setBillDropLon(drop_longitude);
                    session.setBillDistance(distance);
                    session.setBillTime(time_taken);
                    session.setBillCost(fare);
                    session.setBillPaymode(paymode);
                    session.setBillDateTime(date_time);
                    session.setBillPaid(alreadypaid);

                    Intent intent = new Intent(getApplicationContext(),
                            RideFinished.class);
                    Log.d("KIRANKIRANKIRAN", "enters");
                    intent.putExtra("bookid", bookid);
                    intent.putExtra("passenger_id", userid);
                    intent.putExtra("driver_id", driver_id);
                    intent.putExtra("date_time", date_time);
                    intent.putExtra("endtime", endTime);
                    intent.putExtra("time_pick", time_pickup);
                    intent.putExtra("from_location", pick_location);
                    intent.putExtra("to_location", drop_location);
                    intent.putExtra("fromlatitude", pick_latitude);
                    intent.putExtra("fromlongitude", pick_longitude);
                    intent.putExtra("tolongitude", drop_longitude);
                    intent.putExtra("tollatitude", drop_latitude);
                    intent.putExtra("car_typeid", car_type);
                    intent.putExtra("cost", fare);
                    intent.putExtra("permin", permin);
                    intent.putExtra("gst", gst);
                    intent.putExtra("waitingcharge", waitcharges);
                    intent.putExtra("paymode", paymode);
                    intent.putExtra("distance", distance);
                    intent.putExtra("timetaken", time_taken);
                    intent.putExtra("status", orderstatus);
                    intent.putExtra("driver_rating", dc_rating);
                    intent.putExtra("driver_feedback", dc_feedback);
                    intent.putExtra("customer_rating", cd_rating);
                    intent.putExtra("customer_feedback", cd_feedback);
                    intent.putExtra("coupon_code", coupon_code);
                    intent.putExtra("created_at", created);
                    intent.putExtra("updated_at", updated);
                    intent.putExtra("alreadypaid", alreadypaid);
                    startActivity(intent);
                    // Closing this screen means Back from RideFinished does not return to a
                    // finished ride.
                    finish();


                } catch (Exception eo) {
                    // After a parse failure nothing retries: the status is already "norides" and
                    // the poll has stopped.
                    Log.d("jsdddj", "Kiran Error" + eo.toString());
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("jsdddj", "Error: " + error.getMessage());

                // Only timeouts and lost connections show a toast; other Volley errors are just
                // logged.
                if (error instanceof com.android.volley.TimeoutError
                        || error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each attempt waits 50000 ms. With Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits 50000 + 50000 × 1 = 100000 ms.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared request queue, with the URL passed as the second argument.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonReq, URL);


    }
}
