/*
 * Stand-in for the Tencent analytics service, which no registry serves: it takes the calls the
 * app makes and sends nothing anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
