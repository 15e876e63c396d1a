/*
 * Tests the Firebase services under Robolectric, each built with buildService and called directly.
 * A push message must store its id in shared preferences and post a notification for each of its
 * two parts, and NotificationList must then show them. The token and like services are checked for
 * their log output, their manifest entry and their refusal to bind.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

public class MessagingTest extends AppTestBase {

    @Test
    public void pushMessageStoresItsIdAndPostsNotificationsThatTheListShows() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("id", "77");
        data.put("DgTitle", "Festival offer");
        data.put("DgMessage", "Rides at half price today");
        // The message has a data part and a notification part with its own title and body.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("fcm", data, "Hello", "Your ride is near"));

        // The data's "id" is stored under "notificationId" in the app's preferences.
        assertEquals("77", app.getSharedPreferences("MBJExpressCustomer", Context.MODE_PRIVATE)
                .getString("notificationId", null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        ListView shown = (ListView) list.findViewById(R.id.notification_list);
        assertEquals(2, shown.getAdapter().getCount());
        // Each list row joins title and message with a newline; the data part's row comes first.
        assertEquals("Festival offer\nRides at half price today", shown.getAdapter().getItem(0));
        assertEquals("Hello\nYour ride is near", shown.getAdapter().getItem(1));
    }

    @Test
    public void tokenRefreshLogsTheDeviceToken() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The first log line under the tag "tokn" ends with the instance token.
        assertTrue(ShadowLog.getLogsForTag("tokn").get(0).msg.endsWith(token));
    }

    @Test
    public void likeServiceIsDeclaredAndRefusesBinding() throws Exception {
        // getServiceInfo throws when the service is not declared in the manifest, which fails the
        // test.
        app.getPackageManager().getServiceInfo(new ComponentName(app, LikeService.class), 0);
        assertNull(Robolectric.buildService(LikeService.class).create().get().onBind(new Intent()));
    }
}
