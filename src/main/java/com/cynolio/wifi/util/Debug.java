package com.cynolio.wifi.util;

import android.util.Log;

/**
 * Library logging, silent until on() is called.
 */
public class Debug {

    private static final String TAG = "WifiRemote";
    private static boolean enabled = false;

    public static void on() {
        enabled = true;
    }

    public static void message(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void warning(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }
}
