/*
 * Shows the fare breakdown once a ride has ended, draws the pickup and drop points and a driving
 * route on a map, polls the server for the order status and lets the customer top up a wallet
 * through Instamojo. onCreate fills the views from SessionManager and intent extras, starts a
 * five-second status poll through runHandler and runnable, and wires the buttons. onMapReady
 * places markers, fits the camera and calls getDirection, whose response drawPath parses and
 * decodePoly turns into points. The wallet flow runs in a fixed order: generateOid gets a server
 * order, callInstamojoPay starts payment, and the success listener fills paymentid and
 * instaorderid before paymentConfirmation sends them with orderid to the server.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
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

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideFinished extends FragmentActivity implements OnMapReadyCallback {


    TextView totaldistance,minutes,pricee,fare,waitingcharges,gst,bf,cashamount,walletdeduction;

    SessionManager session;
    Marker startMarker,endMarker;
    /**
     * Pickup and drop coordinates, parsed in onCreate. onMapReady and getDirection read them,
     * which works because onMapReady runs later on the main thread, after onCreate has set them.
     */
    Double pklt,pkln,drlt,drln;
    private GoogleMap mMap;
    Button addmoney,addmoneywal,cancel;
    Dialog dialogWallet;
    /**
     * orderid comes from the server in generateOid, while instaorderid and paymentid are parsed
     * from the Instamojo success response. paymentConfirmation puts all three into its URL.
     */
    String orderid,instaorderid,paymentid;
    ProgressDialog pDialog;
    /**
     * amountt holds the amount typed in the wallet dialog. fname, phonmobile and maile are filled
     * from the server's customer object and passed on to Instamojo.
     */
    String amountt,fname,phonmobile,maile;
    ImageView paymentimage;
    RelativeLayout cashpayment,walletpay;
    String wallet,cash;
    TextView paymenttext,permint;
    /**
     * This handler is static, so every instance of the activity shares it. removeHandler only
     * removes posts of this instance's runnable.
     */
    public static Handler handler = new Handler();
    String dist,time,ridid;
    String distance,duration,basefr,basefare,perkm,permin,gstt;
    /**
     * drawPath adds one entry to each list for every leg of every route in the directions
     * response.
     */
    ArrayList<String> arrayDuration = new ArrayList<>();
    ArrayList<String> arraydistnace = new ArrayList<>();
    /**
     * Amount already paid, as read from the session. cost minus this value is the balance shown as
     * the cash amount.
     */
    double alreadypaid;
    double cost;
    EditText editAmount;
    /**
     * Delay in milliseconds before onCreate cancels the ride notification.
     */
    private static int NOTIFICATION_CANCEL_DELAY = 1500 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ride_finished);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ridefaremap);
        mapFragment.getMapAsync(this);

        session = new SessionManager(RideFinished.this);

        Log.d("checking", "Reched here");

        // Double.parseDouble throws if a session value is null or not numeric, and that would end
        // onCreate before any view is set up.
        pklt = Double.parseDouble(session.getBillPickLat());
        pkln = Double.parseDouble(session.getBillPickLon());
        drlt = Double.parseDouble(session.getBillDropLat());
        drln = Double.parseDouble(session.getBillDropLon());


        ridid = session.getBookid();


        // This local handler shadows the static field and is used only for the one delayed
        // notification cancel below.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                int notificationId = 6254;

                notificationManager.cancel(notificationId);
            }
        }, NOTIFICATION_CANCEL_DELAY);

        // Sends one status request now and posts runnable. runnable calls runHandler again, so the
        // poll repeats every five seconds until removeHandler is called.
        runHandler();

        alreadypaid = Double.parseDouble(session.getBillPaid());

        dist = session.getBillDistance();

        time = session.getBillTime();

        cost = Double.parseDouble(session.getBillCost());

        // gst and permin come from the launching intent, not from the session, so they are null if
        // the caller did not supply them.
        gstt = getIntent().getStringExtra("gst");

        permin =  getIntent().getStringExtra("permin");

        paymentimage = (ImageView)findViewById(R.id.paymentimage);

        paymenttext = (TextView)findViewById(R.id.paymenttext);

        // The match ignores case, so "cash" and "Wallet" also match. Any other mode leaves the
        // image and text that the layout defines.
        if (session.getBillPaymode().equalsIgnoreCase("CASH")){
            paymentimage.setImageResource(R.drawable.cash);
            paymenttext.setText("Cash");
        }else if (session.getBillPaymode().equalsIgnoreCase("WALLET")){
            paymentimage.setImageResource(R.drawable.wallet);
            paymenttext.setText("Wallet");
        }


        cashpayment = (RelativeLayout)findViewById(R.id.cashpayment);
        walletpay = (RelativeLayout)findViewById(R.id.walletpay);

        pricee = (TextView)findViewById(R.id.pricee);

        // cost is a double, so the text carries a decimal, e.g. 250 shows as "Rs 250.0".
        pricee.setText("Rs "+cost);

        totaldistance = (TextView)findViewById(R.id.distance);

        totaldistance.setText(dist+"Km");

        minutes = (TextView)findViewById(R.id.time);

        minutes.setText(time + " minutes");

        fare = (TextView)findViewById(R.id.fare);

        fare.setText("Rs "+cost);

        gst = (TextView)findViewById(R.id.gst);

        gst.setText("Rs "+gstt);

        bf = (TextView)findViewById(R.id.basefare1);

        bf.setText("Rs "+basefare);

        waitingcharges = (TextView)findViewById(R.id.waitingcharges);

        // Waiting charge is whole minutes times the per-minute rate, e.g. time "12" and permin "2"
        // show "Rs 24". Integer.parseInt throws if either value is null or has a decimal point.
        waitingcharges.setText("Rs "+ Integer.parseInt(time)*Integer.parseInt(permin));

        permint = (TextView)findViewById(R.id.permint);

        permint.setText("(Rs. "+permin+"/min)");
        
        addmoney = (Button)findViewById(R.id.addtowallet);
        
        cashamount = (TextView)findViewById(R.id.cashamount);
        
        // Balance still due, e.g. cost 250.0 with 100.0 already paid shows "Rs. 150.0".
        cashamount.setText("Rs. "+(cost-alreadypaid));
        
        // This is an exact double comparison, so the top-up button is hidden only when the balance
        // is exactly zero. A negative balance keeps it visible.
        if ((cost-alreadypaid)==0){
            addmoney.setVisibility(View.GONE);
        }else {
            addmoney.setVisibility(View.VISIBLE);
        }
        
        walletdeduction = (TextView)findViewById(R.id.walletdeduction);

        walletdeduction.setText("- Rs. "+alreadypaid);

        Button collectfare;


        collectfare = (Button)findViewById(R.id.collectfare);
        collectfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the session's ride status and order ID before opening the bill screen.
                // Later status polls build their URL from this order ID.
                session.setRideStatus("norides");

                Log.d("mmc",session.getDropAddress());
                session.setOrderID("noorder");

                Intent i = new Intent(getApplicationContext(),BillnRatings.class);
                i.putExtra("id",session.getBookid());
                i.putExtra("fromlt",session.getPickLat());
                i.putExtra("fromln",session.getPickLon());
                i.putExtra("tolt",session.getDropLat());
                i.putExtra("toln",session.getDropLon());
                i.putExtra("totaldistance",dist);
                i.putExtra("time",time);
                // cost is put as a double extra, so the receiving screen has to read it as a
                // double.
                i.putExtra("cost",cost);
                i.putExtra("paymentstatus","Completed");
                i.putExtra("customer_id","1");

                startActivity(i);

            }
        });

        // Second call to runHandler, which sends another request and posts runnable again. Both
        // chains use the same runnable object, so one removeCallbacks in removeHandler clears
        // every pending post of it.
        runHandler();

        addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. The editAmount, cancel and addmoneywal fields
                // are reassigned to its views, and generateOid and paymentConfirmation later read
                // editAmount and dialogWallet.
                dialogWallet = new Dialog(RideFinished.this);
                dialogWallet.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogWallet.setContentView(R.layout.vehiclewallet_layout);
                dialogWallet.setCancelable(true);
                dialogWallet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogWallet.setCanceledOnTouchOutside(true);

                editAmount = (EditText)dialogWallet.findViewById(R.id.amount);
                cancel = (Button)dialogWallet.findViewById(R.id.cancel);
                addmoneywal = (Button)dialogWallet.findViewById(R.id.addmoney);


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWallet.dismiss();
                    }
                });

                addmoneywal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty field maps to 0 so that parseDouble is never called on an empty
                        // string. Text that is not a number still throws here.
                        double  amount = editAmount.getText().length()==0 ? 0 : Double.parseDouble(editAmount.getText().toString());

                        // Empty input and amounts below 10 (e.g. 5) set an error on the field. An
                        // amount of 10 or more goes on to the server.
                        if (editAmount.getText().length()==0){
                            editAmount.setError("Enter Amount to Proceed");
                        }else if (amount<10){
                            editAmount.setError("Minimum Amount is Rs 10");
                        }else {

                            // The typed text is kept for callInstamojoPay, which runs only after
                            // the server answers. generateOid reads the field text again to build
                            // its URL.
                            amountt = editAmount.getText().toString();
                            generateOid();

                        }

                    }
                });

                dialogWallet.show();

            }
        });




    }

    /**
     * Sends a status request now and schedules the next call five seconds later through runnable.
     */
    public void runHandler(){
        OrderStatus();
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Cancels pending posts of runnable only. A request already in flight can still deliver its
     * response.
     */
    public void removeHandler(){
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll before the activity is torn down, so no more posts of runnable call back
        // into it.
        removeHandler();
        super.onDestroy();
    }

    Runnable runnable = new Runnable() {
        public void run() {
            runHandler();
        }
    };

    /**
     * Asks the server for the status of the session's current order. When the status is COMPLETE
     * it stops polling, opens BillnRatings without extras and finishes this activity. For other
     * statuses the poll simply keeps running.
     */
    public  void OrderStatus(){
        Log.d("jsdddj","Sam");

        String url = "https://crm.cabservice.example/api/oredrstatus/"+session.getOrderID();

        Log.d("jsdddj",url);


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("jsdddj", response.toString());

                        // The response is turned back into a string and parsed again. A missing
                        // "status" key throws, is caught and logged, and polling continues.
                        String res = response.toString();
                        String savedstatus ;
                        try {
                            Log.d("jsdddj",res);
                            JSONObject jsonObject= new JSONObject(res);
                            savedstatus = jsonObject.getString("status");
                            session.setRideStatus(savedstatus);
                            // Checks the value just stored in the session, ignoring case, so
                            // "complete" also ends the ride screen.
                            if (session.getRideStatus().equalsIgnoreCase("COMPLETE")){

                                removeHandler();

                                Intent i = new Intent(getApplicationContext(),BillnRatings.class);
                                startActivity(i);
                                finish();

                            }

                        } catch (Exception e) {
                            Log.d("jsdddj","Sam Error"+e.toString());

                        }



                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("jsdddj", "Error: " + error.getMessage());
                // Only timeouts and lost connections are shown to the user. Other errors are
                // logged and the next poll tries again.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The timeout is 50000 ms (50 s), far longer than the 5 s poll interval, so several status
        // requests can be outstanding at once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The URL doubles as the request tag in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Green marker for pickup, red for drop.
        startMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(pklt,pkln)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

        endMarker =  mMap.addMarker(new MarkerOptions().position(new LatLng(drlt,drln)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(startMarker.getPosition());
        builder.include(endMarker.getPosition());

        // The bounds cover both markers. If pickup and drop coincide, the bounds have zero size.
        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // e.g. a screen 1080 px wide gives 216 px of padding.
        int padding = (int) (width * 0.20); // offset from edges of the map, 20% of screen width

        // Passing explicit width and height lets this camera update work even before the map view
        // has been laid out.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

        mMap.animateCamera(cu);

        // Directions are requested only after mMap is set, because drawPath adds polylines to it.
        getDirection();


    }


    /**
     * Fetches driving directions between the pickup and drop points and hands the raw response
     * text to drawPath. Failures are only logged, and the map then keeps just the markers.
     */
    private void getDirection(){
        //Getting the URL
        String url = makeURL(pklt,pkln,drlt,drln);

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //Calling the method drawPath to draw the path
                drawPath(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Alex","Alex MAp ERror"+error);

            }
        });

        //Initializing request queue
        RequestQueue requestQueue = AppSingleton.getInstance(getApplicationContext()).getRequestQueue();

        //Adding request to the queue
        requestQueue.add(request);

    }

    /**
     * Builds the Directions API URL from the four coordinates, e.g. 12.97 becomes "12.97".
     * alternatives=true means the response may hold several routes.
     */
    public String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        String url = "https://maps.googleapis.com/maps/api/directions/json?" +
                "origin=" +
                Double.toString(sourcelat) +
                "," +
                Double.toString(sourcelog) +
                "&destination=" +
                Double.toString(destlat) +
                "," +
                Double.toString(destlog) +
                "&sensor=false&mode=driving&alternatives=true&key=YOUR_API_KEY";

        return url;
    }

    /**
     * Parses the directions response, records each leg's distance and duration, and draws the
     * first route's overview polyline as short segments.
     */
    public void drawPath(String result) {

        List<LatLng> list = new ArrayList<>();
        Log.d("Alex","REsult"+ result );
        try {
            //Tranform the string into a json object
            final JSONObject json = new JSONObject(result);
            JSONArray routeArray = json.getJSONArray("routes");
            // getJSONObject(0) throws JSONException when routes is empty. The catch below logs it,
            // and nothing is drawn.
            JSONObject routes = routeArray.getJSONObject(0);
            JSONArray legs = null;
            // The polyline inside this loop is always read from routes (index 0), so with three
            // alternative routes the same line is added three times.
            for (int i = 0; i < routeArray.length(); i++) {

                JSONObject route = (JSONObject) routeArray.get(i);
                legs = route.getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {

                    JSONObject leg = (JSONObject) legs.get(j);
                    JSONObject jsonObject1 = leg.getJSONObject("distance");
                    Log.d("AlexDistance",jsonObject1.getString("text"));

                    distance = jsonObject1.getString("text");

                    // Keeps the number before the first space, e.g. "12.3 km" becomes "12.3". With
                    // no space, indexOf returns -1 and substring throws
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    distance = distance.substring(0, distance.indexOf(" "));

                    arraydistnace.add(distance);

                    JSONObject jsonObject2 = leg.getJSONObject("duration");
                    duration = jsonObject2.getString("text");
                    // Strips everything except digits and dots, e.g. "25 mins" becomes "25", but
                    // "1 hour 5 mins" becomes "15".
                    duration = duration.replaceAll("[^\\d.]", "");

                    arrayDuration.add(duration);
                    Log.d("duration", duration);




                }

                // The polyline is always taken from the first route
                JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
                String encodedString = overviewPolylines.getString("points");
                list = decodePoly(encodedString);
                Log.d("Alex","Points"+list);


                // n decoded points give n-1 two-point polylines. An empty or single-point list
                // draws nothing.
                for (int z = 0; z < list.size()-1; z++) {
                    LatLng src = list.get(z);

                    LatLng dest = list.get(z + 1);

                    mMap.addPolyline(new PolylineOptions()
                            .add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude))
                            .width(5)
                            .color(getApplicationContext().getResources().getColor(R.color.colorPrimary)).geodesic(true));


                }


            }
        } catch (JSONException e) {
            // Malformed or missing JSON fields are only logged, leaving whatever was drawn so far.
            Log.d("Alex","JSON Error"+e);

        }


    }

    // Decodes a Google encoded polyline string into a list of points
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // lat and lng are running totals, because each encoded pair is an offset from the previous
        // point.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 is a 6-bit chunk. The low 5 bits are data, added 5 bits
                // higher each round, and a value of 32 or more means another chunk follows. A
                // truncated string makes charAt throw.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit carries the sign. e.g. result 4 gives +2, and result 3 gives ~1, which
            // is -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Coordinates are stored as integers scaled by 100000, e.g. a total of 3850000 becomes
            // 38.5.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(),"Collect Fare to End Ride",Toast.LENGTH_SHORT).show();
    }

    //region Instamojo
    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
        // Registers the payment receiver for the library's broadcast action, then starts payment
        // with the buyer details in a JSON object.
        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        try {
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyername);
            pay.put("send_sms", true);
            pay.put("send_email", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener has to exist before start is called, because start receives the listener
        // reference.
        initListener();
        instamojoPay.start(this, pay, listener);
    }

    InstapayListener listener;

    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                Log.d("jhnbcnfhr, success",response);
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();

                // The response is read as colon-separated key=value pairs, e.g.
                // "orderId=A:paymentId=B" sets instaorderid to A and paymentid to B. A matching
                // key with no "=" would throw on strPair[1].
                String[] strArr = response.split(":");


                for (int i = 0; i < strArr.length; i++) {
                    String[] strPair = strArr[i].split("=");
                    if (strPair[0].equalsIgnoreCase("paymentId")) {
                        paymentid = strPair[1];
                        Log.d("jsnskk",paymentid);
                    }
                    if (strPair[0].equalsIgnoreCase("orderId")) {
                        instaorderid = strPair[1];
                        Log.d("jsnskk-order",instaorderid);
                    }
                }



                // Runs even if a key was not found, in which case the URL carries the previous
                // value or "null".
                paymentConfirmation();


            }

            @Override
            public void onFailure(int code, String reason) {
                // On failure the wallet is not credited and no server call is made.
                Log.d("jhnbcnfhr, failed",reason);
                Toast.makeText(getApplicationContext(), "Failed: " + reason, Toast.LENGTH_LONG).show();
            }
        };
    }



    //endregion

    public  void generateOid(){

        // Builds the request URL from the user ID and the raw typed amount, which the earlier
        // checks require to be at least 10.
        String url = "https://crm.cabservice.example/api/inittrans/"+session.getUserID()+"/"+editAmount.getText().toString();

        Log.d("Alex",url);
        // The progress dialog field is shared with paymentConfirmation, which replaces it with its
        // own dialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Processing your order, Please wait...");
        pDialog.show();


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Alex", response.toString());
                        String res = response.toString();


                        // Dismissed before parsing, so the dialog closes even when the body lacks
                        // the expected keys.
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            JSONObject customer = jsonObj.getJSONObject("customer");
                            String customerid = customer.getString("id");
                            fname = customer.getString("full_name");
                            maile = customer.getString("email");
                            phonmobile = customer.getString("mobile");
                            Log.d("khncnhd",maile);

                            JSONObject transaction = jsonObj.getJSONObject("transaction");
                            String amount = transaction.getString("amt");
                            // The server's transaction id is kept for paymentConfirmation.
                            orderid = transaction.getString("id");
                            Log.d("khncnhd",orderid);


                            // Passes the typed amount, not the server's amt, as the payment
                            // amount.
                            callInstamojoPay(maile,phonmobile,amountt,"Wallet Recharge",fname);



                        } catch (Exception e){
                            Log.d("Alex","alex Error"+e.toString());
                            pDialog.dismiss();
                        }



                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Alex", "Error: " + error.getMessage());
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }

    public  void paymentConfirmation(){

        // Sends the Instamojo order and payment IDs, the server order ID from generateOid and the
        // user ID, so generateOid and a successful payment must both have run first.
        String url = "https://crm.cabservice.example/api/walletrecharge/"+instaorderid+"/"+paymentid+"/"+orderid+"/"+session.getUserID();

        Log.d("Alex",url);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Confirming Payment, Please wait...");
        pDialog.show();


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Alex", response.toString());
                        String res = response.toString();


                        pDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            String status = jsonObj.getString("status");
                            String msg = jsonObj.getString("msg");

                            // Success depends only on msg matching this exact text, ignoring case.
                            // status is read but does not affect the outcome.
                            if (msg.equalsIgnoreCase("Customer's wallet recharged successfully .")){

                                Toast.makeText(RideFinished.this, "Successfully added to wallet", Toast.LENGTH_SHORT).show();
                                editAmount.setText("");
                                // hide keeps the dialog object, but the next top-up tap builds a
                                // new one anyway.
                                dialogWallet.hide();

                            }else {
                                Toast.makeText(RideFinished.this, "Payment Failure", Toast.LENGTH_SHORT).show();
                            }



                        } catch (Exception e){
                            Log.d("Alex","alex Error"+e.toString());
                            pDialog.dismiss();
                        }



                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Alex", "Error: " + error.getMessage());
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Same 50 s timeout and default retries as the other server calls.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }

}
