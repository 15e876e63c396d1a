/*
 * Runs a two-step phone login: the user enters a 10-character number, the server checks it, then
 * the user enters a 4-character OTP, typed or filled in from an SMS, which the server verifies.
 * The customer id from that reply is used to fetch the profile, which is saved through
 * SessionManager before DashBoard starts. Three panels stand for the steps, and the click handlers
 * and the logIn response each show one and hide the other two. Each network step builds a GET URL,
 * shows a ProgressDialog and queues a Volley JsonObjectRequest on AppSingleton, and the next step
 * starts only from the previous step's success listener. phnum must be set by the number button
 * before logInwithOTP runs, and id must be set by logInwithOTP before getProfiledetails runs.
 */
package com.gartaza.mbjexpresscustomer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Static so that any Login instance, including one made with new by IncomingSms, writes into
     * the view last bound by onCreate; it stays null until a Login screen has been created.
     */
    static EditText password;
    RelativeLayout log, pas;
    FloatingActionButton checknum, checkpass;
    EditText number;
    TextView phone;
    ImageView back, back1;
    LinearLayout blank;
    ProgressDialog pDialog;
    /**
     * phnum is set only by the number button and is later used in the OTP URL and the Register
     * extra; id holds the "api" value of the OTP reply and becomes the path of the profile
     * request.
     */
    String phnum, id, smsCode;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    /**
     * Created in onCreate; the profile setters write to it only after a whole profile reply has
     * been parsed.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new SessionManager(this);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The permission request is asynchronous, so view setup continues while the system dialog
        // waits for an answer.
        checkAndRequestPermissions();

        blank = (LinearLayout) findViewById(R.id.blanklayout);
        log = (RelativeLayout) findViewById(R.id.login_lay);
        pas = (RelativeLayout) findViewById(R.id.pas);
        password = (EditText) findViewById(R.id.pass);

        number = (EditText) findViewById(R.id.phonenum);
        phone = (TextView) findViewById(R.id.phone);
        // Tapping the phone text opens the number-entry panel.
        phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                blank.setVisibility(View.GONE);
                pas.setVisibility(View.GONE);
                log.setVisibility(View.VISIBLE);

            }
        });

        // back returns from the number panel to the blank panel, and back1 returns from the OTP
        // panel to the number panel.
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.setVisibility(View.GONE);
                pas.setVisibility(View.GONE);
                blank.setVisibility(View.VISIBLE);

            }
        });
        back1 = (ImageView) findViewById(R.id.back1);
        back1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                blank.setVisibility(View.GONE);
                pas.setVisibility(View.GONE);
                log.setVisibility(View.VISIBLE);

            }
        });
        checknum = (FloatingActionButton) findViewById(R.id.checknumber);
        checknum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 10 characters pass; a space among them is
                // later turned into %20 in the URL.
                if (number.getText().length() == 10) {
                    phnum = number.getText().toString();
                    logIn();
                } else {
                    number.setError("Invalid Number");
                }
            }
        });
        checkpass = (FloatingActionButton) findViewById(R.id.checkpass);
        checkpass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the length is checked, whether the text was typed or put there by
                // recivedSms.
                if (password.getText().length() == 4) {
                    logInwithOTP();
                } else {
                    password.setError("OTP Must be 4 digits");
                }


            }
        });
    }

    // Strips the fixed text around the OTP and puts the code into the password field
    public void recivedSms(String message) {
        try {

            Log.d("dcfg", "OTP message received");
            smsCode = message;

            // Example: "Your OTP for login is 1234 Don't share with anyone" becomes "1234" after
            // both replacements; a message without these phrases lands in the field unchanged.
            if (smsCode.contains("Your OTP for login is ")) {
                smsCode = smsCode.replace("Your OTP for login is ", "");

            }
            if (smsCode.contains(" Don't share with anyone")) {
                smsCode = smsCode.replace(" Don't share with anyone", "");

            }
            // If no Login screen has bound password yet, this throws and the exception is logged
            // below instead of reaching the receiver.
            password.setText(smsCode);
        } catch (Exception e) {
            Log.d("dcfg", String.valueOf(e));
        }

    }

    /**
     * Sends the same number request as logIn, reading the number field directly, but on success it
     * only shows a toast and leaves the panels as they are; an unregistered number still opens
     * Register with phnum.
     */
    public void ResendOT() {
        String signin_api1;
        Log.d("Alex", "Signin");
        String signin_api = "https://crm.courier-app.example/api/customerlogin/" + number.getText().toString();

        Log.d("Alex", signin_api);
        signin_api1 = signin_api;
        // Only spaces are escaped; every other character goes into the URL as it was entered.
        if (signin_api1.contains(" ")) {
            signin_api1 = signin_api1.replace(" ", "%20");
        }

        // A new dialog replaces the field on each call, so a response dismisses whichever dialog
        // was created last.
        pDialog = new ProgressDialog(Login.this);
        pDialog.setTitle("Verifying Number");
        pDialog.setMessage("Please wait...");
        pDialog.show();



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                signin_api1, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Alex", response.toString());
                        String details = response.toString();
                        Log.d("Alex", details);
                        // Dismissed before parsing, so the dialog closes whether or not the JSON
                        // below is valid.
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(details);
                            String msg = jsonObj.getString("msg");
                            // Both msg and status must be present; if either is missing, getString
                            // throws and neither branch runs.
                            String status = jsonObj.getString("status");

                            // This exact server text, compared ignoring case, is the only sign of
                            // an unregistered number; any other msg is treated as OTP sent.
                            if (msg.equalsIgnoreCase("Mobile number not registered")) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), Register.class);
                                intent.putExtra("phone", phnum);
                                startActivity(intent);
                            } else {
                                Toast.makeText(Login.this, "OTP sent to your registered phone number", Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            pDialog.dismiss();
                            Log.d("SamProfile", e.toString());
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Sam", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request gets a 50000 ms timeout with Volley's default retry count and backoff, and
        // is queued with its URL as the tag.
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(jsonObjReq, signin_api1);


    }
    /**
     * Called once phnum is set: asks the server whether the number is registered and, if it is,
     * moves from the number panel to the OTP panel.
     */
    public void logIn() {
        String signin_api1;
        Log.d("Alex", "Signin");
        String signin_api = "https://crm.courier-app.example/api/customerlogin/" + number.getText().toString();

        Log.d("Alex", signin_api);
        signin_api1 = signin_api;
        if (signin_api1.contains(" ")) {
            signin_api1 = signin_api1.replace(" ", "%20");
        }

        pDialog = new ProgressDialog(Login.this);
        pDialog.setTitle("Verifying Number");
        pDialog.setMessage("Please wait...");
        pDialog.show();



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                signin_api1, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Alex", response.toString());
                        String details = response.toString();
                        Log.d("Alex", details);
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(details);
                            String msg = jsonObj.getString("msg");
                            String status = jsonObj.getString("status");

                            // An unregistered number goes to Register with phnum as the "phone"
                            // extra; any other msg is taken to mean the OTP was sent, and the OTP
                            // panel is shown.
                            if (msg.equalsIgnoreCase("Mobile number not registered")) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), Register.class);
                                intent.putExtra("phone", phnum);
                                startActivity(intent);
                            } else {
                                log.setVisibility(View.GONE);
                                blank.setVisibility(View.GONE);
                                pas.setVisibility(View.VISIBLE);
                            }


                        } catch (Exception e) {
                            // Reached when msg or status is missing from the reply; the dialog has
                            // already been dismissed above.
                            pDialog.dismiss();
                            Log.d("SamProfile", e.toString());
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Sam", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        // Only timeouts and missing connections get a toast; other errors, such as
                        // server error codes, are only logged.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(jsonObjReq, signin_api1);


    }

    /**
     * Sends phnum and the entered OTP as the last two path segments, for example OTP 1234 gives
     * ".../<phnum>/1234". On success the "api" value becomes id and the profile fetch starts.
     */
    public void logInwithOTP() {
        String signin_api1;
        Log.d("Alex", "Signin");
        // phnum is set only by the number button's handler, so this step depends on that one
        // having run.
        String signin_api = "https://crm.courier-app.example/api/customerloginwithotp/" + phnum + "/" + password.getText().toString();

        Log.d("Alex", "customerloginwithotp request");
        signin_api1 = signin_api;
        if (signin_api1.contains(" ")) {
            signin_api1 = signin_api1.replace(" ", "%20");
        }

        pDialog = new ProgressDialog(Login.this);
        pDialog.setTitle("Verifying Number");
        pDialog.setMessage("Please wait...");
        pDialog.show();



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                signin_api1, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Alex", response.toString());
                        String details = response.toString();
                        Log.d("Alex", details);
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(details);
                            String msg = jsonObj.getString("msg");
                            // id is read before msg is checked, so a reply without an "api" key
                            // throws into the catch and neither the toast nor the profile fetch
                            // happens, even for a wrong OTP.
                            id = jsonObj.getString("api");

                            // Any msg other than this exact text, compared ignoring case, counts
                            // as a successful login.
                            if (msg.equalsIgnoreCase("Incorrect\\/Expired Otp")) {
                                Toast.makeText(Login.this, "Invalid or Expired OTP", Toast.LENGTH_SHORT).show();

                            } else {
                                getProfiledetails();
                            }

                        } catch (Exception e) {
                            pDialog.dismiss();
                            Log.d("SamProfile", e.toString());
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Sam", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(jsonObjReq, signin_api1);


    }

    /**
     * Has the public void (View) shape that a layout onClick attribute requires, and only
     * delegates to ResendOT.
     */
    public void ResendOtp(View v) {
        ResendOT();
    }

    /**
     * Needs id from logInwithOTP; fetches the customer record, stores it in the session and opens
     * DashBoard.
     */
    public void getProfiledetails() {
        String signin_api1;

        Log.d("Alex", "Signin");
        String signin_api = "https://crm.courier-app.example/api/customerdetails/" + id;


        Log.d("Alex", signin_api);
        signin_api1 = signin_api;
        if (signin_api1.contains(" ")) {
            signin_api1 = signin_api1.replace(" ", "%20");
        }

        pDialog = new ProgressDialog(Login.this);
        pDialog.setTitle("Fetching Profile Details");
        pDialog.setMessage("Please wait...");
        pDialog.show();



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                signin_api1, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Alex", response.toString());
                        String details = response.toString();
                        Log.d("Alex", details);
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(details);
                            // Every key below must exist: a missing one throws before any session
                            // setter runs, so no part of the profile is saved and DashBoard is not
                            // opened.
                            String uid = jsonObj.getString("id");
                            String refercode = jsonObj.getString("refercode");
                            String fname = jsonObj.getString("full_name");
                            String sex = jsonObj.getString("gender");
                            String emailid = jsonObj.getString("email");
                            String phone = jsonObj.getString("mobile");
                            String shipaddr1 = jsonObj.getString("address");
                            String imgurl = jsonObj.getString("picture");
                            // created first holds "referbycode" and is then replaced by
                            // "created_at", so only created_at is saved, yet "referbycode" must
                            // still be present.
                            String created = jsonObj.getString("referbycode");
                            created = jsonObj.getString("created_at");
                            String updated = jsonObj.getString("updated_at");
                            Log.d("vcn1", refercode);
                            session.setReferCode(refercode);
                            Log.d("vcn2", session.getReferCode());

                            // The login flag is set in the same pass as the profile fields, so it
                            // is stored only after a complete profile parse.
                            session.setLogin();
                            session.setUserID(uid);
                            session.setUserName(fname);
                            session.setGender(sex);


                            session.setEmail(emailid);
                            session.setPhone(phone);
                            session.setAddress(shipaddr1);
                            session.setImgUrl(imgurl);
                            session.setCreated(created);

                            // finish is not called, so Login stays on the back stack under
                            // DashBoard.
                            Intent myIntent = new Intent(getApplicationContext(), DashBoard.class);
                            startActivity(myIntent);

                        } catch (Exception e) {
                            pDialog.dismiss();
                            Log.d("SamProfile", e.toString());
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Sam", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(jsonObjReq, signin_api1);

    }

    // Requests the SMS and contacts permissions that are not granted yet
    private boolean checkAndRequestPermissions() {
        // Manifest here resolves to android.Manifest through the explicit import, which shadows
        // this package's own Manifest class that holds only C2D_MESSAGE.
        int permissionSendMessage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);
        int receiveSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int cont = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);

        // Only ungranted permissions are added, in the order RECEIVE_SMS, READ_SMS, READ_CONTACTS,
        // SEND_SMS.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (cont != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionSendMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        // Returns false as soon as a request is issued, because the user's answer arrives later;
        // true means all four permissions were already granted.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.
                    toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
