/*
 * Drives the customer home screen: a map whose center picks the pickup or drop point, a row of
 * vehicle categories, and the path from fare estimate to booking confirmation. Nearby drivers are
 * polled every 4 seconds through a Volley request that clears the map's markers and redraws them.
 * When the camera stops, the center is reverse-geocoded into the pickup or drop field, depending
 * on whether the green or red center marker is showing, and autocomplete results set the same
 * coordinate fields. Ride now runs the Distance Matrix lookup in GeoTask, which stores whole
 * kilometres in di and starts ExecuteFetchCosting, whose results fill the estimate list. Tapping
 * an estimate stops polling and opens a dialog that hands the trip to ConfirmBooking, so
 * pickLat/pickLong/dropLat/dropLong, di and the from/to strings must be set in that order before
 * each step reads them.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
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
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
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
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own map-ready callback, Google API client connection listener, click
 * listener for the vehicle selector views and marker drag listener; the three drag callbacks have
 * empty bodies.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,  View.OnClickListener, GoogleMap.OnMarkerDragListener {
    View mapView;
    /**
     * Assigned in onMapReady, which arrives after onCreateView has already started polling;
     * getVehicles wraps its use in a catch-all, so a poll that runs before the map is ready only
     * logs.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    TextView fragHome_pickUpLocation;
    /**
     * Filled by getLocation from the fused provider's last known fix; it stays null when there is
     * no fix or no client.
     */
    private Location mLastLocation;
    Marker endMarker;
    Marker startMarker;
    Button btnProceed;
    Geocoder geocoder;
    TextView tvAddress;
    TextView tvEmpty;
    /**
     * String copies of the trip, taken just before a fare or booking request; they go into the
     * request bodies and into the ConfirmBooking extras.
     */
    String fromtext;
    String totext;
    String fromlati;
    String fromlong;
    String tolong;
    String tolati;
    /**
     * Boxed Doubles, so they are null until a location source sets them: pickup by changeMap, the
     * location button, camera idle in pickup mode or pickup autocomplete; drop by camera idle in
     * drop mode or drop autocomplete. Building a LatLng from them while null throws when they are
     * unboxed.
     */
    Double pickLat;
    Double pickLong;
    Double dropLat;
    Double dropLong;
    double latitude;
    double longitude;
    ImageView autos,green;
    ImageView autoclick,red;
    ImageView hatchback;
    ImageView hatchbackclick;
    ImageView sedan;
    ImageView sedanclick;
    ImageView suv;
    ImageView suvclick;
    ImageView muv;
    ImageView muvclick;
    ImageView rental;
    ImageView rentalclick;
    ImageView outstation;
    ImageView outstationclick;
    ImageView minitruck,loc,locclicked;
    ImageView minitruckclick;
    ImageView largetruck;
    ImageView largetruckclick;
    ImageView microtruck;
    ImageView micritruckclick;
    TextView autotext;
    TextView hatchtext;
    TextView sedantext;
    TextView suvtext;
    TextView muvtext;
    TextView rentaltext;
    TextView minitext;
    TextView largetext;
    TextView microtext;
    TextView outtext;
    Button ridnow;
    /**
     * Static, so every instance shares it; it is written only in onConnected when the fused
     * provider returns a location.
     */
    public static Location currentLocation;
    List<Address> addresses;
    SessionManager session;
    /**
     * Session user id, re-read when Ride now or an estimate is tapped; ExecuteBookCab sends it as
     * usertoken.
     */
    String token;
    /**
     * Only logged by ExecuteBookCab; the distance that task actually sends is disti.
     */
    String distance="0";
    RelativeLayout rlPick;
    RecyclerView estimate;
     /**
      * Distance string for booking: Ride now sets it to the fixed "14", and an estimate tap then
      * replaces it with the kilometres held in di.
      */
     String disti;
    /**
     * Set by the category selectors and sent as carid by ExecuteBookCab; the confirm dialog passes
     * crid instead.
     */
    String vehicleid;
    /**
     * cbnm through bf hold the tapped estimate's details, copied from its EstiGetSet and shown by
     * OpenDial.
     */
    String cbnm;
    String wait;
    String st;
    String cb;
    String icon;
    String crid;
    String pk;
    String pm;
    String prc;
    String bf;
    /**
     * Whole kilometres from the last Distance Matrix reply. GeoTask writes it on its background
     * thread; ExecuteFetchCosting and the estimate tap read it.
     */
    int di;
    String duration;
    double lang;
    Dialog dialogCab;
    /**
     * Request codes for the location-settings resolution and for the Play services error dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2000;
    private static final int PLAY_SERVICES_REQUEST = 1000;
    ImageView closeesti;
    LinearLayout estirel,linear1;
    /**
     * Request codes that tell onActivityResult whether an autocomplete result belongs to the
     * pickup or the drop field.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    int PLACE_AUTOCOMPLETE_REQUEST_DROPLOCATION = 2;
    Place place;
    String tp;
    String vehicle="vehicle";
    ProgressDialog sampleDialog;
    double lat;
    TextView fragHome_dropLocation;
    TextView hidedrop,hidepick;
    /**
     * Raw response body shared by both POST tasks; it is set on the background thread and also
     * returned to onPostExecute.
     */
    String value;
    ArrayList<String> arrayDuration=new ArrayList<String >();
    ArrayList<String> arraydistnace=new ArrayList<>();
    /**
     * Backing list for the estimate RecyclerView. Every cost or booking response clears it, and
     * the estimate tap indexes it by adapter position.
     */
    ArrayList<EstiGetSet> arrayEsti=new ArrayList<>();
    ProgressDialog pDialog;
    /**
     * Static, so every instance posts to the same handler; removeHandler removes only this
     * instance's runnable.
     */
    public static Handler handler = new Handler();

    // Refreshes the nearby drivers on the map periodically
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run fetches drivers and reposts itself 4000 ms later, so the loop keeps going
            // until removeHandler is called.
            runHandler();
        }
    };

    /**
     * Shows the chosen estimate in a dialog and, on confirm, starts ConfirmBooking with the trip
     * and car fields. It relies on icon, cbnm, tp, prc, wait, cb, st and crid having just been
     * filled by the estimate tap.
     */
    public void OpenDial() {

        dialogCab = new Dialog(getActivity());
        dialogCab.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCab.setContentView(R.layout.dialg);
        dialogCab.setCancelable(true);
        // A transparent window background replaces the dialog's default frame color, so only the
        // inflated layout is drawn.
        dialogCab.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back can close the dialog, but a touch outside it cannot.
        dialogCab.setCanceledOnTouchOutside(false);

        ImageView close=(ImageView)dialogCab.findViewById(R.id.closeesteri);
        ImageView banner=(ImageView)dialogCab.findViewById(R.id.bannerr);
        // Picasso loads the estimate image from the URL built in ExecuteFetchCosting and fits it
        // inside the banner, with no placeholder while it loads.
        Picasso.with(getActivity()).load(icon).noPlaceholder().centerInside().fit().into(banner);
        TextView cabnamee=(TextView)dialogCab.findViewById(R.id.cabnamee);
        TextView pricee=(TextView)dialogCab.findViewById(R.id.pricee);
        TextView waitchrg=(TextView)dialogCab.findViewById(R.id.waitingchargee);
        TextView cab=(TextView)dialogCab.findViewById(R.id.cabss);
        TextView seat=(TextView)dialogCab.findViewById(R.id.seatt);
        TextView cbtp=(TextView)dialogCab.findViewById(R.id.cabtyp);
        Button cbconfirm=(Button)dialogCab.findViewById(R.id.confirm);

        cabnamee.setText(cbnm);
        // For tp "Mini" and st "4" the labels read " (Mini)" and "(4 seats )"; the price and the
        // per-minute waiting charge each get a trailing asterisk.
        cbtp.setText(" ("+tp+")");
        pricee.setText(prc+"*");
        waitchrg.setText("Rs. "+wait+"/min"+"*");
        cab.setText(cb);
        seat.setText("("+st+" seats )");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCab.dismiss();
            }
        });
        cbconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicleid extra carries crid, the car id from the tapped estimate, not the
                // category id set by the selectors. The dialog is not dismissed when
                // ConfirmBooking starts.
                Intent confirmbook=new Intent(getActivity(),ConfirmBooking.class);
                confirmbook.putExtra("fromtext",fromtext);
                confirmbook.putExtra("totext",totext);
                confirmbook.putExtra("tolati",tolati);
                confirmbook.putExtra("tolong",tolong);
                confirmbook.putExtra("fromlati",fromlati);
                confirmbook.putExtra("fromlong",fromlong);
                confirmbook.putExtra("disti",disti);
                confirmbook.putExtra("categoryname",cbnm);
                confirmbook.putExtra("vehicleid",crid);
                confirmbook.putExtra("categoryimage",icon);
                confirmbook.putExtra("capasity",st);
                confirmbook.putExtra("esticost",prc);
                startActivity(confirmbook);

            }
        });

        dialogCab.show();
    }

    /**
     * Resets all seven categories to unselected: plain icon shown, highlighted icon hidden, label
     * black. Each selector calls this first, so afterwards only the chosen category is
     * highlighted.
     */
    public void hideShow(){
        autos.setVisibility(View.VISIBLE);
        autoclick.setVisibility(View.GONE);
        hatchback.setVisibility(View.VISIBLE);
        hatchbackclick.setVisibility(View.GONE);
        sedan.setVisibility(View.VISIBLE);
        sedanclick.setVisibility(View.GONE);
        suv.setVisibility(View.VISIBLE);
        suvclick.setVisibility(View.GONE);
        muv.setVisibility(View.VISIBLE);
        muvclick.setVisibility(View.GONE);
        rental.setVisibility(View.VISIBLE);
        rentalclick.setVisibility(View.GONE);
        outstation.setVisibility(View.VISIBLE);
        outstationclick.setVisibility(View.GONE);
        autotext.setTextColor(Color.parseColor("#000000"));
        hatchtext.setTextColor(Color.parseColor("#000000"));
        sedantext.setTextColor(Color.parseColor("#000000"));
        suvtext.setTextColor(Color.parseColor("#000000"));
        muvtext.setTextColor(Color.parseColor("#000000"));
        rentaltext.setTextColor(Color.parseColor("#000000"));
        outtext.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Every selector follows one pattern: reset, return the map to pickup mode, record the
     * category name and id, then swap in the highlighted icon and color the label. Because the
     * highlighted icon is a separate view, a second tap lands on it and onClick routes it
     * differently.
     */
    public void Auto(){
        hideShow();
        showPickLocation();
        vehicle="auto";
        vehicleid="1";
        autos.setVisibility(View.GONE);
        autoclick.setVisibility(View.VISIBLE);
        autotext.setTextColor(Color.parseColor("#00A01E"));
    }
    public void Hatchback(){
        hideShow();
        showPickLocation();
        vehicle="hatchback";
        vehicleid="2";
        hatchback.setVisibility(View.GONE);
        hatchbackclick.setVisibility(View.VISIBLE);
        hatchtext.setTextColor(Color.parseColor("#00A01E"));
    }
    public void Sedan(){
        hideShow();
        showPickLocation();
        vehicle="sedan";
        vehicleid="3";
        sedan.setVisibility(View.GONE);
        sedanclick.setVisibility(View.VISIBLE);
        sedantext.setTextColor(Color.parseColor("#00A01E"));
    }
    public void SUV(){
        hideShow();
        showPickLocation();
        vehicle="suv";
        vehicleid="4";
        suv.setVisibility(View.GONE);
        suvclick.setVisibility(View.VISIBLE);
        suvtext.setTextColor(Color.parseColor("#00A01E"));
    }
    public void MUV(){
        hideShow();
        showPickLocation();
        vehicle="muv";
        vehicleid="5";
        muv.setVisibility(View.GONE);
        muvclick.setVisibility(View.VISIBLE);
        muvtext.setTextColor(Color.parseColor("#00A01E"));
    }
    /**
     * Rental and Outstation follow the same pattern, but onClick sends taps on their highlighted
     * icons back here instead of requesting fares.
     */
    public void Rental(){
        hideShow();
        showPickLocation();
        vehicle="rental";
        vehicleid="6";
        rental.setVisibility(View.GONE);
        rentalclick.setVisibility(View.VISIBLE);
        rentaltext.setTextColor(Color.parseColor("#00A01E"));
    }
    public void Outstation(){
        hideShow();
        showPickLocation();
        vehicle="outstation";
        vehicleid="7";
        outstation.setVisibility(View.GONE);
        outstationclick.setVisibility(View.VISIBLE);
        outtext.setTextColor(Color.parseColor("#00A01E"));
    }

    /**
     * Switches to pickup mode by showing the green center marker and the location button and
     * hiding the red marker, so camera idle writes to the pickup field. It needs pickLat and
     * pickLong to be set. Each new camera movement cancels the one still running, so the map ends
     * at the last position: the pickup at zoom 17.
     */
    public void showPickLocation(){
        LatLng latLng = new LatLng(pickLat,pickLong);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        // Zoom to level 17, animating over 2 seconds
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
        green.setVisibility(View.VISIBLE);
        red.setVisibility(View.GONE);
        loc.setVisibility(View.VISIBLE);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map
                .zoom(17)                   // Sets the zoom
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Checks that both address fields are filled, then snapshots the trip into the string fields
     * and starts the fare chain: GeoTask fetches the road distance and then starts
     * ExecuteFetchCosting. sampleDialog stays up until one of those tasks dismisses it.
     */
    public void vehicleFare(){
        // An empty field gets an error marker with an empty message and a toast, and no request is
        // made.
        if(fragHome_pickUpLocation.getText().length()==0){
            fragHome_pickUpLocation.setError("");
            Toast.makeText(getActivity(),"Select Pickup Location",Toast.LENGTH_SHORT).show();
        }else if (fragHome_dropLocation.getText().length()==0){
            fragHome_dropLocation.setError("");
            Toast.makeText(getActivity(),"Select Drop Location",Toast.LENGTH_SHORT).show();
        }else {
            sampleDialog = new ProgressDialog(getActivity());
            sampleDialog.setTitle("Fetching Cabs for you");
            sampleDialog.setMessage("Please wait...");
            sampleDialog.show();

            fromtext = fragHome_pickUpLocation.getText().toString();
            totext = fragHome_dropLocation.getText().toString();
            tolati = String.valueOf(dropLat);
            tolong = String.valueOf(dropLong);
            fromlati = String.valueOf(pickLat);
            fromlong = String.valueOf(pickLong);

            // Distance Matrix query from pickup to drop as "lat,lng" pairs, in driving mode and
            // avoiding tolls; for a pickup at 12.9, 77.6 the origins part reads origins=12.9,77.6.
            String result = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + fromlati + "," + fromlong + "&destinations=" + tolati + "," + tolong + "&mode=driving&language=fr-FR&avoid=tolls&key=YOUR_API_KEY";

            if (result.contains(" ")) {
                result.replace(" ", "%20");
            }

            // Log the request without the API key
            Log.d("Samcheck", result.substring(0, result.indexOf("&key=")));
            // The URL goes both to the constructor and to execute; doInBackground reads it from
            // params[0].
            new GeoTask(result).execute(result);
        }
    }

    /**
     * GeoTask calls this from its background thread once di holds the distance.
     */
    public void fetchCost(){
        new ExecuteFetchCosting().execute();
    }

    /**
     * Polls the driver endpoint and redraws the map. Each call clears every marker, then adds one
     * marker per driver whose latitude is known, using a car, auto or bike icon chosen by type.
     */
    public void getVehicles(){
        Log.d("Sam", "Signin");
        String  urlJsonObj="https://backend.example/api/availabledriver";


        Log.d("htjSam", "https://backend.example/api/availabledriver");
        if(urlJsonObj.contains(" ")){
            urlJsonObj=urlJsonObj.replace(" ","%20");
        }
        JsonArrayRequest mycasReq = new JsonArrayRequest( Request.Method.GET,
                urlJsonObj, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("htjSam", response.toString());
                        String res= response.toString();
                        Log.d("htjSam", response.toString());
                        try {
                            // Parsing json object response
                            mMap.clear();

                            JSONArray jsonArray = new JSONArray(res);
                            Log.d("htjSam", res);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                // getString throws JSONException when a key is missing, so these
                                // reads require id, image, full_name and icon on every entry. A
                                // missing key ends the loop through the catch below, leaving the
                                // markers already added in place.
                                object1.getString("id");
                                String latitude = object1.getString("latitude");
                                String longitude = object1.getString("longitude");
                                object1.getString("image");
                                object1.getString("full_name");
                                object1.getString("icon");
                                String type = object1.getString("type");
                                // Entries whose latitude reads "null" are skipped; only the
                                // latitude is checked.
                                if (latitude != null && !latitude.equalsIgnoreCase("null")) {
                                    // A non-numeric coordinate throws NumberFormatException here,
                                    // which also ends the loop through the catch.
                                    final double lat = Double.parseDouble(latitude);
                                    final double lng = Double.parseDouble(longitude);
                                    Log.d("htjSam", lat + ", " + lng);

                                    // Type matching ignores case, and anything other than CAR or
                                    // AUTO gets the bike icon.
                                    if(type.equalsIgnoreCase("CAR")) {
                                        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.carmarker)));
                                    }else if(type.equalsIgnoreCase("AUTO")){
                                        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.auto)));
                                    }else{
                                        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike)));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("kgduie", e.toString());
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Alex", "Error: " + error.getMessage());
                // Only timeouts and missing connections show a toast; other errors are just
                // logged.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(getActivity(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

// Adding request to volley request queues
        mycasReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued through the app's singleton with the URL as its tag; the policy
        // above gives each attempt 50 seconds, with Volley's default retry count and backoff.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(mycasReq,urlJsonObj);
    }

    /**
     * Stops the driver polling; called when an estimate is tapped and in onDestroy.
     */
    public void removeHandler() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Fetches now and schedules the next run in 4 seconds. Each call starts its own chain, and
     * removeCallbacks in removeHandler clears all pending runs of this runnable.
     */
    public void runHandler() {
        getVehicles();
        handler.postDelayed(runnable, 4000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The map fragment is nested inside this layout, so it is found through the child fragment
        // manager; onMapReady arrives later.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        session=new SessionManager(getActivity());

        green=(ImageView)view.findViewById(R.id.pick_marker);
        red=(ImageView)view.findViewById(R.id.drop_marker);

        // The API client is built only when Play services is usable; otherwise mGoogleApiClient
        // stays null.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        loc=(ImageView)view.findViewById(R.id.myLocationCustomButton);
        locclicked=(ImageView)view.findViewById(R.id.myLocationCustomButtonclicked);
        estirel=(LinearLayout)view.findViewById(R.id.estirel);
        closeesti=(ImageView)view.findViewById(R.id.closeesti);
        // Closing the estimate panel brings the vehicle row (linear1) back. linear1 is looked up
        // just below, before any tap can happen.
        closeesti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estirel.setVisibility(View.GONE);
                closeesti.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);
            }
        });

        linear1=(LinearLayout)view.findViewById(R.id.linear1);
        btnProceed = (Button) view.findViewById(R.id.btnLocation);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        rlPick = (RelativeLayout) view.findViewById(R.id.rlPickLocation);
        fragHome_pickUpLocation = (TextView) view.findViewById(R.id.fragHome_pickUpLocation);
        // In pickup mode a tap opens full-screen autocomplete for the pickup; in drop mode it
        // switches back to pickup mode instead. The bounds bias is a zero-size box at the current
        // pickup point.
        fragHome_pickUpLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estirel.setVisibility(View.GONE);
                closeesti.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);

                if(green.getVisibility()==View.VISIBLE){
                    try {
                        // Both builder exceptions are swallowed, so if Play services cannot serve
                        // autocomplete the tap has no effect.
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .setBoundsBias(new LatLngBounds(
                                        new LatLng(pickLat, pickLong),
                                        new LatLng(pickLat, pickLong)))
                                .build(getActivity());
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {

                    }

                }else if(green.getVisibility()==View.GONE){

                    showPickLocation();

                }else if (estirel.getVisibility() == View.VISIBLE) {
                    estirel.setVisibility(View.GONE);
                }
            }
        });
        fragHome_dropLocation = (TextView) view.findViewById(R.id.fragHome_dropLocation);
        // Handles three cases: with no drop chosen and drop mode not showing, it opens
        // autocomplete biased at the pickup; with a drop chosen but pickup mode showing, it flies
        // to the drop and switches to drop mode; already in drop mode, it opens unbiased
        // autocomplete to change the drop.
        fragHome_dropLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estirel.setVisibility(View.GONE);
                closeesti.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);

                if(red.getVisibility()==View.GONE && fragHome_dropLocation.getText().length()==0) {
                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .setBoundsBias(new LatLngBounds(
                                        new LatLng(pickLat, pickLong),
                                        new LatLng(pickLat, pickLong)))
                                .build(getActivity());
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_DROPLOCATION);

                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {

                    }
                }else if(red.getVisibility()==View.GONE && fragHome_dropLocation.getText().length()!=0) {

                    // Needs dropLat and dropLong, which are set whenever autocomplete or camera
                    // idle fills the drop field.
                    LatLng latLng = new LatLng(dropLat,dropLong);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    mMap.animateCamera(CameraUpdateFactory.zoomIn());
                    // Zoom to level 17, animating over 2 seconds
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
                    green.setVisibility(View.GONE);
                    red.setVisibility(View.VISIBLE);
                    loc.setVisibility(View.GONE);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)      // Sets the center of the map
                            .zoom(17)                   // Sets the zoom
                            .build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }else if(red.getVisibility()==View.VISIBLE) {

                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .build(getActivity());
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_DROPLOCATION);

                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {

                    }
                }else if (estirel.getVisibility() == View.VISIBLE) {
                    estirel.setVisibility(View.GONE);
                }
            }
        });
        // This is the same view found above; its listener only shows a toast.
        btnProceed = (Button) view.findViewById(R.id.btnLocation);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Proceed to the next step", Toast.LENGTH_SHORT).show();
            }
        });
        // Every selector view (plain icon, highlighted icon and label) routes to this fragment's
        // onClick, which dispatches by view id.
        estimate=(RecyclerView)view.findViewById(R.id.cabestimate);
        autos=(ImageView)view.findViewById(R.id.autos);
        autos.setOnClickListener(this);
        autoclick=(ImageView)view.findViewById(R.id.autoclicked);
        autoclick.setOnClickListener(this);
        autotext=(TextView)view.findViewById(R.id.autotext);
        autotext.setOnClickListener(this);
        hatchback=(ImageView)view.findViewById(R.id.hatchback);
        hatchback.setOnClickListener(this);
        hatchbackclick=(ImageView)view.findViewById(R.id.hatchbackclicked);
        hatchbackclick.setOnClickListener(this);
        hatchtext=(TextView)view.findViewById(R.id.hatchbacktext);
        hatchtext.setOnClickListener(this);
        sedan=(ImageView)view.findViewById(R.id.sedan);
        sedan.setOnClickListener(this);
        sedanclick=(ImageView)view.findViewById(R.id.sedanclicked);
        sedanclick.setOnClickListener(this);
        sedantext=(TextView)view.findViewById(R.id.sedantext);
        sedantext.setOnClickListener(this);
        suv=(ImageView)view.findViewById(R.id.suv);
        suv.setOnClickListener(this);
        suvclick=(ImageView)view.findViewById(R.id.suvclicked);
        suvclick.setOnClickListener(this);
        suvtext=(TextView)view.findViewById(R.id.suvtext);
        suvtext.setOnClickListener(this);
        muv=(ImageView)view.findViewById(R.id.muv);
        muv.setOnClickListener(this);
        muvclick=(ImageView)view.findViewById(R.id.muvclicked);
        muvclick.setOnClickListener(this);
        muvtext=(TextView)view.findViewById(R.id.muvtext);
        muvtext.setOnClickListener(this);
        rental=(ImageView)view.findViewById(R.id.rental);
        rental.setOnClickListener(this);
        rentalclick=(ImageView)view.findViewById(R.id.rentalclicked);
        rentalclick.setOnClickListener(this);
        rentaltext=(TextView)view.findViewById(R.id.rentaltext);
        rentaltext.setOnClickListener(this);
        outstation=(ImageView)view.findViewById(R.id.outstation);
        outstation.setOnClickListener(this);
        outstationclick=(ImageView)view.findViewById(R.id.outstationclicked);
        outstationclick.setOnClickListener(this);
        outtext=(TextView)view.findViewById(R.id.outstationtext);
        outtext.setOnClickListener(this);

        // Runs right after connect(), which completes asynchronously, so the last location may not
        // be available yet.
        runLocationcodes();
        ridnow=(Button)view.findViewById(R.id.ridnow);
        ridnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same validation as in vehicleFare, which repeats it after these fields are set.
                if(fragHome_pickUpLocation.getText().length()==0){
                    fragHome_pickUpLocation.setError("");
                    Toast.makeText(getActivity(),"Select Pickup Location",Toast.LENGTH_SHORT).show();
                }else if (fragHome_dropLocation.getText().length()==0){
                    fragHome_dropLocation.setError("");
                    Toast.makeText(getActivity(),"Select Drop Location",Toast.LENGTH_SHORT).show();
                }else {
                    // These fields are filled here and again inside vehicleFare; disti gets the
                    // fixed "14" until an estimate tap replaces it.
                    fromtext = fragHome_pickUpLocation.getText().toString();
                    totext = fragHome_dropLocation.getText().toString();
                    tolati = String.valueOf(dropLat);
                    tolong = String.valueOf(dropLong);
                    fromlati = String.valueOf(pickLat);
                    fromlong = String.valueOf(pickLong);
                    token = session.getUserID();
                    disti = "14";
                    vehicleFare();
                }
            }
        });
        // Tapping an estimate copies its fields into the dialog state, stores its type as the
        // session booking type, stops driver polling and opens the confirm dialog.
        estimate.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), estimate, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                final EstiGetSet item=arrayEsti.get(position);
                fromtext = fragHome_pickUpLocation.getText().toString();
                totext = fragHome_dropLocation.getText().toString();
                tolati = String.valueOf(dropLat);
                tolong = String.valueOf(dropLong);
                fromlati = String.valueOf(pickLat);
                fromlong = String.valueOf(pickLong);
                token=session.getUserID();
                // di holds the kilometres from the last GeoTask; a 12,345 m route gives di 12, so
                // disti becomes "12".
                disti=String.valueOf(di);
                icon=item.getImage();
                cbnm=item.getName();
                prc=item.getPricerange();
                wait=item.getWaitingcharge();
                cb=item.getCardetails();
                st=item.getCapacity();
                crid=item.getCarid();
                tp=item.getRtype();
                session.setBookingType(item.getRtype());


                removeHandler();
                OpenDial();




            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Starts the 4-second driver polling as soon as the view exists.
        runHandler();
        return view;
    }

    /**
     * Reads the fused provider's last fix into mLastLocation. A missing permission or an
     * unconnected client throws, which is printed and leaves the field as it was.
     */
    private void getLocation() {
        try {
            if (mGoogleApiClient != null) {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } catch (SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and connects the location client, then asks the settings API whether high-accuracy
     * updates every second are allowed. On success it reads the last location; if the user must
     * change a setting it shows the system dialog; any other status code is ignored.
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this fragment for connection callbacks and failures, with only the location
        // API added.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = new LocationRequest();
        // Settings are checked for a one-second interval; the updates requested in onConnected use
        // the interval from ILocationConstants instead.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                     @Override
                                     public void onResult(LocationSettingsResult result) {
                                         final Status status = result.getStatus();
                                         switch (status.getStatusCode()) {
                                             case LocationSettingsStatusCodes.SUCCESS:
                                                 getLocation();
                                                 break;
                                             case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                                 try {
                                                     // onActivityResult handles REQUEST_CHECK_SETTINGS by
                                                     // reading the location again when the user accepts.
                                                     status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                                 } catch (IntentSender.SendIntentException e) {
                                                 }
                                                 break;
                                         }
                                     }
                                 }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks Play services on every resume so the error dialog or toast appears again; the
        // result does not rebuild the client.
        checkPlayServices();
    }

    @Override
    public void onDestroy() {
        // Polling stops before the fragment is destroyed, so the static handler no longer calls
        // into it.
        removeHandler();
        super.onDestroy();
    }

    /**
     * Returns true only when Play services reports SUCCESS. A resolvable problem shows Google's
     * error dialog with PLAY_SERVICES_REQUEST, and any other problem shows a toast.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_REQUEST).show();
            } else {
                Toast.makeText(getActivity(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.autos:
                Auto();
                break;
            case R.id.autoclicked:
                vehicleFare();
                break;
            case  R.id.autotext:
                Auto();
                break;
            case R.id.hatchback:
                Hatchback();
                break;
            case R.id.hatchbackclicked:
                vehicleFare();
                break;
            case  R.id.hatchbacktext:
                Hatchback();
                break;
            case R.id.sedan:
                Sedan();
                break;
            case R.id.sedanclicked:
                vehicleFare();
                break;
            case  R.id.sedantext:
                Sedan();
                break;
            case R.id.suv:
                SUV();
                break;
            case R.id.suvclicked:
                vehicleFare();
                break;
            case  R.id.suvtext:
                SUV();
                break;
            case R.id.muv:
                MUV();
                break;
            case R.id.muvclicked:
                vehicleFare();
                break;
            case  R.id.muvtext:
                MUV();
                break;
            case R.id.rental:
                Rental();
                break;
            case R.id.rentalclicked:
                Rental();
                break;
            case  R.id.rentaltext:
                Rental();
                break;
            case R.id.outstation:
                Outstation();
                break;
            case R.id.outstationclicked:
                Outstation();
                break;
            case  R.id.outstationtext:
                Outstation();
                break;


        }
    }

    /**
     * Shows the blue location dot without the default button or toolbar, wires the custom location
     * button, and installs the camera idle listener that turns the map center into the pickup or
     * drop address.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without either location permission, or without a last fix, the button does
                // nothing.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location == null) {
                    return;
                }
                // The tapped fix becomes the pickup point and, when reverse geocoding finds an
                // address, the pickup text.
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                pickLat = location.getLatitude();
                pickLong = location.getLongitude();
                geocoder = new Geocoder(getActivity(), Locale.getDefault());
                try {
                    // Geocoding runs on the main thread inside the click; an IOException keeps the
                    // old text while the coordinates are already updated.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
                    if (addresses != null && addresses.size() > 0) {

                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String postalCode = addresses.get(0).getPostalCode();
                        Log.d("samaddress1", address);
                        fragHome_pickUpLocation.setText(address);


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("samaddress", String.valueOf(e));
                }
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (endMarker != null) {
                    endMarker.remove();
                }
                Log.d("Driver", "Driver");
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                // Zoom to level 17, animating over 2 seconds
                mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);


                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to the user's location
                        .zoom(17)                   // Sets the zoom
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
        // Fires whenever the camera stops, including after the app's own animations. The green
        // marker means pickup mode and the red marker means drop mode; the matching coordinates
        // follow the map center, and the first address line from the geocoder replaces that
        // field's text. Any movement also hides the estimate panel.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.d("ltlnposition", String.valueOf(mMap.getCameraPosition().target.latitude + ", " + mMap.getCameraPosition().target.longitude));
                if (green.getVisibility()==View.VISIBLE){

                    if (estirel.getVisibility() == View.VISIBLE) {
                        estirel.setVisibility(View.GONE);
                    }

                    // pickLat and pickLong follow the center even when no address is found, so the
                    // pickup field can show an address for an earlier point.
                    pickLat=mMap.getCameraPosition().target.latitude;
                    pickLong=mMap.getCameraPosition().target.longitude;
                    Log.d("pickupln", pickLat+", "+pickLong);
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    try {
                        addresses = geocoder.getFromLocation(
                                pickLat,
                                pickLong,
                                1);
                        if (addresses != null && addresses.size() > 0) {

                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();
                            Log.d("samaddress2", address);
                            fragHome_pickUpLocation.setText(address);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("samaddress", String.valueOf(e));
                    }

                }else if(red.getVisibility()==View.VISIBLE){

                    if (estirel.getVisibility() == View.VISIBLE) {
                        estirel.setVisibility(View.GONE);
                    }

                    dropLat=mMap.getCameraPosition().target.latitude;
                    dropLong=mMap.getCameraPosition().target.longitude;
                    Log.d("pickuplnDrop", dropLat+", "+dropLong);
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    try {
                        addresses = geocoder.getFromLocation(dropLat,dropLong,1);

                        if (addresses != null && addresses.size() > 0) {

                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();
                            fragHome_dropLocation.setText(address);
                            Log.d("pickuplocnDROP", fragHome_dropLocation.getText().toString());

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * When a last fix exists, its coordinates go into latitude and longitude and a new client is
     * built; without one, the proceed button is disabled.
     */
    public void runLocationcodes(){
        getLocation();
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            buildGoogleApiClient();
            Log.d("cordinates", String.valueOf(latitude));

        } else if (btnProceed.isEnabled()) {
            btnProceed.setEnabled(false);
        }
    }

    /**
     * Routes results by request code. A pickup result sets the pickup text and coordinates and
     * switches to pickup mode; a drop result does the same for the drop and drop mode; the
     * settings code re-reads the location when the user accepted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final LocationSettingsStates states = data == null ? null : LocationSettingsStates.fromIntent(data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {

            if (resultCode == getActivity().RESULT_OK) {

                //  Get the user's selected place from the Intent.
                 place = PlaceAutocomplete.getPlace(getActivity(), data);


                Log.d("samaddress3","Place: " + place.getAddress()+place.getPhoneNumber());

                // The field shows the name, a comma, a newline and the address. Once the camera
                // settles in pickup mode, the idle listener geocodes the center and may replace
                // this text with the geocoder's line.
                fragHome_pickUpLocation.setText(""+place.getName()+","+"\n"+place.getAddress());

                // Clears every marker; drivers come back on the next poll.
                mMap.clear();
                pickLat=place.getLatLng().latitude;
                pickLong=place.getLatLng().longitude;
                Log.d("piklatlong",pickLat+"' "+pickLong);
                LatLng latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                // Zoom to level 15, animating over 2 seconds
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to the selected place
                        .zoom(17)                   // Sets the zoom
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                red.setVisibility(View.GONE);
                green.setVisibility(View.VISIBLE);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // getStatus reads the error from the same result intent.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);

                Log.e("Tag", status.getStatusMessage());

            }

        }else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_DROPLOCATION) {
            if (resultCode == getActivity().RESULT_OK) {

                //  Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.e("Tag", "Place: " + place.getAddress());


                fragHome_dropLocation.setText(""+place.getName()+","+"\n"+place.getAddress());
                // Unlike the pickup branch, the map is not cleared here.
                dropLat =place.getLatLng().latitude;
                dropLong=place.getLatLng().longitude;
                Log.d("piklatlong",dropLat+"' "+dropLong);
                LatLng latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                // Zoom to level 15, animating over 2 seconds
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to the selected place
                        .zoom(17)                   // Sets the zoom
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                green.setVisibility(View.GONE);
                red.setVisibility(View.VISIBLE);
                // Drop mode hides the location button, as the drop-mode branch of the drop click
                // does.
                loc.setVisibility(View.GONE);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());

            }

        }else if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == getActivity().RESULT_OK) {
                getLocation();
            }
            return;
        }
    }

    /**
     * On connect it reads the last fix. With permission and a fix, it stores the fix in
     * currentLocation and centers the map there as the pickup. It then requests periodic
     * high-accuracy updates with this fragment cast as the listener, and any exception from the
     * update calls is printed and ignored.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        getLocation();
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Alex", "Alex Enter inside if part");
            return;

        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (location != null) {
            currentLocation = location;
            Log.d("Alex", "Alex Enter bundle insde");
            changeMap(location);


        } else {
            try {
                // With no fix, existing updates are removed before new ones are requested below.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, (LocationListener) this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(ILocationConstants.UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, (LocationListener) this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately when the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Centers the map on a fix and treats it as the pickup: sets pickLat and pickLong and, when
     * geocoding succeeds, the pickup text. moveCamera jumps to zoom 15 at once, then the
     * animations take it on to zoom 17 over 2 seconds.
     */
    private void changeMap(Location location) {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        pickLat=location.getLatitude();
        pickLong = location.getLongitude();
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
            if (addresses != null && addresses.size() > 0) {

                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                Log.d("samaddress4", address);
                fragHome_pickUpLocation.setText(address);


            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("samaddress",String.valueOf(e));
        }

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to the user's location
                .zoom(500)                   // Sets the zoom
                .build();
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if(endMarker!=null){
            endMarker.remove();
        }
        Log.d("Driver","Driver");

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        // Zoom to level 17, animating over 2 seconds
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
    }

    /**
     * Connects the client on every start. When Play services was unavailable the client is null,
     * and the resulting exception is only logged.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AlexOnstart", e.toString());
        }
    }



    /**
     * Downloads the Distance Matrix reply on a background thread, reads the first row's first
     * element, stores its distance as whole kilometres in di and starts the cost request. It
     * returns "duration,distance" in the API's units, or null on any failure.
     */
    public class GeoTask extends AsyncTask<String, Void, String> {
        String mUrl;
        Double duration;
        public GeoTask(String url) {
            mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }

        /**
         * Only a null result is handled here: it closes the progress dialog and shows a retry
         * toast. On success the dialog stays open for ExecuteFetchCosting to close.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                sampleDialog.dismiss();
                Toast.makeText(getActivity(), "Error4!Please Try Again wiht proper values", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result = null;
            HttpURLConnection myConnection = null;
            try {
                URL myUrl = new URL(stringUrl);
                myConnection = (HttpURLConnection) myUrl.openConnection();
                myConnection.setRequestMethod("GET");
                myConnection.connect();
                // A non-200 response skips parsing and falls through to return null.
                if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined without separators, which JSON parsing does not need.
                    String output = reader.readLine();
                    while (output != null) {
                        sb.append(output);
                        output = reader.readLine();
                    }
                    result = sb.toString();
                    Log.d("JSON", result);
                    JSONObject jsonObject = new JSONObject(result);

                    // Only rows[0].elements[0] is read, since the query has one origin and one
                    // destination. A missing key throws JSONException, and the task returns null.
                    JSONArray array_rows = jsonObject.getJSONArray("rows");
                    Log.d("JSON", "array_rows:" + array_rows);
                    JSONObject object_rows = array_rows.getJSONObject(0);
                    Log.d("JSON", "object_rows:" + object_rows);
                    JSONArray array_elements = object_rows.getJSONArray("elements");
                    Log.d("JSON", "array_elements:" + array_elements);
                    JSONObject object_elements = array_elements.getJSONObject(0);
                    Log.d("JSON", "object_elements:" + object_elements);
                    JSONObject object_duration = object_elements.getJSONObject("duration");
                    JSONObject object_distance = object_elements.getJSONObject("distance");
                    Log.d("BABUSKA", "object_duration:" + object_distance.getString("value"));
                    Log.d("BABUSKA", "object_duration:" + object_duration.getString("value"));
                    String dis = object_distance.getString("value");
                    // Distance is given in metres; keep whole kilometres
                    double distan = Double.parseDouble(dis) / 1000;
                    // This truncates rather than rounds: 12,345 m gives 12.345 and di 12, and 999
                    // m gives 0.
                    di = (int) distan;
                    Log.d("vAlbe", dis + ", " + di);
                    // The cost request starts before this method returns, so di, fromlati and
                    // fromlong must already hold this trip's values.
                    fetchCost();
                    return object_duration.getString("value") + "," + object_distance.getString("value");

                }
            } catch (MalformedURLException e) {
                Log.d("error", "error1");
            } catch (IOException e) {
                Log.d("error", "error2");
            } catch (JSONException e) {
                Log.d("error", "error3");
            } finally {
                // The connection is released whether parsing succeeded or failed.
                if (myConnection != null) {
                    myConnection.disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Posts the distance in kilometres and the pickup coordinates as JSON to the costing endpoint,
     * then turns the returned array into EstiGetSet rows for the horizontal estimate list.
     */
    protected class ExecuteFetchCosting extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonobject = new JSONObject();
                // accumulate on a new object acts like put. With di 12 the body holds distance 12
                // and the coordinates as strings, because fromlong and fromlati are strings.
                jsonobject.accumulate("distance", di);
                jsonobject.accumulate("lon", fromlong);
                jsonobject.accumulate("lat", fromlati);
                Log.d("InputStream",String.valueOf(di));

                String json = jsonobject.toString();

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://backend.example/api/fetchcosting");

                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);

                post.setHeader("Content-Type", "application/json");

                HttpResponse httpResponse = client.execute(post);

                Log.w("QueingSystem", httpResponse.getEntity().toString());
                // The whole response body is read as one string into the shared value field.
                value = EntityUtils.toString(httpResponse.getEntity());
                Log.w("LoginDetails",value );
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                value = null;
                sampleDialog.dismiss();
            }
            return value;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Clears the previous estimates first. An empty array shows a toast. A non-empty one fills
         * the list, closes the dialog, swaps the vehicle row for the estimate panel and sets a new
         * adapter. A null or malformed body lands in the catch, which only closes the dialog and
         * logs.
         */
        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            Log.d("LoginDetails", String.valueOf(value));
            arrayEsti.clear();
            try {
                JSONArray jsonArray = new JSONArray(value);
                Log.d("sam",value);
                if (jsonArray.length()==0){
                    Toast.makeText(getActivity(),"No cabs found at the moment",Toast.LENGTH_SHORT).show();
                    sampleDialog.hide();
                    sampleDialog.dismiss();
                }else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String carid = jsonObject.getString("carid");
                        String name = jsonObject.getString("name");
                        // The server's cost key becomes EstiGetSet's pricerange argument, which
                        // the dialog later shows as the price; the server's pricerange key is
                        // passed separately as the eighth argument.
                        String pricerange = jsonObject.getString("cost");
                        String waitingcharge = jsonObject.getString("waitingcharge");
                        String capacity = jsonObject.getString("capacity");
                        String image = jsonObject.getString("image");
                        String prc = jsonObject.getString("pricerange");
                        String type = jsonObject.getString("type");
                        String cardetails = jsonObject.getString("cardetails");
                        // Spaces in the relative image path become %20 before the path is appended
                        // to the server base URL.
                        if (image.contains(" ")) {
                            image = image.replace(" ", "%20");
                        }
                        String imageUrl = "https://backend.example" + image;
                        Log.d("jhdshjd", image);
                        Log.d("jhdshjd", imageUrl);
                        EstiGetSet estiget = new EstiGetSet(carid, name, pricerange, capacity, imageUrl, waitingcharge, cardetails, prc, type);
                        arrayEsti.add(estiget);

                    }
                    sampleDialog.hide();
                    sampleDialog.dismiss();
                    estirel.setVisibility(View.VISIBLE);
                    closeesti.setVisibility(View.VISIBLE);
                    linear1.setVisibility(View.GONE);
                    // A fresh adapter and layout manager are set on every successful response.
                    EstiAdapter AEAdapters = new EstiAdapter(arrayEsti);
                    LinearLayoutManager LLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    estimate.setLayoutManager(LLM);
                    estimate.setItemAnimator(new DefaultItemAnimator());
                    estimate.setAdapter(AEAdapters);
                }
            } catch (Exception e) {
                sampleDialog.hide();
                sampleDialog.dismiss();
                Log.d("MateriralDesign",e.toString());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Posts an order built from the trip fields, the user token, disti and the selector's
     * vehicleid to the order endpoint, with a progress dialog showing while it runs, and then
     * toasts each status string in the returned array.
     */
    protected class ExecuteBookCab extends AsyncTask<String, String, String> {
        /**
         * The dialog is created with the fragment's activity when the task object is built, so the
         * fragment must be attached at that point.
         */
        ProgressDialog asyncDialog=new ProgressDialog(getActivity());

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonobject = new JSONObject();
                // disti is "14" after Ride now and the kilometres after an estimate tap; carid
                // comes from the category selector, not the estimate.
                jsonobject.accumulate("usertoken", token);
                jsonobject.accumulate("flong", fromlong);
                jsonobject.accumulate("flati", fromlati);
                jsonobject.accumulate("tlong",tolong);
                jsonobject.accumulate("tlati",tolati);
                jsonobject.accumulate("distance", disti);
                jsonobject.accumulate("carid",vehicleid);
                jsonobject.accumulate("from",fromtext);
                jsonobject.accumulate("to",totext);
                Log.d("InputStream", distance);

                String json = jsonobject.toString();

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://backend.example/api/createorder");

                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);

                post.setHeader("Content-Type", "application/json");

                HttpResponse httpResponse = client.execute(post);

                Log.w("QueingSystem", httpResponse.getEntity().toString());
                value = EntityUtils.toString(httpResponse.getEntity());
                Log.w("LoginDetails",value );
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                value = null;
            }
            return value;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setMessage("Please wait, finding cab for you..");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String value) {

            super.onPostExecute(value);
            Log.d("LoginDetails", String.valueOf(value));
            // This empties arrayEsti, the same list the estimate adapter was built on.
            arrayEsti.clear();
            try {
                JSONArray jsonArray = new JSONArray(value);
                Log.d("sam",value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String tatus = jsonObject.getString("status");
                    // Shows one toast per element of the response array.
                    Toast.makeText(getActivity(),tatus,Toast.LENGTH_SHORT).show();
                    Log.d("Sam",tatus);

                }

            } catch (Exception e) {
                // The dialog is dismissed on this failure path.
                asyncDialog.dismiss();
                Log.d("MateriralDesign",e.toString());
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

}
