/*
 * Sends debug messages to Android's log under one fixed tag; a null message is logged as "null".
 */
package com.garvenor.android.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class L {

    private static final String TAG = "WorthBuy";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
