/*
 * Shows the signed-in customer's profile from SessionManager, lets them edit it, and lets them top
 * up a wallet through a payment flow. On creation it fills the text views from session values and
 * starts a Volley GET for the wallet balance and history, which feeds the RecyclerView. The edit
 * dialog collects name, address, gender and an optional picked image; the updateToServer task
 * posts them as JSON, then writes the reply into the session and redisplays it. A top-up runs in
 * order: generateOid fetches customer data and a transaction id, callInstamojoPay starts the
 * payment, the listener parses paymentId and orderId, and paymentConfirmation sends all three ids
 * and reloads the wallet. Fields such as orderid, paymentid, instaorderid and paid carry state
 * between these asynchronous steps.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.squareup.picasso.Picasso;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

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
 * Activity that owns every view, dialog and network callback shown below; all callbacks write into
 * its fields, so their state is shared across the profile-edit and wallet flows.
 */
public class Profile extends AppCompatActivity {

    TextView user,phone,email,wallet_bal;
    TextView gendr;
    TextView addres;
    private RecyclerView.LayoutManager layoutManager;
    SessionManager session;
    EditText upname,upemail,uphone,address,edtphn,edtname,edtemail,editAmount;
    LinearLayout prof;
    Button upsubmit,update,addmoneywal,cancel;
    ProgressDialog sampleDialog;
    Dialog updt,dialogWallet;
    ImageView profpic;
    /**
     * trgt keeps the picked image Uri as text; paymentid and instaorderid are filled from the
     * payment success string and read by paymentConfirmation.
     */
    String trgt,paymentid,instaorderid;
    RadioButton female,male;
    RelativeLayout updateprof;
    private RadioGroup radioGroup;
    /**
     * Base64 JPEG of the picked image, set in onActivityResult; it stays null until an image is
     * picked, and updateToServer sends whatever it holds.
     */
    String bs64Str;
    /**
     * Set only by the radio group listener in showDialogg, so it stays null until a radio button
     * becomes checked.
     */
    String gend;
    static StringBuilder sb;
    /**
     * Static, so it is shared by all instances and overwritten by each encodeTobase64 call.
     */
    private static String encodedImage="";
    ProgressDialog pDialog;
    /**
     * amountt comes from the validated amount field; fname, maile, phonmobile and orderid come
     * from the generateOid response and are read later by callInstamojoPay and
     * paymentConfirmation.
     */
    String amountt,phonmobile,fname,orderid,maile;
    /**
     * Reused backing list for the wallet history adapter; it is cleared at the start of each
     * successful wallet parse.
     */
    ArrayList<WalDetailsGetSet> arraywalbal = new ArrayList<WalDetailsGetSet>();
    private RecyclerView recyclerView;
    InstapayListener listener;
    /**
     * Guard for paymentConfirmation: it is set true when a confirmation request starts and reset
     * on every outcome, so a second success callback during a pending confirmation does not send
     * another recharge request.
     */
    Boolean paid=false;
    String emailpattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+" + "(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$";
    String finstr;
    String ph;
    /**
     * Raw body of the profile update reply, or null when the request threw.
     */
    String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        session = new SessionManager(this);
        // Runs before the views below are bound; Volley delivers its response later on the main
        // thread, after onCreate has finished assigning wallet_bal and recyclerView.
        getWalletDetails();
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prof=(LinearLayout)findViewById(R.id.prof);
        sb = new StringBuilder();
        user = (TextView)findViewById(R.id.UserName);
        phone = (TextView)findViewById(R.id.office_number);
        email = (TextView)findViewById(R.id.mailId);
        gendr = (TextView)findViewById(R.id.gendr);
        addres = (TextView)findViewById(R.id.addres);
        wallet_bal=(TextView)findViewById(R.id.wallet_balance);

        // An empty gender, or the literal "First Name", counts as no value and hides the row;
        // otherwise "male" is shown as "Gender : male".
        if(session.getGender().equalsIgnoreCase("") || session.getGender().equalsIgnoreCase("First Name")
                || session.getGender()==null)
        {
            gendr.setVisibility(View.GONE);
        }
        else
        {
            gendr.setText("Gender : "+session.getGender());
        }

        // Same rule for the address: empty or the literal "Address 2" hides the row.
        if(session.getAddress().equalsIgnoreCase("") || session.getAddress().equalsIgnoreCase("Address 2")
                || session.getAddress()==null)
        {
            addres.setVisibility(View.GONE);
        }
        else
        {
            addres.setText("Address : "+session.getAddress());
        }
        Log.d("ProfileLog",session.getUserName());
        user.setText("Name :"+session.getUserName());
        phone.setText("Phone :"+session.getPhone());
        email.setText("E-mail :"+session.getEmail());

        // Only basic flags are set here; the layout manager and adapter are attached once wallet
        // data arrives.
        recyclerView = (RecyclerView)findViewById(R.id.wallet_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);

        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView update_profile=(ImageView)findViewById(R.id.update_profile);
        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogg();
            }
        });

        Button addwallet=(Button)findViewById(R.id.addwallet);
        addwallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every click, so editAmount and addmoneywal always
                // refer to the latest one, which generateOid and paymentConfirmation later read.
                dialogWallet=new Dialog(Profile.this);
                dialogWallet.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogWallet.setContentView(R.layout.vehiclewallet_layout);
                dialogWallet.setCancelable(true);
                dialogWallet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogWallet.setCanceledOnTouchOutside(true);

                editAmount=(EditText)dialogWallet.findViewById(R.id.amount);
                cancel=(Button)dialogWallet.findViewById(R.id.cancel);
                addmoneywal=(Button)dialogWallet.findViewById(R.id.addmoney);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWallet.dismiss();
                    }
                });

                addmoneywal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Validation order: an empty field errors first, then any amount below 10
                        // is rejected. For example "9.5" is refused, while "10" passes and starts
                        // generateOid.
                        if(editAmount.getText().length()==0)
                        {
                            editAmount.setError("Enter Amount to Proceed");
                        }
                        else if(Double.parseDouble(editAmount.getText().toString())<10) {
                            editAmount.setError("Minimum Amount is Rs 10");
                        }
                        else
                        {
                            // Kept as the typed text; generateOid reads the same field again to
                            // build its URL, so both uses carry the same amount.
                            amountt=editAmount.getText().toString();
                            generateOid();
                        }
                    }
                });

                dialogWallet.show();
            }
        });
    }
    /**
     * Builds a new edit dialog on each call and rebinds the fields that updateToServer reads, so
     * the task always sees the current dialog.
     */
    public void showDialogg() {
        updt = new Dialog(this);
        updt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updt.setContentView(R.layout.update_profile_layout);
        updt.setCancelable(true);
        updt.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updt.setCanceledOnTouchOutside(true);
        radioGroup = (RadioGroup)updt.findViewById(R.id.gender);
        male = (RadioButton)updt.findViewById(R.id.male);
        female = (RadioButton) updt.findViewById(R.id.female);
        // Registered before the pre-check further down, so programmatic checks also update gend.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(male.isChecked())
                {
                    gend="male";
                }
                else
                {
                    gend="female";
                }
            }
        });


        profpic=(ImageView)updt.findViewById(R.id.profpic);

        if(session.getImgUrl()!=null) {
            if(session.getImgUrl().equalsIgnoreCase("DEFAULT"))
            {

            }
            else {

            }
        }
        // Tapping the picture opens the gallery; the result arrives in onActivityResult.
        profpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });
        upname = (EditText)updt.findViewById(R.id.name);
        upemail = (EditText)updt.findViewById(R.id.email);
        uphone = (EditText)updt.findViewById(R.id.phone);
        address = (EditText)updt.findViewById(R.id.address);
        upsubmit = (Button)updt.findViewById(R.id.passwordsubmit);

        upsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; address, gender and picture may be empty or unset
                // when the task runs.
                if(upname.getText().length()==0)
                {
                    upname.setError("");
                }
                else {
                    new updateToServer().execute();
                }
            }
        });
        // When the session gender is empty or a placeholder, no radio button is pre-checked, and
        // gend stays null unless the user picks one.
        if(session.getGender().equalsIgnoreCase("") || session.getGender().equalsIgnoreCase("First Name")
                || session.getGender()==null)
        {
            gendr.setVisibility(View.GONE);
        }
        else
        {
            // setChecked fires the group listener registered above, so gend is pre-filled with the
            // session's gender before any user action.
            if(session.getGender().equalsIgnoreCase("male"))
            {
                male.setChecked(true);
            }
            else if(session.getGender().equalsIgnoreCase("female"))
            {
                female.setChecked(true);
            }
        }

        // With an empty or placeholder address, the dialog's address field stays blank.
        if(session.getAddress().equalsIgnoreCase("") || session.getAddress().equalsIgnoreCase("Address 2")
                || session.getAddress()==null)
        {
            addres.setVisibility(View.GONE);
        }
        else
        {
            address.setText(session.getAddress());
        }
        Log.d("ProfileLog",session.getUserName());
        upname.setText(session.getUserName());
        uphone.setText(session.getPhone());
        upemail.setText(session.getEmail());

        updt.show();

    }

    /**
     * Request code 0 ties the gallery result to the check in onActivityResult.
     */
    public void chooseImage(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled picker delivers no data, so nothing changes and bs64Str keeps its previous
        // value.
        if(data==null){
            return;
        }
        if(requestCode == 0 && resultCode ==RESULT_OK){
            Uri selectedImage = data.getData();
            Log.d("jfhkc",String.valueOf(selectedImage));
            // Previews the picked image in the dialog while the bytes are read separately below.
            Picasso.with(Profile.this).load(selectedImage).noPlaceholder().centerInside().fit().into(profpic);
            trgt=String.valueOf(selectedImage);
            InputStream imageStream = null;
            try {
                imageStream = getContentResolver().openInputStream(selectedImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the stream could not be opened, or the data is not an image, decoding yields null
            // and the method returns without changing bs64Str.
            final Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
            if (yourSelectedImage == null) {
                return;
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bs);
        /* Encoding base 64 String */
            bs64Str = encodeTobase64(yourSelectedImage);
            Log.d("bs64",bs64Str);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 25 and Base64-encodes it with the DEFAULT flag,
     * which inserts line breaks; the result is stored in the static field and returned.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 25, baos);

        byte[] b = baos.toByteArray();
        encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", encodedImage);

        // log the encoded string in chunks of 1000 characters
        int lineLength=1000;
        // Runs len/1000 + 1 times. For a length of 2500 it logs [0,1000), [1000,2000) and
        // [2000,2500); for 2000 the last pass logs an empty substring [2000,2000).
        for (int i=0, len=encodedImage.length(); i<=len/lineLength; i++){
            int start = i*lineLength;
            int end = (i+1)*lineLength;
            end = end > encodedImage.length() ? encodedImage.length() : end;
            Log.v("hjkfvbn", encodedImage.substring(start, end));
        }

        return encodedImage;
    }
    /**
     * Posts the edited profile off the main thread, then on the main thread saves the reply into
     * the session and refreshes the profile text.
     */
    protected class updateToServer extends AsyncTask<String, String, String> {
        ProgressDialog asyncDialog = new ProgressDialog(
                Profile.this);
        @Override
        protected String doInBackground(String... params) {
            // Email and mobile come from the session, not from the dialog's email and phone
            // fields; picture and gender may be null.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("picture", bs64Str);
                jsonObject.accumulate("full_name", upname.getText().toString());
                jsonObject.accumulate("gender", gend);
                jsonObject.accumulate("email", session.getEmail());
                jsonObject.accumulate("mobile", session.getPhone());
                jsonObject.accumulate("address", address.getText().toString());
                Log.d("InputStream", String.valueOf(gend));
                // convert JSONObject to String
                String json = jsonObject.toString();
                HttpClient httpclient = new DefaultHttpClient();
                // The session user id is appended to the path to identify the customer.
                HttpPost httpPost = new HttpPost("https://crm.app.example/api/updatepassengerdetails/"+session.getUserID());

                // set json to StringEntity
                StringEntity se = new StringEntity(json,"UTF-8");


                // set httpPost Entity
                httpPost.setEntity(se);

                // Set some headers to inform server about the type of the
                // content
                httpPost.setHeader("Content-Type", "application/json");
                // Blocking call, allowed here because doInBackground runs on a worker thread.
                HttpResponse response = httpclient.execute(httpPost);
                Log.w("QueingSystem", response.getEntity().toString());
                // Reads the whole reply body as text; this becomes the argument of onPostExecute.
                value = EntityUtils.toString(response.getEntity());
                Log.w("LoginDetails", value);

            } catch (Exception e) {
                // On any failure the task returns null; onPostExecute then fails to parse it and
                // lands in its own catch.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                value = null;
                asyncDialog.dismiss();
            }
            return value;
        }
        @Override
        protected void onPreExecute() {
            asyncDialog.setMessage("Please wait while login check..");
            asyncDialog.show();
            super.onPreExecute();
        }
        /**
         * The reply must carry full_name, gender, email, mobile and address. All five are read
         * before anything is saved, so one missing key saves nothing and leaves the edit dialog
         * open.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("LoginDetails", String.valueOf(result));
            try {
                // Creating JSONObject from String
                JSONObject jsonObjMain = new JSONObject(result);

                String fullname=jsonObjMain.getString("full_name");
                String gender=jsonObjMain.getString("gender");
                String emailAddress=jsonObjMain.getString("email");
                String mobileNumber=jsonObjMain.getString("mobile");
                String Address=jsonObjMain.getString("address");
                // The session is written first because the redraw below reads its values back from
                // the session.
                session.setPhone(mobileNumber);
                session.setUserName(fullname);
                session.setEmail(emailAddress);
                session.setAddress(Address);
                session.setGender(gender);
                if(session.getGender().equalsIgnoreCase("") || session.getGender().equalsIgnoreCase("First Name")
                        || session.getGender()==null)
                {
                    gendr.setVisibility(View.GONE);
                }
                else
                {
                    gendr.setText("Gender : "+session.getGender());
                }

                if(session.getAddress().equalsIgnoreCase("") || session.getAddress().equalsIgnoreCase("Address 2")
                        || session.getAddress()==null)
                {
                    addres.setVisibility(View.GONE);
                }
                else
                {
                    addres.setText("Address : "+session.getAddress());
                }
                Log.d("ProfileLog",session.getUserName());
                user.setText("Name :"+session.getUserName());
                phone.setText("Phone :"+session.getPhone());
                email.setText("E-mail :"+session.getEmail());

                // The edit dialog closes only on a parsed reply; on failure it stays open so the
                // user can resubmit.
                updt.dismiss();

                asyncDialog.hide();
                asyncDialog.dismiss();

            } catch (final Exception e) {

                asyncDialog.hide();
                asyncDialog.dismiss();
                Log.d("MateriralDesign", e.toString());
            }
        }
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Loads the balance and history with a GET for this user; the reply replaces the list and
     * installs a new adapter. It is called on create and after each successful recharge.
     */
    public void getWalletDetails()
    {
        String url="https://crm.app.example/api/walletdeatils/"+session.getUserID();
        Log.d("WalletLog",url);
        pDialog = new ProgressDialog(Profile.this);
        pDialog.setMessage("Loading Wallet details, Please wait...");
        pDialog.show();

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                String str = response.toString();
                Log.d("WalletLog",response.toString());
                pDialog.dismiss();
                try {
                    JSONObject jobj = new JSONObject(str);
                    String walletbal = jobj.getString("walletbal");
                    JSONArray arr = jobj.getJSONArray("walletdetails");
                    // Clearing first keeps repeated loads, such as the one after a recharge, from
                    // duplicating rows.
                    arraywalbal.clear();
                    for(int i = 0;i<arr.length();i++)
                    {
                        JSONObject object = arr.getJSONObject(i);
                        String id=object.getString("id");
                        String cust_id=object.getString("customer_id");
                        String credit=object.getString("credit");
                        String debit=object.getString("debit");
                        String c_at=object.getString("created_at");
                        String u_at=object.getString("updated_at");
                        // Rows are compared as strings. Credit "0" with debit "0" is skipped;
                        // credit "50" with debit "0" is kept; a value such as "0.00" is not equal
                        // to "0", so it counts as nonzero.
                        if(!credit.equalsIgnoreCase("0") || !debit.equalsIgnoreCase("0")) {
                            WalDetailsGetSet setter = new WalDetailsGetSet(id, cust_id, credit, debit, c_at, u_at);
                            arraywalbal.add(setter);
                        }
                    }
                    wallet_bal.setText("Rs "+walletbal);
                    // A new adapter and layout manager are attached on every successful load,
                    // replacing the previous ones.
                    final OwnerWalletHistoryAdapter adapter = new OwnerWalletHistoryAdapter(arraywalbal);
                    layoutManager = new LinearLayoutManager(Profile.this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }catch (Exception e)
                {
                    Log.d("WalletLog","wallet Error"+e.toString());
                    Toast.makeText(Profile.this, "No Rides Yet", Toast.LENGTH_SHORT).show();
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.d("WalletLog", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Only timeouts and missing connections produce a toast; other errors are just
                // logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 50000 ms socket timeout with Volley's default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, url);

    }
    /**
     * Registers InstamojoPay as a broadcast receiver for the given action, builds the payment
     * payload, and starts the payment with the listener that initListener creates.
     */
    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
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
        // The listener must be created before start, or the payment would begin with no callback.
        initListener();
        instamojoPay.start(this, pay, listener);
    }
    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                Log.d("jhnbcnfhr, success", response);
                Toast.makeText(getApplicationContext(),response, Toast.LENGTH_LONG).show();
                // Splits the reply into key=value segments. For "orderId=A:paymentId=B" it sets
                // instaorderid to "A" and paymentid to "B"; keys are matched without regard to
                // case.
                String[] arrOfStr = response.split(":");
                for (int i=0;i<arrOfStr.length;i++)
                {
                    String[] arrOfStr1 = arrOfStr[i].split("=");
                    if(arrOfStr1[0].equalsIgnoreCase("paymentId"))
                    {
                        paymentid=arrOfStr1[1];
                        Log.d("jsnskk",paymentid);
                    }
                    if(arrOfStr1[0].equalsIgnoreCase("orderId"))
                    {
                        instaorderid=arrOfStr1[1];
                        Log.d("jsnskk-order",instaorderid);
                    }
                }
                        // Confirms only when no confirmation is already in flight.
                        if(!paid)
                        {
                            paymentConfirmation();
                            }
            }


            @Override
            public void onFailure(int code, String reason) {
                Log.d("jhnbcnfhr, failed", reason);
                Toast.makeText(getApplicationContext(), "Failed: " + reason, Toast.LENGTH_LONG).show();
            }
        };
    }
    /**
     * Asks the server to open a transaction for this user and amount. The reply supplies the
     * customer details and the transaction id needed by the payment and confirmation steps.
     */
    public void generateOid() {
        String url = "https://crm.app.example/api/inittrans/"+session.getUserID()+"/"+editAmount.getText().toString();
        Log.d("WalletLog", url);
        pDialog = new ProgressDialog(Profile.this);
        pDialog.setMessage("Processing your order, Please wait...");
        pDialog.show();

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                String str = response.toString();
                Log.d("WalletLog", response.toString());
                pDialog.dismiss();
                try {
                    JSONObject jobj = new JSONObject(str);
                    // Expects a customer object and a transaction object; a missing one throws and
                    // stops the flow before payment starts.
                    JSONObject object = jobj.getJSONObject("customer");

                    String cust_id = object.getString("id");
                    fname=object.getString("full_name");
                    maile=object.getString("email");
                    phonmobile=object.getString("mobile");
                    Log.d("khncnhd",maile);

                    JSONObject trans = jobj.getJSONObject("transaction");
                    String amt = trans.getString("amt");
                    orderid = trans.getString("id");
                    Log.d("khncnhd",orderid);
                    // The charged amount is the validated text in amountt, not the amt value read
                    // from the transaction above.
                    callInstamojoPay(maile,phonmobile,amountt,"Wallet Recharge",fname);
                } catch (Exception e) {
                    Log.d("WalletLog", "wallet Error" + e.toString());
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.d("WalletLog", "Error: " + error.getMessage());
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, url);
    }
    /**
     * Reports the payment ids to the server, marks paid at once, and on a matching reply refreshes
     * the wallet.
     */
    public void paymentConfirmation() {
        paid=true;
        // The path combines the two ids parsed from the payment reply, the transaction id from
        // generateOid and the user id; a key missing from the payment reply leaves that field at
        // its earlier value.
        String url = "https://crm.app.example/api/walletrecharge/"+instaorderid+"/"+paymentid+"/"+orderid+"/"+session.getUserID();
        Log.d("WalletLog", url);
        pDialog = new ProgressDialog(Profile.this);
        pDialog.setMessage("Confirming Payment, Please wait...");
        pDialog.show();

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                String str = response.toString();
                Log.d("WalletLog", response.toString());
                pDialog.dismiss();
                try {
                    JSONObject jobj = new JSONObject(str);
                    String status = jobj.getString("status");
                    String msg=jobj.getString("msg");
                    // Success is decided only by a case-insensitive match on this exact message;
                    // status is read but not compared, and any other message counts as failure.
                    if(msg.equalsIgnoreCase("Customer's wallet recharged successfully ."))
                    {
                        Toast.makeText(Profile.this, "Successfully added to wallet", Toast.LENGTH_SHORT).show();
                        editAmount.setText("");
                        // Clears and hides the amount dialog, resets the guard, then reloads the
                        // balance and history.
                        dialogWallet.hide();
                        paid=false;
                        getWalletDetails();
                    }
                    else
                    {
                        paid=false;
                        Toast.makeText(Profile.this, "Payment Failure", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("WalletLog", "wallet Error" + e.toString());
                    // A parse error also resets the guard so a later success callback can confirm
                    // again.
                    paid=false;
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.d("WalletLog", "Error: " + error.getMessage());
                // Network errors reset the guard too, so paid never stays true after a request
                // ends.
                paid=false;
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, url);
    }
}
