package com.garvenor.android.worthbuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.garvenor.android.base.BaseFragmentActivity;
import com.garvenor.android.data.MetaDaoManager;
import com.garvenor.android.data.model.Meta;
import com.garvenor.android.worthbuy.util.ViewUtil;

/**
 * Shows one page of the app's content, by its address, in a WebView.
 */
public class DetailActivity extends BaseFragmentActivity {

    public static final String EXTRA_URL = "url";

    public static void show(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
        ViewUtil.setActivityInAnim(context);
    }

    /** Opens the stored item with this cid; nothing opens when none is stored. */
    public static void show(Context context, long cid) {
        Meta meta = MetaDaoManager.getByCid(context, cid);
        if (meta != null) {
            show(context, meta.getUrl());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
