/*
 * Collects a new customer's name, phone number and optional referral code, asks the backend to
 * send an OTP to that phone, and on success opens RegisterOTP with the collected values. The click
 * listener validates the input and copies it into the nm, ph and rf fields. signUn reads those
 * fields for the request URL and again, in the response callback, for the extras it passes on. The
 * fields must therefore be set before signUn runs.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class Register extends AppCompatActivity
{
    EditText name, email, phone, referal;
    SessionManager session;
    ProgressDialog pDialog;
    Button btn_signup;
    String nm, ph, em, rf;
    String emailpattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    String phn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        session = new SessionManager(Register.this);

        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (EditText) findViewById(R.id.et_name);
        email = (EditText) findViewById(R.id.et_email);
        phone = (EditText) findViewById(R.id.et_phone);
        referal = (EditText) findViewById(R.id.et_referal);

        Intent intent = getIntent();
        // The phone number comes from the "phone" extra of the starting Intent and is prefilled
        // but remains editable.
        phn = intent.getStringExtra("phone");

        phone.setText(phn);

        btn_signup = (Button) findViewById(R.id.btn_signup);

        btn_signup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks run in order and only the first failure is flagged: an empty name, then a
                // phone whose length is not exactly 10 characters. Length is the only phone check,
                // so "98765 4321" passes.
                if (name.getText().length() == 0) {
                    name.setError("enter name");
                }
                else if (phone.getText().length() != 10) {
                    phone.setError("invalid phone number");
                } else {
                    nm = name.getText().toString();
                    ph = phone.getText().toString();
                    // Email is always passed on as empty, and an empty referral field likewise
                    // becomes "".
                    em = "";
                    if (referal.getText().length() == 0) {
                        rf = "";
                    } else {
                        rf = referal.getText().toString();
                    }
                    signUn();
                }
            }
        });
    }


    public void signUn() {
        Log.d("Sonu", "Signin");

        // The phone number is the only value sent in the URL; the name and referral code go only
        // to RegisterOTP.
        String url = "https://crm.backend-host.example/api/customerregistration/" + ph;

        Log.d("Sonu", url);
        // A space in the phone, as in "98765 4321", becomes "%20", giving
        // ".../customerregistration/98765%204321".
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Verifying Number");
        pDialog.setMessage("Please wait...");
        pDialog.show();


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Sonu", response.toString());
                        String v = response.toString();
                        Log.d("Sonu", v);
                        pDialog.dismiss();
                        try {
                            JSONObject jobj = new JSONObject(v);

                            // Success is decided only by this message text, compared
                            // case-insensitively with "OTP sent to the mobile". A missing "msg" or
                            // "status" key throws into the catch block, which logs it without
                            // telling the user.
                            String msg = jobj.getString("msg");
                            jobj.getString("status");

                            if (msg.equalsIgnoreCase("OTP sent to the mobile")) {

                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                                // The extras carry the values copied when sign up was tapped, so
                                // edits made after that tap do not reach the next screen.
                                Intent intent = new Intent(getApplicationContext(), RegisterOTP.class);
                                intent.putExtra("name", nm);
                                intent.putExtra("email", "");
                                intent.putExtra("phone", ph);
                                intent.putExtra("refer", rf);
                                startActivity(intent);

                            } else {
                                Toast.makeText(getApplicationContext(), "Try Again", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            pDialog.dismiss();
                            Log.d("RanjeetProfile", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Ranjeet", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Only timeouts and lost connections show a toast; any other failure is only
                // logged.
                if (error instanceof TimeoutError
                        || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sets an initial timeout of 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);


    }
}
