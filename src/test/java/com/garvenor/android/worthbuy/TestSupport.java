package com.garvenor.android.worthbuy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.android.data.DaoFactory;
import com.garvenor.android.data.model.AppConfig;
import com.garvenor.android.worthbuy.fragment.OldWorthBuyingFragmentItem;
import com.garvenor.android.worthbuy.fragment.WorthBuyingFragmentItem;
import com.garvenor.android.worthbuy.widget.AlertToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;
import com.sun.net.httpserver.HttpServer;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

/** Runs the app's server stand-in for the tests and clears the app's static state between them. */
public class TestSupport {

    public static final Path CATALOG = Paths.get("stubs/server/catalog.json");
    private static Path servedCatalog;
    private static HttpServer server;

    /** Serves a copy of stubs/server/catalog.json at the address server_url names. */
    public static void startServer() throws IOException {
        if (server == null) {
            servedCatalog = Files.createTempFile("catalog", ".json");
            server = ContentServer.start(ContentServer.DEFAULT_PORT, servedCatalog);
        }
        setCatalog(new String(Files.readAllBytes(CATALOG), StandardCharsets.UTF_8));
    }

    /** Replaces what the server stand-in serves from the next request on. */
    public static void setCatalog(String json) throws IOException {
        Files.write(servedCatalog, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the catalog with one more item, 1007, newer than all the others and in one category. */
    public static void addNewestItem(String title, int categoryId) throws IOException {
        String catalog = new String(Files.readAllBytes(CATALOG), StandardCharsets.UTF_8);
        setCatalog(catalog.replace("\"goods\": [", "\"goods\": [{\"entry_id\": 1007, \"title\": \"" + title
                + "\", \"pub_time\": 1765000700, \"latest_version\": 107, \"gtype\": 0, \"tags\": [" + categoryId + "]},"));
    }

    /** Serves what is served now as the changes alone: diff without all_goods. */
    public static void serveChangesOnly() throws IOException {
        setCatalog(new String(Files.readAllBytes(servedCatalog), StandardCharsets.UTF_8).replaceFirst("\\{", "{\"changes_only\": true,"));
    }

    /** Statics that would otherwise carry one test's objects into the next. */
    public static void resetStatics() throws Exception {
        setStatic(DaoFactory.class, "daoSession", null);
        setStatic(AlertToast.class, "toast", null);
        setStatic(AppConfig.class, "appConfig", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        WorthBuyingFragmentItem.isOtherLoading = false;
        OldWorthBuyingFragmentItem.isOtherLoading = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, 50 ms of clock at a time, until the condition holds (10 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time of the app's clock, letting threads answer. */
    public static void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Titles shown on the open page, in whichever mode it is; see withoutExpiredMark. */
    public static List<String> titles(MainActivity activity) {
        return titles(activity.getWindow().getDecorView());
    }

    /** Titles shown on the first page under the view, in whichever mode it is. */
    public static List<String> titles(View page) {
        PullToRefreshSlideExpandableListView list = page.findViewById(R.id.worth_buying_list);
        PullToRefreshListView grid = page.findViewById(R.id.worth_buying_grid);
        List<String> titles = new ArrayList<>();
        ListView shown = list.getVisibility() == View.VISIBLE ? list.getRefreshableView() : grid.getRefreshableView();
        for (View row : TestSupport.rows(shown)) {
            for (int id : new int[]{R.id.meta_title_tv, R.id.meta_title_tv_left, R.id.meta_title_tv_right, R.id.worth_buy_title_tv}) {
                TextView title = row.findViewById(id);
                if (title != null && title.getText().length() > 0) {
                    titles.add(title.getText().toString());
                }
            }
        }
        return titles;
    }

    /**
     * The titles without the expired mark, which a stored item shows only while the session still
     * caches the parsed item with its flag.
     */
    public static String withoutExpiredMark(List<String> titles) {
        return titles.toString().replace("[已失效]  ", "");
    }

    /** Taps the view as a person would, then lets the main looper run what the tap posted. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down past its top and lets go, as a person pulls to refresh. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {20, 40, 150, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every visible TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** Binds every row of the list's adapter into the list and returns the row views. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }
}
