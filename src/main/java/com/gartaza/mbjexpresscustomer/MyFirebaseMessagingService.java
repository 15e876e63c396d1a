/*
 * Handles each incoming Firebase message in three passes over the same RemoteMessage. First, the
 * data-payload keys are scanned for "id", which is saved as the notification id in SessionManager.
 * Second, the data payload is turned into JSON, and its DgTitle and DgMessage become one
 * notification through NotificationHelper. Third, a notification payload, if present, becomes a
 * separate notification with its own title and body. The helper and the session are created anew
 * on every call, and the shared title and body fields are overwritten by the payload passes, so a
 * message carrying both payloads can show two notifications.
 */
package com.gartaza.mbjexpresscustomer;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    NotificationHelper notificationHelper;
    String title, body;
    SessionManager session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        session = new SessionManager(this);
        notificationHelper = new NotificationHelper(this);
        Log.d("kjhsj_1", "From: " + remoteMessage.getFrom());


        if (remoteMessage.getData().size() > 0) {
            Log.d("kjhsj_2", "Message data payload: " + remoteMessage.getData());
            Log.d("kjhsj_3", "Message data payload: " + remoteMessage.getData().get("payload"));

            if (remoteMessage.getData() != null) {
                Log.d("NotificationTag", "1");
                Log.d("NotificationTag", String.valueOf(remoteMessage.getData().keySet()));
                for (String key : remoteMessage.getData().keySet()) {
                    Log.d("NotificationTag", "2");
                    // Only the "id" key is used; when it appears, its value replaces any
                    // notification id stored earlier.
                    if (key.equals("id")) {
                        Object value = remoteMessage.getData().get(key);
                        Log.d("notinoti", key + "____" + value + "");
                        session.setNotificationid(String.valueOf(value));
                        Log.d("NotificationTag", "3");

                    }
                }
            }

        }


        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();

            body = remoteMessage.getNotification().getBody();
        }


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("jodnm", "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map holds only string values, so handleDataMessage can read them with
                // getString.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e("jodnm", "Exception: " + e.getMessage());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("kjhsj_4", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("kjhsj_5", "Message Notification Body: " + remoteMessage.getNotification().getTitle());

            // The notification payload's own text: handleDataMessage may have set title and body
            // to the data payload's.
            notificationHelper.createNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());


        }

    }

    /**
     * If the data lacks DgTitle or DgMessage, JSONException is thrown before createNotification,
     * so only the notification payload, if any, produces a notification.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e("jodnm", "push json: " + json.toString());

        try {

            title = json.getString("DgTitle");
            body = json.getString("DgMessage");
            notificationHelper.createNotification(title, body);

        } catch (JSONException e) {
            Log.e("jodnm", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("jodnm", "Exception: " + e.getMessage());
        }
    }
}
