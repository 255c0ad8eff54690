/*
 * Stand-in for Firebase's FirebaseMessagingService: a Service that gets each push through
 * onMessageReceived. Here the host's part delivers a push by calling it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
