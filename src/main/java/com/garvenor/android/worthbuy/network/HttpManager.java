package com.garvenor.android.worthbuy.network;

import android.content.Context;

import com.garvenor.android.worthbuy.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Requests to the app's content server, whose address is the string resource server_url.
 */
public class HttpManager {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * GET server_url?action=...&last_version=...; the answer goes to the handler on the calling
     * thread. The callers' boolean is taken as they pass it; nothing here gives it a meaning.
     */
    public static void getWorthBuying(Context context, String action, long lastVersion,
            boolean flag, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("last_version", String.valueOf(lastVersion));
        client.get(context, context.getString(R.string.server_url), params, handler);
    }
}
