/*
 * Defines a service whose onBind returns null, so clients that bind get no binder; the two
 * extra-name constants are its only other members.
 */
package com.gartaza.mbjexpresscustomer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LikeService extends Service {
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
