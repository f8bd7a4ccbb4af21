/*
 * Delivers FCM intents straight to MyFirebaseMessagingService under Robolectric: a notification
 * message must be posted on the default channel with the app's own title and open MainActivity, a
 * data-only message must post nothing yet log its sender, and a new token must be logged.
 */
package com.cc.ssplibrary;

import static com.cc.ssplibrary.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages as Android delivers them to the service. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static void deliver(Intent intent) {
        // Starts the service with the intent as a push arrives; Firebase's messaging library
        // unpacks the extras into the message the service handles.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificationMessageIsShownAndOpensMainActivity() {
        // The title sent with the message is not the one shown: the notification carries the app's
        // own title, as asserted below.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/news")
                .putExtra("gcm.notification.title", "ignored")
                .putExtra("gcm.notification.body", "New levels are out"));

        Notification notification = notifications().getNotification(0);
        assertNotNull(notification);
        assertEquals("Jumping Zoo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New levels are out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("fcm_default_channel", notification.getChannelId());
        // The channel has to exist on the manager, since Android 8 and later drop notifications
        // sent to an unknown channel.
        assertNotNull(manager().getNotificationChannel("fcm_default_channel"));
        // The pending intent's saved intent shows what a tap would launch.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // Data with no notification block posts nothing but still logs the sender.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/news")
                .putExtra("level", "7"));
        assertEquals(0, notifications().size());
        assertTrue(logs("MyFirebaseMsgService").contains("From: /topics/news"));
    }

    @Test
    public void newTokenIsLogged() {
        // NEW_TOKEN is the action the messaging library routes to the service's token callback.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        assertTrue(logs("MyFirebaseMsgService").contains("Refreshed token: tok-1"));
    }
}
