/* Stand-in for Firebase Cloud Messaging (a server that can't be had here): written from the app's calls. */
package com.google.firebase.iid;

import java.util.UUID;

/** The device's token: made once, then kept. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
