/*
 * Feeds push data bundles straight into TipTopNotificationsService.onMessageReceived and inspects
 * what Robolectric's notification manager shadow recorded. push builds a bundle whose headings and
 * contents are JSON maps from language code to text, plus video, push and notification ids.
 * receive sets up a fresh service for each message and returns the manager. Tests that change the
 * default locale to pick a language restore Locale.US in finally, so later tests run in English.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralbelix.vid.activities.SplashActivity;
import com.ralbelix.vid.services.TipTopNotificationsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class NotificationsTest extends AppTestBase {
    private static Bundle push(String headings) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // With null headings the key is left out entirely, which is the case the test expecting no
        // notification needs.
        if (headings != null)
            data.putString("headings", headings);
        data.putString("contents", "{\"en\":\"A new video for you\",\"de\":\"Ein neues Video\"}");
        data.putString("video_id", "7");
        data.putString("push_id", "3");
        // This id becomes the notification's id, so getNotification(5) finds this push. The newer
        // push in the last test sets it to 6.
        data.putString("id", "5");
        return data;
    }

    private static NotificationManager receive(Bundle data) {
        TipTopNotificationsService service = Robolectric.setupService(TipTopNotificationsService.class);
        service.onMessageReceived(new RemoteMessage(data));
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushPostsLocalizedNotificationThatOpensTheVideo() {
        Locale.setDefault(Locale.GERMAN);
        try {
            NotificationManager manager = receive(push("{\"en\":\"Hello\",\"de\":\"Hallo\"}"));
            // With German as the default locale, the title and text come from the de entries of
            // headings and contents.
            Notification notification = shadowOf(manager).getNotification(5);
            assertEquals("Hallo", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Ein neues Video", notification.extras.getString(Notification.EXTRA_TEXT));

            // The saved intent shows that a tap starts SplashActivity with video_id and push_id
            // passed as the int extras videoId and pushId, here 7 and 3.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(7, tap.getIntExtra("videoId", -1));
            assertEquals(3, tap.getIntExtra("pushId", -1));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void languageWithoutTextFallsBackToEnglish() {
        // French has no entry in either map, so both title and text take the en values.
        Locale.setDefault(Locale.FRENCH);
        try {
            Notification notification = shadowOf(receive(push("{\"en\":\"Hello\",\"de\":\"Hallo\"}"))).getNotification(5);
            assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("A new video for you", notification.extras.getString(Notification.EXTRA_TEXT));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void pushWithoutHeadingsOrWithHeadingsThatAreNotJsonPostsNothing() {
        assertTrue(shadowOf(receive(push(null))).getAllNotifications().isEmpty());
        assertTrue(shadowOf(receive(push("Hello"))).getAllNotifications().isEmpty());
    }

    @Test
    public void eachNotificationOpensItsOwnVideo() {
        // The two pushes differ only in id and video_id. Separate ids give two notifications, and
        // each content intent keeps its own videoId: 7 and 8.
        Bundle older = push("{\"en\":\"Hello\"}");
        Bundle newer = push("{\"en\":\"Hello\"}");
        newer.putString("id", "6");
        newer.putString("video_id", "8");
        receive(older);
        NotificationManager manager = receive(newer);
        assertEquals(7, shadowOf(shadowOf(manager).getNotification(5).contentIntent).getSavedIntent().getIntExtra("videoId", -1));
        assertEquals(8, shadowOf(shadowOf(manager).getNotification(6).contentIntent).getSavedIntent().getIntExtra("videoId", -1));
    }
}
