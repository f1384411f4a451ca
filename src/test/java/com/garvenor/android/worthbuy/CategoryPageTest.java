/*
 * Checks the main screen's category pages against the content server that starts before each test.
 * It covers list-mode rows, the expired mark, pull-to-refresh with and without new items, answers
 * that hold only the changes, a failed refresh, the empty view and the no-network toast. Tests
 * reach a loaded screen through MainActivityTest.startLoaded and change what the server serves
 * through TestSupport. The addNewestItem, setCatalog and serveChangesOnly calls come before the
 * start or pull they are meant to affect.
 */
package com.garvenor.android.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.android.data.model.Meta;
import com.garvenor.android.worthbuy.adapter.WorthBuyingAdapter;
import com.garvenor.android.worthbuy.util.Persist;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.startServer();
    }

    @Test
    public void listModePageShowsItsCategoryWithActivityRowsAndTools() throws Exception {
        // The mode is stored before the screen starts so the page opens with the list rather than
        // the grid.
        Persist.setLastWorthBuyMode("list");
        MainActivity activity = MainActivityTest.startLoaded();
        assertEquals("[降噪耳机限时特价, 蓝牙音箱, 年货节好物推荐, 智能手环]", TestSupport.withoutExpiredMark(TestSupport.titles(activity)));
        PullToRefreshSlideExpandableListView list = activity.findViewById(R.id.worth_buying_list);
        List<View> rows = TestSupport.rows(list.getRefreshableView());
        List<String> first = TestSupport.texts(rows.get(0));
        assertTrue(first.containsAll(Arrays.asList("¥899", "京东")));
        assertTrue(first.get(3).startsWith("小值 20"));
        // The third row is the activity entry: it shows a banner image and, after its title, its
        // item names and a "更多" link.
        View activityRow = rows.get(2);
        assertEquals(View.VISIBLE, activityRow.findViewById(R.id.worth_buy_banner_iv).getVisibility());
        assertEquals(Arrays.asList("年货节好物推荐", "扫地机器人", "空气炸锅", "更多"), TestSupport.texts(activityRow));
    }

    @Test
    public void flagEndingInOneMarksTheItemExpiredInGrey() throws Exception {
        Persist.setLastWorthBuyMode("list");
        MainActivity activity = MainActivityTest.startLoaded();
        Meta meta = new Meta(1L);
        meta.setTitle("旧货");
        // A flag whose last character is 1 marks the item expired, so the adapter prefixes the
        // title with the expired label and draws it in grey.
        meta.flag = "01";
        WorthBuyingAdapter adapter = new WorthBuyingAdapter();
        adapter.setData(Collections.singletonList(meta));
        View row = adapter.getView(0, null, activity.findViewById(R.id.worth_buy_search_lv));
        TextView title = row.findViewById(R.id.meta_title_tv);
        assertEquals("[已失效]  旧货", title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.gray_white_color), title.getCurrentTextColor());
    }

    @Test
    public void pullToRefreshReplacesTheItemsAndTellsHowManyAreNew() throws Exception {
        MainActivity activity = MainActivityTest.startLoaded();
        // Adding one newer item to category 1 should make the pull raise the latest id from 106 to
        // 107 and report one new item.
        TestSupport.addNewestItem("机械键盘", 1);
        TextView tip = activity.findViewById(R.id.refresh_tips_tv);
        TestSupport.pull(activity.findViewById(R.id.worth_buying_grid));
        TestSupport.idleUntil(() -> TestSupport.titles(activity).contains("机械键盘"));
        assertEquals(107, Persist.getLatestWorthBuying());
        assertEquals("为您更新了1条好物", tip.getText().toString());

        TestSupport.pull(activity.findViewById(R.id.worth_buying_grid));
        // When nothing is new, the tip is taken from the no-result array, so any of its strings is
        // accepted.
        List<String> noNews = Arrays.asList(activity.getResources().getStringArray(R.array.worth_buy_refresh_noresult_tips));
        TestSupport.idleUntil(() -> noNews.contains(tip.getText().toString()));
    }

    @Test
    public void answersWithTheChangesAloneAreStoredAtStartAndOnRefresh() throws Exception {
        // The server answers with the changes alone, both at start and, after being set again, for
        // the refresh; the test still expects the same four stored titles and then the added one.
        TestSupport.serveChangesOnly();
        MainActivity activity = MainActivityTest.startLoaded();
        assertEquals("[降噪耳机限时特价, 蓝牙音箱, 年货节好物推荐, 智能手环]", TestSupport.withoutExpiredMark(TestSupport.titles(activity)));
        TestSupport.addNewestItem("机械键盘", 1);
        TestSupport.serveChangesOnly();
        TestSupport.pull(activity.findViewById(R.id.worth_buying_grid));
        TestSupport.idleUntil(() -> TestSupport.titles(activity).contains("机械键盘"));
    }

    @Test
    public void failedRefreshOverListedRowsEndsThePull() throws Exception {
        MainActivity activity = MainActivityTest.startLoaded();
        // A lone brace is not valid JSON, so the refresh fails; the pull must still end, and the
        // four listed items stay.
        TestSupport.setCatalog("{");
        PullToRefreshListView grid = activity.findViewById(R.id.worth_buying_grid);
        TestSupport.pull(grid);
        TestSupport.idleUntil(() -> !grid.isRefreshing());
        assertEquals(4, TestSupport.titles(activity).size());
    }

    @Test
    public void failedAnswerOnAnEmptyPageShowsTheEmptyView() throws Exception {
        // A single stored category combined with a broken catalog leaves the page with nothing to
        // list.
        Persist.setWorthBuyingShowCategory("[{\"category_id\":9,\"category_name\":\"空\"}]");
        TestSupport.setCatalog("{");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(500);
        View empty = activity.findViewById(R.id.empty_view);
        // The empty view stays hidden after the failed load at start, and appears only after the
        // failed pull.
        assertEquals(View.GONE, empty.getVisibility());
        TestSupport.pull(activity.findViewById(R.id.worth_buying_grid));
        TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkARefreshShowsTheNoNetworkToast() throws Exception {
        MainActivity activity = MainActivityTest.startLoaded();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network removed, the pull shows a toast whose text view uses the
        // no-network refresh background.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.pull(activity.findViewById(R.id.worth_buying_grid));
        View toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(R.drawable.tips_no_net_refresh_fail, shadowOf(toastText.getBackground()).getCreatedFromResId());
    }
}
