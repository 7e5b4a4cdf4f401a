package com.ralbelix.vid.controllers;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log under one tag. A null message is logged as "null".
 */
public class Logs {
    private static final String TAG = "vid";

    public enum LogType {
        info,
        error
    }

    public static void Log(String message) {
        Log(message, LogType.info);
    }

    public static void Log(String message, LogType type) {
        String text = String.valueOf(message);
        if (type == LogType.error)
            Log.e(TAG, text);
        else
            Log.d(TAG, text);
    }
}
