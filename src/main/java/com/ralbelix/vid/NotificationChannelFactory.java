/*
 * Wraps the NotificationChannel constructor, passing id, display name and importance straight
 * through.
 */
package com.ralbelix.vid;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
