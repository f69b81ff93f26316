/*
 * Receives Firebase Cloud Messaging callbacks for the app, logs each one, and passes each incoming
 * message and each new token on to ConnectMessagingService.
 */
package com.brarinex.connectedshowcase;

import android.util.Log;

import app.connect.push.ConnectMessagingService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFirebaseMessageReceiver extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("[ConnectSdk]", "custom receiver received custom message");
        ConnectMessagingService.handleMessageReceived(this, remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        // The superclass runs first, and only then is the token handed on to
        // ConnectMessagingService.
        super.onNewToken(token);
        Log.d("[ConnectSdk]", "FCM - custom receiver firebase id: " + token);
        ConnectMessagingService.handleNewToken(token, this);
    }
}
