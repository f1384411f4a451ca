/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and what
 * kind it is; getNetworkType sorts mobile subtypes into generations by fixed lists, and a
 * connection that is neither wifi nor mobile comes out as 0.
 */
package com.garvenor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * -1 no network, 0 unknown, 1 wifi, 2 2G, 3 3G, 4 4G; DeviceInfo.getNetworkType names them.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Only mobile connections reach this switch; for example HSPA gives 3 and LTE gives 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Any subtype not listed above, later generations included, gives 0.
            default:
                return 0;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as no network, which gives false and -1 in the methods
        // above.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
