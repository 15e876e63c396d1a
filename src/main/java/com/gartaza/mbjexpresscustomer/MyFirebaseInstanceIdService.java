/*
 * Receives token-refresh callbacks from Firebase and only fetches the new instance-id token and
 * writes it to the debug log.
 */
package com.gartaza.mbjexpresscustomer;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("tokn", "Refreshed token: " + refreshedToken);


    }


}
