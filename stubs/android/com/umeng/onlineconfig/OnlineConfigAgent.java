/*
 * Stand-in for the Umeng remote settings service, which no registry serves: it fetches nothing
 * and holds no parameters.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    /** No remote parameters are held, so every key reads as empty. */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}
