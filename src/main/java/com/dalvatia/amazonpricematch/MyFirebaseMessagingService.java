/*
 * Receives Firebase Cloud Messaging messages for the app and ignores every incoming message
 * without further handling.
 */
package com.dalvatia.amazonpricematch;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // Incoming messages are ignored
    }
}
