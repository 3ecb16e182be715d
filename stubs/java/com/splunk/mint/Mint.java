package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for Splunk MINT (a crash and event reporting service, not served here): sessions,
 * events and exceptions go to the Android log under the tag "Mint".
 */
public final class Mint {
    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "user " + userIdentifier);
    }

    public static void logEvent(String name, MintLogLevel level, String key, String value) {
        Log.i(TAG, level + " " + name + " {" + key + "=" + value + "}");
    }

    public static void logEvent(String name, MintLogLevel level, HashMap<String, Object> data) {
        Log.i(TAG, level + " " + name + " " + data);
    }

    public static void logException(Exception ex) {
        Log.e(TAG, "exception", ex);
    }
}
