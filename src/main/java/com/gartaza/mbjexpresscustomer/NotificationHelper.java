/*
 * Builds and posts a simple notification with a title and body that closes when tapped. On Android
 * O and later it first creates the channel, since posting there needs one.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the app's notifications, each under its own id so that none replaces another.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "mbjexpress";
    /**
     * Static, so ids keep counting across helper instances within a process and start again at 1
     * when the process restarts.
     */
    private static int nextId = 1;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void createNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no further effect, so repeating it on
            // every call changes nothing after the first.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.mark)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        // Post-increment: the first notification gets id 1 and the next gets 2.
        manager.notify(nextId++, builder.build());
    }
}
