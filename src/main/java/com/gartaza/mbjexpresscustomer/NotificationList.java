/*
 * Reads this app's notifications that are still in the status bar, turns each one into a two-line
 * string of title and then text, and shows them in a ListView, with a separate view shown while
 * the list is empty.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the notifications the app has posted and that are still shown: title and text of each.
 */
public class NotificationList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ArrayList<String> items = new ArrayList<>();
        // getActiveNotifications needs API 23 or later and returns only this app's notifications;
        // ones the user has dismissed are no longer included.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            // String concatenation turns a missing title or text into the word null.
            items.add(extras.getCharSequence(Notification.EXTRA_TITLE) + "\n"
                    + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ListView list = (ListView) findViewById(R.id.notification_list);
        // The ListView hides itself and shows this view whenever its adapter has no items.
        list.setEmptyView(findViewById(R.id.no_notifications));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
