/*
 * Shows the signed-in customer's ride history. onCreate wires the list, the back button and
 * pull-to-refresh, then calls getJobs, which fetches the orders for the session's user ID with
 * Volley and parses each order into a JobGetSet appended to arrayJob. After parsing, a fresh
 * RideHistoryAdapter over arrayJob is attached. Tapping a row reads the same arrayJob entry by
 * position and passes its fields as extras to RideDetails. A refresh clears arrayJob before
 * refetching, because getJobs only appends.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideHistoy extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Shared by the adapter, the row click handler and the parser. Row positions index straight
	 * into this list, so it should change only together with a notifyDataSetChanged or a new
	 * adapter.
	 */
	ArrayList<JobGetSet> arrayJob = new ArrayList<JobGetSet>();
	private RecyclerView recyclerView;

	String date_time ;
	private RecyclerView.LayoutManager layoutManager;

	// Progress dialog
	ProgressDialog pDialog;
	SessionManager session;
	SwipeRefreshLayout swipeLayout;
	String pick,drop;

	// Creating Geocoder Object
	Geocoder geocoder;
	List<Address> addresses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_histoy);

		// The action bar is hidden, and the back ImageView below provides navigation instead.
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				onBackPressed();
			}
		});


		session = new SessionManager(this);

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(true);
		// Row taps map the adapter position directly into arrayJob, so the handler depends on this
		// list matching what the adapter shows.
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
				recyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				JobGetSet ride = arrayJob.get(position);

				Log.d("hdidbas",ride.getTolat());
				Log.d("hdidbas",ride.getTolong());
				Log.d("hdidbas",ride.getFromlat());
				Log.d("hdidbas",ride.getFromlong());

				// Every field the detail screen uses travels as an extra, so no further lookup of
				// the ride is made here.
				Intent ride_detail_activity = new Intent(getApplicationContext(), RideDetails.class);
				ride_detail_activity.putExtra("bookid",ride.getRideid());
				ride_detail_activity.putExtra("tolat",ride.getTolat());
				ride_detail_activity.putExtra("tolong",ride.getTolong());
				ride_detail_activity.putExtra("tolocation",ride.getDropaddress());
				ride_detail_activity.putExtra("fromlat",ride.getFromlat());
				ride_detail_activity.putExtra("fromlong",ride.getFromlong());
				ride_detail_activity.putExtra("fromlocation",ride.getPickaddress());
				ride_detail_activity.putExtra("distance",ride.getDistance());
				ride_detail_activity.putExtra("date",ride.getDatetime());
				ride_detail_activity.putExtra("status",ride.getStatus());
				ride_detail_activity.putExtra("cost",ride.getCost());
				ride_detail_activity.putExtra("dname",ride.getDrivername());
				ride_detail_activity.putExtra("drimg",ride.getDriverimage());
				ride_detail_activity.putExtra("vhnm",ride.getVehiclename());
				startActivity(ride_detail_activity);

			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));

		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeLayout.setRefreshing(true);
				// Clearing and then notifying keeps the visible rows consistent with the now-empty
				// list until getJobs appends fresh orders. Without the clear, each refresh would
				// duplicate every ride.
				arrayJob.clear();
				if (recyclerView.getAdapter() != null) {
					recyclerView.getAdapter().notifyDataSetChanged();
				}
				getJobs();


			}
		});


		getJobs();


	}
	/**
	 * Issues one GET for the current user's orders. The response handler appends to arrayJob and
	 * then replaces the adapter. The error handler only dismisses the dialog, and it shows a toast
	 * only on a timeout or a missing connection.
	 */
	public void getJobs() {

		String url = "https://crm.rides.example/api/fatchorders/"+session.getUserID();
		Log.d("Anil",url);

		// The swipe spinner is stopped right away, and the progress dialog shown next signals
		// loading instead.
		swipeLayout.setRefreshing(false);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading List, Please wait...");
		pDialog.show();



		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Anil",response.toString());

						String jsonstring = response.toString();
						pDialog.dismiss();

						try {

							JSONObject rootObj = new JSONObject(jsonstring);

							String status = rootObj.getString("status");

							// Any status other than success skips parsing but still attaches an
							// adapter over the current, possibly empty, list.
							if (status.equalsIgnoreCase("success")) {

								JSONArray orderarray = rootObj.getJSONArray("order");

								// Each getString throws if its key is missing. One incomplete
								// order therefore drops into the catch, keeping the orders already
								// appended but attaching no adapter.
								for (int m = 0; m < orderarray.length(); m++) {

									JSONObject c = orderarray.getJSONObject(m);
									String rideid = c.getString("id");
									String passengerid = c.getString("passenger_id");
									String driverid = c.getString("driver_id");
									 // Kept in a field, so after the loop it holds the last
									 // order's date_time.
									 date_time = c.getString("date_time");
									String endtime = c.getString("endtime");
									String time_pickup = c.getString("time_pick");
									String fromlocation = c.getString("from_location");
									String tolocation = c.getString("to_location");
									String fromlati = c.getString("fromlatitude");
									String fromlong = c.getString("fromlongitude");
									String tolong = c.getString("tolongitude");
									String tolat = c.getString("tollatitude");
									String cartypeid = c.getString("car_typeid");
									String cost = c.getString("cost");
									String distance = c.getString("distance");
									String status1 = c.getString("status");
									String driver_rating = c.getString("driver_rating");
									String driver_feedback = c.getString("driver_feedback");
									String customer_rating = c.getString("customer_rating");
									String customer_feedback = c.getString("customer_feedback");
									String coupon_code = c.getString("coupon_code");
									String created_at = c.getString("created_at");
									String upadted_at = c.getString("updated_at");
									String drivername = c.getString("drivername");
									String driverimage = c.getString("driverimage");
									String vehiclename = c.getString("vehiclename");

									JobGetSet jobGetSet = new JobGetSet(rideid, passengerid, driverid,
											date_time, endtime, time_pickup, fromlocation, tolocation,
											fromlati, fromlong, tolong, tolat, cartypeid, cost,
											distance, status1, driver_rating, driver_feedback,
											customer_rating, customer_feedback, coupon_code, created_at,
											upadted_at, drivername, driverimage, vehiclename);
									arrayJob.add(jobGetSet);


								}
								// With an empty order array, get(0) throws. That lands in the
								// catch below, which shows the No Rides Yet toast instead of
								// attaching an adapter.
								Log.d("ArrayValue",arrayJob.get(0).getTimeofpick());

							}



							// A new adapter and layout manager are created on every successful
							// response, both over the same arrayJob.
							RideHistoryAdapter	mAdapter = new RideHistoryAdapter(arrayJob);
							layoutManager = new LinearLayoutManager(RideHistoy.this);
							recyclerView.setLayoutManager(layoutManager);
							recyclerView.setItemAnimator(new DefaultItemAnimator());
							recyclerView.setAdapter(mAdapter);


						} catch (Exception e) {
							// Parsing failures and the empty-list case both end here. The dialog
							// was already dismissed at the top of onResponse, so this dismiss
							// repeats it.
							Log.d("Anil", "" + "anil Error" + e.toString());
							Toast.makeText(RideHistoy.this, "No Rides Yet", Toast.LENGTH_SHORT).show();
							pDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Anil", "Error: " + error.getMessage());
				pDialog.dismiss();

				// Other Volley errors are only logged, and the list stays as it was.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}

		});

		// Allows 50000 ms per attempt. DefaultRetryPolicy adds the default retry count and backoff
		// multiplier, so the total wait can exceed this.
		int socketTimeout =  50000;
		RetryPolicy policy = new DefaultRetryPolicy (socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT );
		jsObjRequest.setRetryPolicy(policy);
		// Adding request to request queue
		AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, url);

	}

	/**
	 * Not registered with swipeLayout. Pull-to-refresh goes to the anonymous listener set in
	 * onCreate.
	 */
	@Override
	public void onRefresh() {

	}
}
