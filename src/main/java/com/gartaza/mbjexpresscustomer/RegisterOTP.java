/*
 * Registers a customer by one-time password: the name, email, phone and refer values arrive as
 * Intent extras, and the OTP is typed in or filled from an SMS text by recivedSms. Tapping the
 * button runs Registeruser, which posts all five values as JSON on a background thread and reads
 * the reply on the UI thread. On a "Registration Successful" reply, the "api" value is stored in
 * id, and getProfiledetails then fetches the customer record with Volley, saves it in
 * SessionManager and opens DashBoard. Fields carry state between these steps, so id must be set
 * before the profile request builds its URL.
 */
package com.gartaza.mbjexpresscustomer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterOTP extends AppCompatActivity {

    ImageView back;
    EditText otp;
    FloatingActionButton checkpass;
    TextView resend;
    /**
     * nm, em, ph and rf come from the launching Intent; ot is copied from the OTP field on each
     * tap; value holds the raw reply body; id is written by onPostExecute and read by
     * getProfiledetails.
     */
    String id,em,nm,ph,ot,value,smsCode,rf;
    ProgressDialog pDialog,sampleDialog;
    SessionManager session;
    /**
     * Request code passed with the permission request so the result callback can tell which
     * request it answers.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_otp);
        session = new SessionManager(this);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Asks for any missing SMS and contacts permissions each time the activity is created.
        checkAndRequestPermissions();

        back =(ImageView)findViewById(R.id.back1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterOTP.this.onBackPressed();
            }
        });

        nm = getIntent().getStringExtra("name");
        em = getIntent().getStringExtra("email");
        ph = getIntent().getStringExtra("phone");
        rf = getIntent().getStringExtra("refer");
        Log.d("nmjkh",rf);
        otp = (EditText)findViewById(R.id.otp);

        resend = (TextView)findViewById(R.id.registerresend);

        checkpass=(FloatingActionButton)findViewById(R.id.checkotp);
        checkpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected; any other text, spaces included, is sent
                // unchanged as the OTP.
                if (otp.getText().length() == 0) {

                    otp.setError("enter otp");

                }
                else {

                    ot = otp.getText().toString();

                    // An AsyncTask instance can execute only once, so each tap builds a new task.
                    new RegisterOTP.Registeruser().execute();

                }


            }
        });
    }



    /**
     * Strips the fixed prefix and suffix phrases from the message and puts what remains in the OTP
     * field. For example, "Your OTP for login is 4821 Don't share with anyone" becomes "4821". If
     * neither phrase occurs, the whole message is used, and a null message throws inside the try
     * and is only logged.
     */
    public void recivedSms(String message)
    {
        try
        {

            smsCode = message;

            if (smsCode.contains("Your OTP for login is ")) {
                smsCode = smsCode.replace("Your OTP for login is ", "");

            }
            if (smsCode.contains(" Don't share with anyone")) {
                smsCode = smsCode.replace(" Don't share with anyone", "");
            }

            otp.setText(smsCode);


        } catch (Exception e)
        {
            Log.d("dcfg", String.valueOf(e));
        }
    }


    /**
     * Needs id set from the registration reply; if id is null, the URL ends in "null".
     */
    public void getProfiledetails() {
        Log.d("ProfileFetch","Signin");
        String url = "https://crm.courier.example/api/customerdetails/"+id;
        Log.d("ProfileFetch",url);
        // Only spaces are percent-encoded; other characters in id are left as they are.
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Fetching Profile Details");
        pDialog.setMessage("Please wait...");
        pDialog.show();
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("ProfileFetch", response.toString());


                String results = response.toString();
                Log.d("ProfileFetch", results);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    // getString throws on any missing key, and every read comes before the first
                    // session write. So an incomplete record stores nothing and does not navigate.
                    String id = jsonObject.getString("id");
                    String full_name = jsonObject.getString("full_name");
                    String gender = jsonObject.getString("gender");
                    String email = jsonObject.getString("email");
                    String mobile = jsonObject.getString("mobile");
                    String address = jsonObject.getString("address");
                    String pic = jsonObject.getString("picture");
                    String refer = jsonObject.getString("refercode");
                    // The value is discarded, but the read still makes the key required.
                    jsonObject.getString("referbycode");
                    String created = jsonObject.getString("created_at");
                    jsonObject.getString("updated_at");
                    // The session is filled before DashBoard starts, so the next screen can read
                    // the stored values.
                    session.setLogin();
                    session.setUserID(id);
                    session.setUserName(full_name);
                    session.setGender(gender);
                    session.setEmail(email);
                    session.setPhone(mobile);
                    session.setAddress(address);
                    session.setImgUrl(pic);
                    session.setCreated(created);
                    session.setReferCode(refer);
                    Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                    startActivity(intent);

                } catch (Exception e) {
                    pDialog.dismiss();
                    Log.d("ProfileParseError", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ProfileError", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Only timeout and no-connection errors show a toast; any other error just logs
                // and closes the dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Uses a 50000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }


    /**
     * The background task takes no real parameters: doInBackground reads ph, ot, nm, em and rf
     * from the outer activity. The sequence is onPreExecute showing the dialog, then the blocking
     * POST, then onPostExecute parsing the reply.
     */
    protected class Registeruser extends AsyncTask<String, String, String> {


        /**
         * Built when the task object is created, which happens in the click handler on the UI
         * thread.
         */
        ProgressDialog asyncDialog = new ProgressDialog(RegisterOTP.this);


        @Override
        protected String doInBackground(String... params) {
            try
            {



                // Each key is added once, so accumulate stores a single value here rather than an
                // array.
                JSONObject loginobject = new JSONObject();
                loginobject.accumulate("mobile", ph);
                loginobject.accumulate("otp",ot);
                loginobject.accumulate("name",nm);
                loginobject.accumulate("email",em);
                loginobject.accumulate("referbycode",rf);

                Log.d("fgrth", String.valueOf(nm));
                Log.d("fgrth", String.valueOf(em));
                Log.d("fgrth", String.valueOf(ph));

                String jsonText = loginobject.toString();
                // The request uses a new client each run; execute blocks, which is why this runs
                // in doInBackground.
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://crm.courier.example/api/customerregistrationwithotp");
                StringEntity stringEntity = new StringEntity(jsonText,"UTF-8");
                post.setEntity(stringEntity);
                post.setHeader("Content-Type", "application/json");
                HttpResponse response = client.execute(post);


                // Logs the entity object itself, not its content.
                Log.w("QueingSystem", response.getEntity().toString());

                // Reads the whole body as a string; the entity's stream can be read only once.
                value = EntityUtils.toString(response.getEntity());

                Log.w("LoginDetails",value);

            }

            catch (Exception e) {

                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                // On any network or I/O failure the task returns null. new JSONObject(null) then
                // throws in onPostExecute, so the user gets no message.
                value = null;
                if (sampleDialog != null) {
                    sampleDialog.hide();
                }
            }

            return value;
        }

        @Override
        protected void onPreExecute() {


            asyncDialog.setMessage("Please wait while verifying OTP..");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("LoginDetails", String.valueOf(result));
            // The dialog is hidden before parsing, so it closes whatever the reply holds.
            asyncDialog.hide();
            try {

                // The reply must contain both "msg" and "api". If "api" is missing, getString
                // throws before either branch, even on success.
                JSONObject objmain1 = new JSONObject(result);
                String msg = objmain1.getString("msg");
                id = objmain1.getString("api");

                // The message is matched as a whole phrase, ignoring case; any other msg value
                // leaves the screen with no feedback.
                if(msg.equalsIgnoreCase("Registration Successful"))
                {

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    // Runs after id is assigned above, so the profile URL carries the new
                    // customer's value.
                    getProfiledetails();

                }
                else if(msg.equalsIgnoreCase("Email or mobilenumber registered already.Please check"))
                {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                asyncDialog.hide();
                Log.d("MateriralDesign", e.toString());

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Gathers whichever of the four permissions are not yet granted and requests them together in
     * one call. It returns false when a request was made and true when all four are already
     * granted. For example, with only SEND_SMS granted, three permissions are requested and the
     * method returns false.
     */
    private boolean checkAndRequestPermissions() {
        int perSendsms = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int perReceiveSms = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int perReadSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int contactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (perReceiveSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (perReadSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (contactPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (perSendsms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The array is sized to the list, so toArray fills it in place.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
