/*
 * Delivers one message to MyFirebaseMessagingService, built from a Bundle with a notification
 * title and a "watchListSKU" data entry. It checks that the message leaves no trace: no shared
 * preference, no notification and no started activity.
 */
package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void receivedMessageChangesNothing() {
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("gcm.notification.title", "Sale");
        // The data key matches the watch list's preference key, yet it is not stored.
        data.putString("watchListSKU", "[\"111\"]");
        service.onMessageReceived(new RemoteMessage(data));

        // The test writes no preferences itself, so any entry would come from the service.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getAll().size());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
