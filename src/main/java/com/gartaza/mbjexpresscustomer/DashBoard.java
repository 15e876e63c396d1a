/*
 * Runs the main customer screen: a navigation drawer whose header shows the user's name and wallet
 * balance, plus a content area loaded with the home fragment. On creation it sets the booking mode
 * to general and sends two Volley GET requests built from the session user ID, one for the wallet
 * balance and one for the profile. Their callbacks write to the header views and to the session
 * store. Drawer items open other screens, switch the session booking type between general and
 * rental, log out, or fetch the user's orders and open a support screen for the first one. The
 * session manager is the state that the requests and menu actions share.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoard  extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Double-back-to-exit flag, true only during the 3 second window after a first back press made
     * while the drawer is closed.
     */
    private Boolean exit = false;

    /**
     * Created in onCreate; every request URL and several menu actions read the user ID or booking
     * type from it, so no other method here may run before onCreate.
     */
    SessionManager session;
    /**
     * Filled by getJobs from the orders response and cleared before each fill, so repeated fetches
     * do not pile up entries.
     */
    ArrayList<JobGetSet> arrayJob = new ArrayList<JobGetSet>();
    /**
     * Replaced on every getJobs call; the callbacks dismiss whichever dialog the field holds when
     * they run.
     */
    ProgressDialog pDialog;

    public static boolean isAppRunning;
    /**
     * Filled later by getWalletDetails and getDetails, once their responses arrive.
     */
    TextView waltbalnc,name;
    ImageView bg1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        // Declared final so the anonymous click listener below can reference it.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView toggle = (ImageView) findViewById(R.id.menu);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // Must be created before the header name is read and before the requests below, whose URLs
        // append the session user ID.
        session = new SessionManager(DashBoard.this);
        // Every new dashboard starts in general booking mode, so a rental switch made from the
        // drawer lasts only until this activity is created again.
        session.setBookingType("general");

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);


        // The header is child 0 of the navigation view; the wallet and name views live there, not
        // in the activity layout.
        View hView =  navigationView.getHeaderView(0);
        waltbalnc = (TextView) hView.findViewById(R.id.waltbalnc);
        name = (TextView) hView.findViewById(R.id.pfnm);
        // Shows the cached name at once; getDetails replaces it later if the server returns a
        // non-empty name.
        name.setText(session.getUserName());
        bg1 = (ImageView)hView.findViewById(R.id.bg1);


        navigationView.setNavigationItemSelectedListener(this);

        // Loads the home fragment at startup, the same fragment chosen when the first drawer item
        // is picked.
        displaySelectedScreen(R.id.nav_camera);

        // Both requests are queued without waiting for each other; their responses may arrive in
        // either order, and each one updates only its own header view.
        getWalletDetails();
        getDetails();

        // The push token is not written to the log; only whether one is available.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("kso", token != null ? "FCM token available" : "FCM token not available yet");
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; the exit logic below applies only when the
        // drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exit) {
                // Sends the user to the launcher instead of finishing, so this activity and its
                // task stay alive in the background.
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);

            } else {
                Toast.makeText(this, "Press Back again to Exit.",
                        Toast.LENGTH_SHORT).show();
                exit = true;
                // Example: a press at 0 ms arms the flag and a second press at 2000 ms goes home,
                // while a second press at 3500 ms, after the reset at 3000 ms, only shows the
                // toast again and rearms the flag.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3 * 1000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dash_board, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item with no further action; any other item falls through to
            // the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Runs for every item, but only the first item maps to a fragment, so other items leave
        // the current content in place.
        displaySelectedScreen(id);

        if (id == R.id.nav_camera) {

            // Besides reloading the home fragment above, the first item also opens the profile
            // screen on top.
            startActivity(new Intent(getApplicationContext(), Profile.class));
        } else if (id == R.id.nav_gallery) {

            startActivity(new Intent(getApplicationContext(), RideHistoy.class));

        } else if (id == R.id.nav_slideshow) {

        } else if (id == R.id.nav_manage) {

            // The orders fetch is asynchronous, so the drawer closes below before any support
            // screen can open.
            getJobs();

        } else if(id == R.id.nav_noti){

            startActivity(new Intent(getApplicationContext(), NotificationList.class));

        }else if(id == R.id.nav_rental){

            // Switches between the two modes; a stored value that is neither general nor rental is
            // left unchanged and no toast appears.
            if(session.getBookingType().equalsIgnoreCase("general")){
                session.setBookingType("rental");
                Toast.makeText(DashBoard.this,"Rental booking is turned ON",Toast.LENGTH_SHORT).show();
            }else if(session.getBookingType().equalsIgnoreCase("rental")){
                session.setBookingType("general");
                Toast.makeText(DashBoard.this,"Rental booking is turned OFF",Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_share) {
            startActivity(new Intent(getApplicationContext(), ReferNEarn.class));

        } else if (id == R.id.nav_logout) {
            // Ends the session first, then closes this screen so that back navigation cannot
            // return to it.
            session.logoutUser();
            finish();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the picked item as selected in the drawer.
        return true;
    }


    /**
     * Fetches the user's orders behind a progress dialog and, on success, opens the support screen
     * for the first order in the array. A missing field in any order throws and jumps to the
     * catch, which shows a toast, so no screen opens unless every order parses.
     */
    public void getJobs() {
        String url = "https://crm.dispatch.example/api/fatchorders/" + session.getUserID();
        Log.d("Kiran", url);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading List, Please wait...");
        pDialog.show();


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Kiran", response.toString());
                String val = response.toString();

                // Dismissed before parsing so the dialog closes whatever the parse outcome; the
                // catch dismisses it a second time.
                pDialog.dismiss();

                try {


                    JSONObject myobj = new JSONObject(val);
                    String stat = myobj.getString("status");

                    // A status other than success, compared ignoring case, leads to nothing
                    // further: no toast and no screen.
                    if (stat.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = myobj.getJSONArray("order");
                        arrayJob.clear();
                        // Every order must carry all the fields below; getString throws on a
                        // missing key, which aborts the whole loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String id = jsonObject.getString("id");
                            String passenger_id = jsonObject.getString("passenger_id");
                            String driver_id = jsonObject.getString("driver_id");
                            String date_time = jsonObject.getString("date_time");
                            String endtime = jsonObject.getString("endtime");
                            String time_pick = jsonObject.getString("time_pick");
                            String from_location = jsonObject.getString("from_location");
                            String to_location = jsonObject.getString("to_location");
                            String fromlatitude = jsonObject.getString("fromlatitude");
                            String fromlongitude = jsonObject.getString("fromlongitude");
                            String tolongitude = jsonObject.getString("tolongitude");
                            String tollatitude = jsonObject.getString("tollatitude");
                            String car_typeid = jsonObject.getString("car_typeid");
                            String cost = jsonObject.getString("cost");
                            String distance = jsonObject.getString("distance");
                            String status = jsonObject.getString("status");
                            String driver_rating = jsonObject.getString("driver_rating");
                            String driver_feedback = jsonObject.getString("driver_feedback");

                            String customer_rating = jsonObject.getString("customer_rating");
                            String customer_feedback = jsonObject.getString("customer_feedback");
                            String coupon_code = jsonObject.getString("coupon_code");
                            String created_at = jsonObject.getString("created_at");
                            String updated_at = jsonObject.getString("updated_at");
                            String Drivername = jsonObject.getString("drivername");
                            String driverimage = jsonObject.getString("driverimage");
                            String vehiclename = jsonObject.getString("vehiclename");

                            JobGetSet job = new JobGetSet(id, passenger_id, driver_id, date_time, endtime, time_pick,
                                    from_location, to_location, fromlatitude, fromlongitude,
                                    tolongitude, tollatitude, car_typeid, cost, distance, status,
                                    driver_rating, driver_feedback, customer_rating,
                                    customer_feedback, coupon_code, created_at, updated_at,
                                    Drivername, driverimage, vehiclename);
                            arrayJob.add(job);

                        }

                        // An empty list throws here and ends in the "No Rides Yet" toast below.
                        JobGetSet job = arrayJob.get(0);

                        Log.d("ArrayValue", job.getTimeofpick());

                        // Only the first order's fields travel, as string extras under these keys,
                        // so a receiver must read them by the same names.
                        Intent i = new Intent(getApplicationContext(), Support.class);
                        i.putExtra("bookid", job.getRideid());
                        i.putExtra("tolat", job.getTolat());
                        i.putExtra("tolong", job.getTolong());
                        i.putExtra("tolocation", job.getDropaddress());
                        i.putExtra("fromlat", job.getFromlat());
                        i.putExtra("fromlong", job.getFromlong());
                        i.putExtra("fromlocation", job.getPickaddress());
                        i.putExtra("distance", job.getDistance());
                        i.putExtra("date", job.getDatetime());
                        i.putExtra("status", job.getStatus());
                        i.putExtra("cost", job.getCost());
                        startActivity(i);


                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing key, lands here and is reported to
                    // the user as having no rides.
                    Log.d("Kiran", "kiran Error" + e.toString());

                    Toast.makeText(DashBoard.this,"No Rides Yet",Toast.LENGTH_SHORT).show();
                    pDialog.dismiss();



                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Kiran", "Error: " + error.getMessage());
                pDialog.dismiss();

                // Other error kinds, such as server error responses, are only logged; the user
                // sees nothing but the dialog closing.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "Please check Internet Connection", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // A 50000 ms initial timeout with Volley's default retry count and backoff multiplier; all
        // three requests use this same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }

    /**
     * Maps a drawer item ID to a fragment and swaps it into the main container; an ID with no case
     * leaves the fragment null and the screen untouched.
     */
    private void displaySelectedScreen(int itemId) {

        Fragment fragment = null;

        switch (itemId) {
            case R.id.nav_camera:
                fragment = new HomeFragment();
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main, fragment);
            // The commit is scheduled rather than applied at once; the fragment attaches on a
            // later pass of the main thread.
            fragmentTransaction.commit();
        }

    }


    /**
     * Loads the customer profile, copies it into the session, then refreshes the header name.
     */
    public void getDetails() {
        String url = "https://crm.dispatch.example/api/customerdetails/" + session.getUserID();
        Log.d("Kiran", url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Kiran", response.toString());
                String val = response.toString();


                try {
                    JSONObject jobj = new JSONObject(val);
                    // All nine keys are read before any session write, so a response missing one
                    // throws first and the session keeps its old values.
                    String id = jobj.getString("id");
                    String fullname = jobj.getString("full_name");
                    String gender = jobj.getString("gender");
                    String email = jobj.getString("email");
                    String mobile = jobj.getString("mobile");
                    String address = jobj.getString("address");
                    String image = jobj.getString("picture");
                    String created_at = jobj.getString("created_at");
                    String updated_at = jobj.getString("updated_at");


                    session.setUserName(fullname);
                    // The full name is stored as both the user name and the first name; nothing
                    // here splits it.
                    session.setFirstName(fullname);
                    session.setEmail(email);
                    session.setPhone(mobile);
                    session.setAddress(address);
                    session.setImgUrl(image);

                    // An empty name still replaces the stored values above but does not blank the
                    // header text.
                    if(fullname.length()!=0){
                        name.setText(fullname);

                    }


                } catch (Exception e) {
                    Log.d("Kiran", "kiran Error" + e.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Kiran", "Error: " + error.getMessage());

                // Timeouts and lost connections show a toast; other failures are only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "Please check Internet Connection", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }

    /**
     * Reads the wallet balance and shows it in the drawer header.
     */
    public void getWalletDetails() {
        String url = "https://crm.dispatch.example/api/walletdeatils/" + session.getUserID();
        Log.d("Kiran", url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Kiran", response.toString());
                String val = response.toString();

                try {
                    JSONObject myObj = new JSONObject(val);
                    String walletba = myObj.getString("walletbal");

                    // The details array, and every field of each entry, must be present; a missing
                    // key throws, and the balance label keeps its previous text even though the
                    // balance itself was already read.
                    JSONArray jsonArray = myObj.getJSONArray("walletdetails");

                    for(int i = 0; i< jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String id = obj.getString("id");
                        String customerid = obj.getString("customer_id");
                        String credit = obj.getString("credit");
                        String debit = obj.getString("debit");

                        String created = obj.getString("created_at");
                        String updated = obj.getString("updated_at");

                    }
                    // Example: a walletbal of 250 becomes the label "Wallet Balance : " followed
                    // by the currency character, a space and 250.
                    waltbalnc.setText("Wallet Balance : "+'\u20B9'+" "+ walletba);


                } catch (Exception e) {
                    Log.d("Kiran", "kiran Error" + e.toString());

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Kiran", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "Please check Internet Connection", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // The same 50000 ms timeout policy as the other two requests.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }
}
