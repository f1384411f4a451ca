/*
 * Starts the content server, or reuses one already bound to its default port, then launches the
 * main activity. It waits until the tabs and item titles have loaded, then prints the app name,
 * the mode button text, each tab with the open one marked, and each item title.
 */
package com.garvenor.android.worthbuy;

import android.view.View;
import android.widget.TextView;

import com.garvenor.android.worthbuy.widget.WorthBuyTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.nio.file.Paths;

import stubserver.ContentServer;

/**
 * The README's start: runs the app in its host, Robolectric, against the server stand-in from
 * stubs/server, and prints what the launcher screen shows. Not a test; surefire runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        try {
            ContentServer.start(ContentServer.DEFAULT_PORT, Paths.get(ContentServer.DEFAULT_CATALOG));
        } catch (BindException alreadyRunning) {
            System.out.println("using the content server already on port " + ContentServer.DEFAULT_PORT);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorthBuyTabView tabs = activity.findViewById(R.id.tab_item_layout);
        // The tab bar and the item list fill in asynchronously, so the app is run until both are
        // non-empty before anything is printed.
        TestSupport.idleUntil(() -> tabs.getChildCount() > 0 && !TestSupport.titles(activity).isEmpty());
        TextView mode = activity.findViewById(R.id.worth_buying_mode_change_tv);
        System.out.println("== " + activity.getString(R.string.app_name) + " (mode button: " + mode.getText() + ")");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            System.out.println("tab: " + ((TextView) tab).getText() + (tab.isSelected() ? "  [open]" : ""));
        }
        for (String title : TestSupport.titles(activity)) {
            System.out.println("  item: " + title);
        }
    }
}
