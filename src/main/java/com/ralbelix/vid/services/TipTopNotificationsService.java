/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification
 * that opens SplashActivity when tapped. onMessageReceived reads the payload's string fields,
 * substituting defaults for missing or unparsable ones, and parses the headings and contents JSON
 * maps through parseJson. It picks the device language's text and calls createNotification only
 * when both maps parse to non-null. createNotification caches the NotificationManager in a field,
 * creates the channel on Android 8+ if it is absent, may download a large icon through
 * getBitmapfromUrl, and posts the notification under the payload's id.
 */
package com.ralbelix.vid.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralbelix.vid.R;
import com.ralbelix.vid.activities.SplashActivity;
import com.ralbelix.vid.controllers.Logs;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TipTopNotificationsService extends FirebaseMessagingService {
    /**
     * Key used when the device language has no entry in the headings or contents map.
     */
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String TAG = "fcnService";
    /**
     * Set on the first createNotification call and reused by later calls on this service instance.
     */
    private NotificationManager notifManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String contentsJson = "";
        String headingsJson = "";
        String largeUrl = "";
        String smallUrl = "";
        // A value of -1 means the key was absent or not an integer. Id 0 is shared by every push
        // without a usable "id", so such pushes replace one another.
        Integer pushId = -1;
        Integer videoId = -1;
        Integer notificationId = 0;
        HashMap<String, String> headingsHashMap = null;
        HashMap<String, String> contentsHashMap = null;
        String channelId = "default_channel_id";
        String channelTitle = "Default Channel Title";

        Logs.Log("From: " + remoteMessage.getFrom());
        Logs.Log("Message data payload: " + remoteMessage.getData());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Get Push data
            Map<String, String> push_data = remoteMessage.getData();

            if(push_data.containsKey("large_image"))
                largeUrl = push_data.get("large_image");
            else
                largeUrl = "";
            //Get message string data from Push
            if(push_data.containsKey("contents"))
                contentsJson = push_data.get("contents");
            else
                contentsJson = "";

            if(push_data.containsKey("small_image"))
                smallUrl = push_data.get("small_image");
            else
                smallUrl = "";

            // Unlike the keys above this has no else branch, but headingsJson already starts as
            // "", so the result is the same.
            if(push_data.containsKey("headings"))
                headingsJson = push_data.get("headings");

            // A parse failure is swallowed and the default is kept. For example, "video_id":"abc"
            // leaves videoId at -1.
            if(push_data.containsKey("video_id")) {
                try {
                    videoId = Integer.parseInt(push_data.get("video_id"));
                } catch (NumberFormatException e) {}
            }

            if(push_data.containsKey("push_id")) {
                try {
                    pushId = Integer.parseInt(push_data.get("push_id"));
                } catch (NumberFormatException e) {}
            }

            if(push_data.containsKey("id")) {
                try {
                    notificationId = Integer.parseInt(push_data.get("id"));
                } catch (NumberFormatException e) {}
            }

            if(push_data.containsKey("channel_id"))
                channelId= push_data.get("channel_id");

            if(push_data.containsKey("channel_title"))
                channelTitle = push_data.get("channel_title");

        }

        // Get the locale language
        String language = Locale.getDefault().getLanguage();

        // Translation of a push data
        headingsHashMap = parseJson(headingsJson);
        // Both maps go through the same parser, and a null from either one suppresses the
        // notification.
        contentsHashMap = parseJson(contentsJson);

        if((headingsHashMap != null) && (contentsHashMap != null)) {
            String headings, contents;

            // Lookup order is the exact device language, then "en". On a German device,
            // {"en":"Hi","es":"Hola"} yields "Hi". If neither key exists the value is null; a null
            // title is skipped later, while a null body is passed to setContentText as is.
            headings = (headingsHashMap.containsKey(language)) ? headingsHashMap.get(language) : headingsHashMap.get(DEFAULT_LANGUAGE);
            contents = (contentsHashMap.containsKey(language)) ? contentsHashMap.get(language) : contentsHashMap.get(DEFAULT_LANGUAGE);

            this.createNotification(channelId, channelTitle, notificationId,  headings, contents, this, largeUrl, smallUrl, videoId, pushId);
        }
    }

    /**
     * Blocks the calling thread until the download finishes. Any exception, including a malformed
     * URL or an I/O error, is logged and gives null. A null result only means the large icon is
     * left out.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.connect();

            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                // Runs after the stream is closed by try-with-resources, whether or not decoding
                // succeeded.
                connection.disconnect();
            }
        } catch (Exception e) {
            Logs.Log(e.getMessage(), Logs.LogType.error);

            return null;
        }

        return bitmap;
    }

    // Simple JSON parsing of push data
    private HashMap<String, String> parseJson(String s) {
        Gson gson  = new Gson();
        // The anonymous TypeToken subclass captures the generic type, so Gson builds a
        // String-to-String map rather than a raw one.
        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
        // Anything else gives null, so no notification is shown.
        try {
            return gson.fromJson(s, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The system service comes from context, while the Intent and PendingIntent use this service
     * itself.
     */
    public void createNotification(String channelId, String channelTitle, Integer notificationId, String title, String msg, Context context, String largeUrl, String smallUrl, int videoId, int pushId) {
        // Get the notification manager once
        if(notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Create the notification channel on Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notifManager.getNotificationChannel(channelId);
            // A channel is created only once per id. If a later push reuses that id with a
            // different title, the existing channel is left unchanged.
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(channelId, channelTitle, importance);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400});
                notifManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Save message, video and push ids
        Bundle bundle = new Bundle();
        // messageId is stored as a String while videoId and pushId are ints, so whoever reads
        // these extras must use the matching getter types.
        bundle.putString("messageId", notificationId.toString());
        bundle.putInt("videoId", videoId);
        bundle.putInt("pushId", pushId);

        // Start main activity when user clicks on notification
        Intent clickIntent = new Intent(this, SplashActivity.class);
        clickIntent.putExtras(bundle);

        // Actual flag for API >= 23
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and extras; a push with the same id replaces both.
            // FLAG_IMMUTABLE only exists from API 23.
            contentIntent = PendingIntent.getActivity(this, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // On Android 8+ the channel's importance and vibration settings take effect, so the
        // priority and vibrate values set here only matter on older versions.
        builder.setSmallIcon(R.drawable.ic_stat_name)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setTicker(msg)
                .setVibrate(new long[]{100, 200, 300, 400});

        // Open large icon if it is not empty
        if ((largeUrl != null) && (!largeUrl.equals(""))) {
            Bitmap largeIconBmp = getBitmapfromUrl(largeUrl);

            if(largeIconBmp != null) {
                builder.setLargeIcon(largeIconBmp);
            }
        }
        // Add title to notification if it is not empty
        if ((title != null) && (!title.equals("")))
            builder.setContentTitle(title);


        // Build Notification
        Notification notificationBuild = builder.build();
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notifManager.notify(notificationId, notificationBuild);
    }
}
