/*
 * Shows the signed-in user's referral code and message fetched from the backend, and lets the user
 * share them. onCreate wires the views and immediately calls getReferral, which sends a GET for
 * the user ID from SessionManager while a progress dialog is shown. The response fills the
 * referralCode and referralMessage fields and the two text views. share builds its text from those
 * same fields, so it depends on that request having completed.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferNEarn extends AppCompatActivity 
{
	TextView referalcode, referalmessage, referalbalnc, nofref;
	SessionManager session;
	ProgressDialog pDialog;
	String referralCode, referralMessage, customer_referal_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_nearn);
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		session = new SessionManager(ReferNEarn.this);
		customer_referal_code = session.getReferCode();
		referalmessage = (TextView)findViewById(R.id.referalmessage);
		referalcode = (TextView)findViewById(R.id.referalcode);
		referalbalnc = (TextView)findViewById(R.id.referalbalnc);
		nofref = (TextView)findViewById(R.id.nofref);
		Log.d("vcn", session.getReferCode());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				onBackPressed();
			}
		});
		
		getReferral();
	}
	
	public void share(View v) 
	{
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// Before the response arrives both fields are null, and Java string concatenation then
		// puts the word "null" into the shared text.
		String subject = referralMessage+"\n Sign up with my code \""+referralCode+"\" to get instant balance in your  wallet. ";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "QuickCargo Referal");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	public void getReferral() {
		Log.d("Sonu", "Signin");
		String url = "https://crm.backend-host.example/api/getreferral/" + session.getUserID();
		Log.d("htjSonu", url);
		// Each space in the user ID becomes "%20", so an ID containing "a b" yields
		// ".../getreferral/a%20b".
		if (url.contains(" ")) {
			url = url.replace(" ", "%20");
		}
		
		pDialog = new ProgressDialog(ReferNEarn.this);
		pDialog.setMessage("Please wait...");
		pDialog.show();
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONArray>() {
					
					@Override
					public void onResponse(JSONArray response) {
						Log.d("htjSonu", response.toString());
						String v = response.toString();
						Log.d("htjSonu", response.toString());
						// The dialog is closed before parsing, so it is already gone if parsing
						// fails; the catch block dismisses it again.
						pDialog.dismiss();
						try {
							JSONArray jsonArray = new JSONArray(v);
							Log.d("htjSonu", v);
							// Each array element overwrites the fields and text views, so with
							// several elements the last one is shown and shared, and an empty
							// array leaves them unchanged. A missing "referralcode" or
							// "referralmsg" key throws and is only logged.
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject referral = jsonArray.getJSONObject(j);
								referralCode = referral.getString("referralcode");
								referralMessage = referral.getString("referralmsg");
								referalmessage.setText(referralMessage);
								referalcode.setText("Your referal code : "+referralCode);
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
				// Only timeouts and lost connections show a toast; other errors are just logged
				// after the dialog closes.
				if (error instanceof TimeoutError
						|| error instanceof NoConnectionError) {
					Toast.makeText(ReferNEarn.this, "Please check Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Sets an initial timeout of 50000 ms, with Volley's default retry count and backoff
		// multiplier.
		jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
				50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppSingleton.getInstance(this).addToRequestQueue(jsonArrayRequest,url);
	}
}
