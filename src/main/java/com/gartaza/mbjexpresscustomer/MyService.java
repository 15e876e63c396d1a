/*
 * Polls the server for the status of the session's order id, one request at a time. Each response
 * or error schedules the next check 5 seconds later on the handler, so checks never overlap. Every
 * status received is written to the session. A new start command restarts the cycle at once. The
 * loop ends by stopping the service when the session holds no order or a final status arrives, and
 * onDestroy drops any pending check.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Follows the current order: every 5 seconds it stores the order's status in the session, opens
 * RideStarted once when the ride starts, and stops when there is no order or the ride is over.
 */
public class MyService extends Service {
    /**
     * Created on the service's main thread; poll and Volley's callbacks, which Volley delivers
     * there, all run on it and share these fields without locks.
     */
    private final Handler handler = new Handler();
    private SessionManager session;
    /**
     * Stops later polls that still report ridestarted from opening the screen again; it lasts only
     * as long as this service object.
     */
    private boolean rideStartedShown;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkStatus();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        session = new SessionManager(this);
        // Removing first keeps a second start command from running two polling loops side by side.
        handler.removeCallbacks(poll);
        handler.post(poll);
        return START_STICKY;
    }

    private void checkStatus() {
        String orderId = session.getOrderID();
        // Either value means there is no current order; noorder is what the session returns when
        // none was stored.
        if (orderId.equalsIgnoreCase("default") || orderId.equalsIgnoreCase("noorder")) {
            stopSelf();
            return;
        }
        String url = "https://crm.cabservice.example/api/oredrstatus/" + orderId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString gives an empty string for a missing field, which matches none
                        // of the statuses below, so polling simply continues.
                        String status = response.optString("status");
                        session.setRideStatus(status);
                        if (status.equalsIgnoreCase("ridestarted") && !rideStartedShown) {
                            rideStartedShown = true;
                            Intent intent = new Intent(getApplicationContext(), RideStarted.class);
                            // A service has no task of its own, so starting an activity from it
                            // needs NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Matching ignores case, so complete and COMPLETE both end the loop.
                        if (status.equalsIgnoreCase("rideended") || status.equalsIgnoreCase("COMPLETE")
                                || status.equalsIgnoreCase("cancelled")) {
                            stopSelf();
                        } else {
                            handler.postDelayed(poll, 5000);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MyService", "Error: " + error.getMessage());
                // Network and server errors are retried on the same 5 second cycle, with no limit.
                handler.postDelayed(poll, 5000);
            }
        });
        // The URL doubles as the request's tag.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, url);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
