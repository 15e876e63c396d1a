/*
 * Shows a booking summary for a chosen vehicle and route, places the order, then waits for a
 * driver. Trip details arrive as intent extras in onCreate; once the map is ready, onMapReady
 * marks both ends and getDirection fetches driving directions, which drawPath draws using
 * decodePoly. A tap on the confirm view runs ExecuteBookCab, which POSTs the order; on success the
 * order id goes into bookid, and fetchData starts polling searchDriver every 5 seconds through the
 * shared handler while a 40-second timer runs. A reply naming a driver stores trip and driver
 * details in the session and calls driverTrack, which opens DriverAssigned; if the timer ends with
 * no driver, cancelRIde cancels the order. Payment mode and coupon code, chosen in their dialogs
 * beforehand, travel in the order body through pmntmod and cpn.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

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
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the map back to
 * onMapReady once it exists.
 */
public class ConfirmBooking extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Static, so one handler and its queued polls are shared by every instance of this screen;
     * runHandler posts to it and removeHandler clears it.
     */
    public static Handler handler = new Handler();
    /**
     * Milliseconds fetchData waits before choosing between keeping a found driver and cancelling
     * the order: 40000 ms is 40 seconds, about eight rounds of the 5-second poll.
     */
    private static int DRIVER_SEARCH_TIME_OUT = 40000;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1, PLACE_AUTOCOMPLETE_REQUEST_DROPLOCATION = 2;
    /**
     * pmntmod is the payment mode sent as paymode in the order body; it starts as CASH, and only
     * the payment dialog's tap handlers switch it between CASH and WALLET.
     */
    String pick, drop,pmntmod="CASH";
    /**
     * Raw coordinate strings from the intent, sent unchanged in the order body and stored in the
     * session; value holds the last createorder reply body, or null after a failed POST.
     */
    String fromln, fromlt, tolt, toln,value;
    String categoryname, capacity, catrgoryimage, cost;
    /**
     * Parsed forms of the same coordinates, used for the map markers, the directions URL and the
     * extras passed to DriverAssigned.
     */
    Double pickLat, pickLong, dropLat, dropLong;
    public NetworkImageView thumbnail;
    Button buttoncancel,buttoncoupon;
    double lat, lang;
    TextView confirm, capacit, vehicat, estimated, pik, drp,paymenttext;
    /**
     * bookid stays unset until createorder succeeds and is then used by the poll, track and cancel
     * URLs; cpn stays empty unless a coupon check reports success.
     */
    String distanc,bookid,cpn="";
    /**
     * driverasigned only ever holds "no" or "yes"; it flips to yes once a poll reply carries a
     * full driver record, and both the poll handler and the timeout read it.
     */
    String vehicleid,driverasigned="no";
    SessionManager session;
    Marker startMarker, endMarker;
    private GoogleMap mMap;
    /**
     * One entry per route leg, filled by drawPath in the order the legs appear in the directions
     * reply.
     */
    ArrayList<String> arrayDuration = new ArrayList<String>();
    ArrayList<String> arraydistnace = new ArrayList<String>();
    Place place;
    /**
     * Hold the distance and duration text of the last leg drawPath processed; distance is later
     * stored in the session and passed on as dist.
     */
    String duration, distance;
    ImageView paymenticon;
    EditText editCoupon;
    Spinner payment;
    ProgressDialog pDialog,progress;
    Dialog dialogCoupon;
    /**
     * Taken from AppSingleton when the activity is constructed and used by the banner
     * NetworkImageView to load the category image.
     */
    ImageLoader imageLoader = AppSingleton.getInstance(this).getImageLoader();

    /**
     * Reads the trip from intent extras, fills the summary views and wires the back and confirm
     * taps; the map itself arrives later through getMapAsync.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Asynchronous: onMapReady runs later, so anything needing mMap, such as the markers and
        // the route, is done there rather than here.
        mapFragment.getMapAsync(this);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        session = new SessionManager(ConfirmBooking.this);

        // All extras are strings; distanc and cost are sent to createorder as given and never
        // parsed.
        distanc = getIntent().getStringExtra("disti");
        categoryname = getIntent().getStringExtra("categoryname");
        catrgoryimage = getIntent().getStringExtra("categoryimage");
        capacity = getIntent().getStringExtra("capasity");
        cost = getIntent().getStringExtra("esticost");
        pick = getIntent().getStringExtra("fromtext");
        drop = getIntent().getStringExtra("totext");
        vehicleid = getIntent().getStringExtra("vehicleid");
        fromln = getIntent().getStringExtra("fromlong");
        fromlt = getIntent().getStringExtra("fromlati");
        tolt = getIntent().getStringExtra("tolati");
        toln = getIntent().getStringExtra("tolong");

        // The coordinate extras must be decimal strings such as "12.97"; a missing or non-numeric
        // one makes parseDouble throw, and onCreate fails.
        pickLat =Double.parseDouble(getIntent().getStringExtra("fromlati"));
        pickLong =Double.parseDouble(getIntent().getStringExtra("fromlong"));
        dropLat =Double.parseDouble(getIntent().getStringExtra("tolati"));
        dropLong =Double.parseDouble(getIntent().getStringExtra("tolong"));

        paymenticon=(ImageView)findViewById(R.id.paymentimage);
        // The screen starts on cash to match the CASH default of pmntmod.
        paymenticon.setImageResource(R.drawable.cash);
        paymenttext=(TextView)findViewById(R.id.paymenttext);
        paymenttext.setText("Cash");


        thumbnail = (NetworkImageView) findViewById(R.id.banner);
        thumbnail.setImageUrl(catrgoryimage, imageLoader);

        capacit = (TextView) findViewById(R.id.capacit);
        // Shows a range that starts at one, e.g. a capacity of "4" reads 1-4 Persons.
        capacit.setText("1-" + capacity + " Persons");

        vehicat = (TextView) findViewById(R.id.vehicat);
        vehicat.setText(categoryname);

        pik = (TextView) findViewById(R.id.fragHome_pickUpLocation);
        pik.setText(pick);

        drp = (TextView) findViewById(R.id.fragHome_dropLocation);
        drp.setText(drop);

        confirm = (TextView) findViewById(R.id.confirmbook);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is built on each tap, because an AsyncTask instance can only be
                // executed once.
                new ExecuteBookCab().execute();
             }
        });
    }

    /**
     * Opens DashBoard in place of the default back behaviour of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), DashBoard.class);
        startActivity(intent);
    }

    /**
     * Places a green pickup marker and a red drop marker, fits the camera around both, then asks
     * for directions, so the route is fetched only once a map exists for drawPath to draw on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Log.d("First", pickLat + ", " + pickLong + ", " + dropLat + ", " + dropLong);

        startMarker =mMap.addMarker(new MarkerOptions().position(new LatLng(pickLat, pickLong))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.green)));

        endMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(dropLat, dropLong))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.red)));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startMarker.getPosition());
        builder.include(endMarker.getPosition());

        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Keeps the two markers away from the screen edges by a fifth of the screen height, e.g. a
        // 1920 px tall display gives 384 px of padding.
        int padding = (int) (height * 0.20);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        mMap.animateCamera(cameraUpdate);
        getDirection();
    }

    /**
     * Sends the directions URL through the shared Volley queue; a reply goes to drawPath, while an
     * error is only logged and leaves the map with its markers and no line.
     */
    private void getDirection() {

        String url = makeURL(pickLat, pickLong, dropLat, dropLong);

        StringRequest request = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                drawPath(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Tomas", "Tomas MAp ERror" + error);
            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }


    /**
     * Builds a Directions API request for driving between the two points, each written as lat,lng,
     * e.g. origin=12.5,77.6; alternatives=true lets the reply carry more than one route.
     */
    public String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString.append(Double.toString(sourcelog));
        urlString.append("&destination=");// to
        urlString.append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        urlString.append("&sensor=false&mode=driving&alternatives=true&key=YOUR_API_KEY");

        return urlString.toString();
    }

    /**
     * Parses a Directions reply: for each route it collects each leg's distance and duration text,
     * then decodes the overview polyline and draws it on mMap.
     */
    public void drawPath(String result) {
        Log.d("Tomas", "REsult" + result);
        try {
            //Tranform the string into a json object
            final JSONObject json = new JSONObject(result);
            JSONArray routeArray = json.getJSONArray("routes");
            // An empty routes array throws here, so the catch logs it and nothing is drawn or
            // collected.
            JSONObject routes = routeArray.getJSONObject(0);

            for(int i=0;i<routeArray.length();i++)
            {
                JSONObject object=(JSONObject)routeArray.get(i);
                JSONArray legs=object.getJSONArray("legs");
                for(int k=0;k<legs.length();k++)
                {
                     JSONObject object2=(JSONObject)legs.get(k);
                    JSONObject distanceobj=object2.getJSONObject("distance");
                    distance=distanceobj.getString("text");
                    // Keeps the text before the first space, e.g. "12.3 km" becomes "12.3",
                    // dropping the unit.
                    distance=distance.substring(0, distance.indexOf(" "));
                    arraydistnace.add(distance);

                    JSONObject durationobj=object2.getJSONObject("duration");
                    duration=durationobj.getString("text");
                    // Strips everything but digits and dots, e.g. "25 mins" becomes "25".
                    duration=duration.replaceAll("[^\\d.]","");
                    arrayDuration.add(duration);


                }

                String encodeString = routes.getJSONObject("overview_polyline").getString("points");
                List<LatLng> mDirections = decodePoly(encodeString);
                Log.d("Tomas", "Points" + mDirections);

                // Draws one two-point polyline per consecutive pair of points, so n decoded points
                // give n-1 segments, and a list of zero or one point draws nothing.
                for (int z = 0; z < mDirections.size() - 1; z++) {
                    LatLng src = mDirections.get(z);
                    LatLng dest = mDirections.get(z + 1);
                    mMap.addPolyline(new PolylineOptions()
                            .add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude))
                            .width(7)
                            .color(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                            .geodesic(true));
                }
            }

        } catch (JSONException e) {
            // A missing key or malformed JSON ends parsing here; lines already drawn stay on the
            // map.
            Log.d("Tomas", "JSON Error" + e);
        }
    }

    /**
     * Decodes Google's encoded polyline format into points: each coordinate is a signed delta from
     * the previous one, stored in 5-bit chunks, and latitude and longitude deltas alternate until
     * the string ends.
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int shift = 0;
            int result = 0;
            int b;

            // Each character minus 63 is a chunk; bit 0x20 means another chunk follows, and the
            // low five bits are added in, least significant first. E.g. 'A' is 65-63=2, which has
            // no continuation bit, so result is 2.
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit carries the sign: 2 is even, so the delta is 2>>1=1; '@' gives 1,
            // which is odd, so the delta is ~(1>>1)=-1.
            int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));

            // Running sums turn the deltas into absolute values.
            lat += dlat;

            shift = 0;
            result = 0;

            // The longitude delta follows the latitude delta with the same chunk and sign rules,
            // so the string must hold deltas in pairs.
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));

            lng += dlng;

            // Sums are in units of 1e-5 degree, so a running sum of 1297000 gives 12.97.
            LatLng mPoint = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));

            poly.add(mPoint);
        }

        return poly;
    }



    /**
     * Opens a full-screen dialog offering cash or wallet; tapping either the icon or the label of
     * a choice sets pmntmod, updates the summary row and closes the dialog.
     */
    public void showPaymentModes() {
        // The dialog is kept in dialogCoupon, the same field enterCoupon uses, and couponCode
        // later dismisses whatever that field holds.
        dialogCoupon = new Dialog(ConfirmBooking.this,android.R.style.Theme_Light_NoTitleBar);
        dialogCoupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCoupon.setContentView(R.layout.cab_detail_layout);
        dialogCoupon.setCancelable(true);
        dialogCoupon.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogCoupon.setCanceledOnTouchOutside(true);

        ImageView waltimg=(ImageView)dialogCoupon.findViewById(R.id.waltimg);
        ImageView cashimg=(ImageView)dialogCoupon.findViewById(R.id.cashimg);
        TextView walttext=(TextView)dialogCoupon.findViewById(R.id.walttext);
        TextView cashtext=(TextView)dialogCoupon.findViewById(R.id.cashtext);

        paymenticon.setImageResource(R.drawable.cash);
        paymenttext.setText("Cash");
        ImageView clode=(ImageView)dialogCoupon.findViewById(R.id.clodedialog);

        clode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCoupon.dismiss();
            }
        });
        // The image and the text of each option carry separate copies of the same handler body, so
        // a change to one mode's behaviour has to be made in both of its listeners.
        waltimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymenticon.setImageResource(R.drawable.wallet);
                paymenttext.setText("Wallet");
                pmntmod="WALLET";

                dialogCoupon.dismiss();
            }
        });
        cashimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymenticon.setImageResource(R.drawable.cash);
                paymenttext.setText("Cash");
                pmntmod="CASH";
                dialogCoupon.dismiss();

            }
        });
        walttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymenticon.setImageResource(R.drawable.wallet);
                paymenttext.setText("Wallet");
                pmntmod="WALLET";

                dialogCoupon.dismiss();
            }
        });
        cashtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymenticon.setImageResource(R.drawable.cash);
                paymenttext.setText("Cash");
                pmntmod="CASH";

                dialogCoupon.dismiss();
            }
        });
        dialogCoupon.show();
    }

    /**
     * Has the public void method(View) form that an android:onClick layout attribute calls; it
     * only opens the payment dialog.
     */
    public void selectPayment(View view)
    {
      showPaymentModes();
    }



    /**
     * Shows the coupon dialog; an empty entry gets an inline error and no request, otherwise the
     * text goes to couponCode, which closes the dialog once a reply parses.
     */
    public void enterCoupon(View view)
    {
        dialogCoupon = new Dialog(ConfirmBooking.this);
        dialogCoupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCoupon.setContentView(R.layout.couponcode);

        dialogCoupon.setCancelable(true);
        dialogCoupon.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogCoupon.setCanceledOnTouchOutside(true);

        editCoupon = (EditText) dialogCoupon.findViewById(R.id.editCoupon);
        buttoncancel= (Button) dialogCoupon.findViewById(R.id.buttoncancel);
        buttoncoupon= (Button) dialogCoupon.findViewById(R.id.buttoncoupon);

        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCoupon.hide();
            }
        });

        buttoncoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; whether the code is valid is decided by
                // the server reply.
                if(editCoupon.getText().length()==0)
                {
                    editCoupon.setError("Please Enter Code ");
                }
                else {
                    Log.d("TomasUrlRide","couponCode"+editCoupon.getText().toString());
                    couponCode(editCoupon.getText().toString());

                }
            }
        });
        dialogCoupon.show();
    }

    /**
     * Posted to the static handler; each run polls once and posts itself again, which forms the
     * 5-second loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
           ConfirmBooking.this.runHandler();
        }
    };

    // Polls for an assigned driver every 5 seconds until removeHandler() is called
    public void runHandler()
    {
        searchDriver();
        // Posting after the poll means the first request leaves at once, and each later one leaves
        // 5 s after the previous run, not after the previous reply.
        handler.postDelayed(runnable,5000);
    }
    /**
     * Removes every pending post of runnable, which ends the loop; a request already queued in
     * Volley still delivers its reply.
     */
    public void removeHandler()
    {
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Stops polling before the activity goes away, since the static handler would otherwise
        // keep running the poll through this instance.
        removeHandler();
        super.onDestroy();
    }

    /**
     * Asks the server which driver holds order bookid; a reply with a full driver record ends
     * polling, saves the trip and driver in the session and moves on to driverTrack.
     */
    public void searchDriver()
    {
        Log.d("Milo", "Signin");
        String url1 = "https://crm.delivery.example/api/getdriverfororder/"+bookid;
        Log.d("Milo", url1);
        // Spaces are the only characters escaped; the order id is otherwise put into the path as
        // it is.
        if (url1.contains(" ")) {
            url1 = url1.replace(" ", "%20");
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url1, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Milo", response.toString());
                        String res = response.toString();
                        Log.d("Milo", res);
                        // Polls overlap, so the driver may already have been taken from another reply.
                        if (driverasigned.equalsIgnoreCase("yes")) {
                            return;
                        }
                        try {
                            JSONObject jobj = new JSONObject(res);
                            // getString throws when a key is missing, so a reply without a driver
                            // record jumps to the catch before polling is stopped, and the next
                            // poll tries again.
                            String id = jobj.getString("id");
                            String corporate_id = jobj.getString("corporate_id");
                            String full_name = jobj.getString("full_name");
                            String gender = jobj.getString("gender");
                            String email = jobj.getString("email");
                            String mobile = jobj.getString("mobile");
                            String address = jobj.getString("address");
                            String img = jobj.getString("picture");
                            String service_type = jobj.getString("service_type");
                            String plate_no = jobj.getString("plate_no");
                            String brand = jobj.getString("brand");
                            String color = jobj.getString("color");
                            String id_type = jobj.getString("id_type");
                            String id_number = jobj.getString("id_number");
                            String scannedcopy = jobj.getString("scannedcopy");
                            String status = jobj.getString("status");
                            String created_at = jobj.getString("created_at");
                            String updated_at = jobj.getString("updated_at");

                            // Polling stops and the search dialog closes only after every field
                            // above has been read.
                            removeHandler();
                            progress.hide();
                            session.setDriverID(id);

                            session.setPickLat(fromlt);
                            session.setPickLon(fromln);
                            session.setDropLat(tolt);
                            session.setDropLon(toln);
                            session.setPickAddress(pick);
                            session.setDropAddress(drop);
                            session.setDriverName(full_name);
                            session.setDriverPhone(mobile);
                            // Stores the host and path prefix joined with the picture name
                            // returned by the server.
                            session.setDriverImage("crm.delivery.example/images/driverimg/"+img);
                            session.setVehicleName(brand);
                            session.setVehicleColor(color);
                            session.setVehicleNo(plate_no);
                            // distance is the last leg text drawPath stored, or null if no
                            // directions reply was parsed.
                            session.setTravelDistance(distance);

                            // Set before driverTrack, so later poll replies and the timeout see
                            // the driver as taken.
                            driverasigned="yes";

                            driverTrack();

                        } catch (Exception e) {
                            Log.d("TomasProfile", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Tomas", "Error: " + error.getMessage());
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Each attempt waits up to 50 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url1);


    }
    /**
     * Starts the driver search after an order is created: it shows a progress dialog, begins the
     * 5-second polls and arms a one-shot 40-second timer that decides the outcome.
     */
    public void fetchData()
    {
        progress = new ProgressDialog(ConfirmBooking.this);
        progress.setMessage("Searching Driver For You.");
        progress.show();

        runHandler();

        // This timer is posted on a separate new Handler, so removeHandler does not clear it, and
        // it fires once whether or not a driver was found.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Log.d("Milo", "enters here");

                // With a driver, the timer only stops polling and hides the dialog, both of which
                // the poll reply handler also does.
                if (driverasigned.equalsIgnoreCase("yes"))
                {
                    removeHandler();
                    progress.hide();

                }
               else if(driverasigned.equalsIgnoreCase("no"))
                {
                    // With no driver after 40 s, polling stops and the order is cancelled on the
                    // server.
                    removeHandler();
                    cancelRIde();
                }
            }
        }, DRIVER_SEARCH_TIME_OUT);

        searchDriver();
    }


    /**
     * Fetches the assigned driver's current position, stores it with the order id in the session,
     * and opens DriverAssigned with the trip and driver details.
     */
    public void driverTrack()
    {
        Log.d("Milo", "Signin");
        // Reads the driver id that searchDriver has just saved in the session, so it must run
        // after that save.
        String url1 = "https://crm.delivery.example/api/drivertrack/"+session.getDriverID();
        Log.d("Milo", url1);
        if (url1.contains(" ")) {
            url1 = url1.replace(" ", "%20");
        }

        // pDialog is shared with couponCode; each call builds a new dialog, and the reply handlers
        // dismiss whichever one the field holds when they run.
        pDialog = new ProgressDialog(ConfirmBooking.this);
        pDialog.setTitle("Fetching Driver Location.");
        pDialog.setMessage("Please wait...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url1, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Milo", response.toString());
                        String res = response.toString();
                        Log.d("Milo", res);
                        pDialog.dismiss();

                        try {
                            JSONObject jobj = new JSONObject(res);
                            String id = jobj.getString("id");
                            String driverid = jobj.getString("driverid");
                            String driverstatus = jobj.getString("driverstatus");
                            String lon = jobj.getString("lon");
                            String lat = jobj.getString("lat");
                            String created_at = jobj.getString("created_at");
                            String updated_at = jobj.getString("updated_at");

                            session.setDriverID(driverid);
                            session.setDriverLat(lat);
                            session.setDriverLon(lon);
                            session.setBookid(bookid);
                            session.setOrderID(bookid);

                            // Trip coordinates come from the parsed doubles, e.g. 12.97 becomes
                            // "12.97" through String.valueOf, while driver details are read back
                            // from the session.
                            Intent intent=new Intent(getApplicationContext(),DriverAssigned.class);
                            intent.putExtra("pick",pik.getText().toString());
                            intent.putExtra("drop",drp.getText().toString());
                            intent.putExtra("piklt",String.valueOf(pickLat));
                            intent.putExtra("pikln",String.valueOf(pickLong));
                            intent.putExtra("drplt",String.valueOf(dropLat));
                            intent.putExtra("drlln",String.valueOf(dropLong));

                            intent.putExtra("id",id);
                            intent.putExtra("name",session.getDriverName());
                            intent.putExtra("phone",session.getDriverPhone());
                            intent.putExtra("vnum",session.getVehicleNo());
                            intent.putExtra("dist",distance);
                            intent.putExtra("imag",session.getDriverImage());
                            intent.putExtra("vname",session.getVehicleName());
                            intent.putExtra("bookid",bookid);

                            startActivity(intent);

                        } catch (Exception e) {
                            // A reply missing any key lands here, so no screen change happens and
                            // the user stays on this screen.
                            pDialog.dismiss();
                            Log.d("TomasProfile", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Tomas", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url1);


    }

    /**
     * Checks a code with the server; on status success the returned promocode goes into cpn, which
     * the next createorder body sends as cpncode.
     */
    public void couponCode(String code)
    {
        Log.d("Milo", "Signin");
        // The code is placed in the URL path with only spaces escaped, e.g. "SAVE 10" becomes
        // SAVE%2010.
        String url1 = "https://crm.delivery.example/api/checkpromocode/"+code;
        Log.d("Milo", url1);
        if (url1.contains(" ")) {
            url1 = url1.replace(" ", "%20");
        }

        pDialog = new ProgressDialog(ConfirmBooking.this);
        pDialog.setTitle("Booking Your Ride.");
        pDialog.setMessage("Please wait...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url1, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Milo", response.toString());
                        String res = response.toString();
                        Log.d("Milo", res);
                        pDialog.dismiss();

                        try {
                            JSONObject jobj = new JSONObject(res);
                            String status = jobj.getString("status");
                            // Any other status leaves cpn as it was, so a code accepted earlier is
                            // kept.
                            if (status.equalsIgnoreCase("success"))
                            {
                                String promocode = jobj.getString("promocode");
                                cpn=promocode;
                            }
                            // The dialog closes and the status is shown in a toast for any reply
                            // that parses, whether accepted or not.
                            dialogCoupon.dismiss();
                            Toast.makeText(ConfirmBooking.this, " Applied Coupon code is  " + status, Toast.LENGTH_SHORT).show();



                        } catch (Exception e) {
                            Log.d("TomasProfile", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the coupon dialog stays open, so the code can be sent again.
                        Log.d("Tomas", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url1);


    }



    /**
     * Sends the order as JSON to createorder off the main thread: onPreExecute shows a blocking
     * dialog, doInBackground does the POST and stores the body in value, and onPostExecute reads
     * the order id and starts the driver search.
     */
    protected class ExecuteBookCab extends AsyncTask<String, String, String> {

        /**
         * Created along with the task, so each booking attempt has its own dialog.
         */
        ProgressDialog asyncDialog = new ProgressDialog(ConfirmBooking.this);

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObj = new JSONObject();

                // All keys are distinct, so accumulate stores each as a single value rather than
                // an array.
                jsonObj.accumulate("usertoken", session.getUserID());
                jsonObj.accumulate("from", pick);
                jsonObj.accumulate("to", drop);
                jsonObj.accumulate("carid", vehicleid);
                jsonObj.accumulate("flati", fromlt);
                jsonObj.accumulate("flong", fromln);
                jsonObj.accumulate("tlong", toln);
                jsonObj.accumulate("tlati", tolt);
                jsonObj.accumulate("distance", distanc);
                jsonObj.accumulate("cost", cost);
                // pmntmod and cpn are read when the task runs, so payment and coupon must be
                // chosen before the confirm tap.
                jsonObj.accumulate("paymode",pmntmod);
                jsonObj.accumulate("bookingtype",session.getBookingType());
                jsonObj.accumulate("cpncode",cpn);


                Log.d("InputStream",fromln);
                Log.d("InputStream",fromlt);
                Log.d("InputStream",toln);
                Log.d("InputStream",tolt);
                Log.d("InputStream",distanc);
                Log.d("InputStream",vehicleid);
                Log.d("InputStream", pick);
                Log.d("InputStream",drop);
                Log.d("InputStream",cpn);

                String json = jsonObj.toString();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://crm.delivery.example/api/createorder");
                // UTF-8 keeps non-ASCII address text intact in the request body.
                StringEntity se = new StringEntity(json, "UTF-8");
                /* set json with requested params in http post */
                post.setEntity(se);

                // Set some headers to inform server about the type of the content
                post.setHeader("Content-Type", "application/json");

                // A blocking network call, allowed here because doInBackground runs on a worker
                // thread.
                HttpResponse response = client.execute(post);
                Log.w("QueingSystem", response.getEntity().toString());
                value = EntityUtils.toString(response.getEntity());
                Log.w("LoginDetails", value);
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                // Any failure, from building the JSON to reading the body, hands null to
                // onPostExecute.
                value = null;
            }

            return value;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setMessage("Please wait, finding cab for you..");
            asyncDialog.show();
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            asyncDialog.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(result);
                Log.d("milo",result);
                String status = jsonObj.getString("status");
                // Only a Success status, in any letter case, leads to reading orderid; any other
                // status text is shown to the user as it is.
                if(status.equalsIgnoreCase("Success")) {
                    bookid = jsonObj.getString("orderid");

                    // bookid is set first because fetchData and every later request build their
                    // URLs from it.
                    fetchData();
                    Log.d("milo",bookid);


                }
                else
                {
                    Toast.makeText(ConfirmBooking.this,status,Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // An unparsable reply, or one without the expected keys, ends here with only a log
                // entry.
                asyncDialog.dismiss();
                Log.d("MateriralDesign", e.toString());
            }
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }


    }

    /**
     * Cancels order bookid on the server; only a msg equal, ignoring case, to the expected success
     * text clears the saved trip fields, starts MyService, stops polling and tells the user no
     * driver was found.
     */
    public void cancelRIde() {
        String url ="https://crm.delivery.example/api/cancelorder/"+bookid;
        Log.d("Tomas", url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Tomas", response.toString());
                        String res = response.toString();

                        try {

                            JSONObject jsonObj = new JSONObject(res);
                            String status=jsonObj.getString("status");
                            String msg=jsonObj.getString("msg");
                            // Success is judged by the msg text, not by status, though status must
                            // still be present for the parse to reach this check.
                            if(msg.equalsIgnoreCase("Order Cancelled succesfully"))
                            {
                                // Resets the saved trip to the "default" marker; the driver id,
                                // image and vehicle fields keep their values.
                                session.setOrderID("default");
                                session.setDriverName("default");
                                session.setDriverPhone("default");
                                session.setTravelDistance("default");
                                session.setPickLat("default");
                                session.setPickLon("default");
                                session.setDropLat("default");
                                session.setDropLon("default");
                                session.setPickAddress("default");
                                session.setDropAddress("default");

                                Intent intent = new Intent(ConfirmBooking.this,MyService.class);
                                startService(intent);
                                removeHandler();
                                // progress is the search dialog created in fetchData, which always
                                // runs before this method is called.
                                progress.hide();

                                Toast.makeText(ConfirmBooking.this,"Sorry, no drivers found at this moment",Toast.LENGTH_SHORT).show();
                                Toast.makeText(ConfirmBooking.this,"Please try booking again",Toast.LENGTH_SHORT).show();


                            }
                            else {

                                // Any other msg leaves the session untouched.
                                Toast.makeText(ConfirmBooking.this, "Not able to cancel", Toast.LENGTH_SHORT).show();

                            }



                        } catch (Exception e) {
                            Log.d("Tomas", "tomas Error" + e.toString());
                            Toast.makeText(ConfirmBooking.this, "Cannot cancel", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Tomas", "Error: " + error.getMessage());
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        // Same 50-second per-attempt timeout as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, url);

    }
}
