/*
 * Drives the worth-buy rows under Robolectric against the catalog that TestSupport serves, tapping
 * toggles, coupons, buttons and banners, then checking visibility, the clipboard, the toast and
 * the DetailActivity intent each tap starts. Each test clears statics and resets the served
 * catalog in setUp, loads MainActivity through MainActivityTest.startLoaded, and reads rows either
 * by binding the adapter afresh or by taking the list's laid-out children. Expansion state lives
 * in the wrapping AbstractSlideExpandableListAdapter, so the list tests toggle and rebind the same
 * row view. One test drives the list and grid adapters directly with a recycled view.
 */
package com.garvenor.android.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.android.data.MetaDaoManager;
import com.garvenor.android.data.model.Meta;
import com.garvenor.android.worthbuy.adapter.WorthBuyingAdapter;
import com.garvenor.android.worthbuy.adapter.WorthBuyingGridAdapter;
import com.garvenor.android.worthbuy.util.Persist;
import com.garvenor.android.worthbuy.widget.WorthBuyItemView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    @Before
    public void setUp() throws Exception {
        // Runs first so no DAO session, toast or config from an earlier test leaks in; it also
        // re-enables the debouncing click guard, so the first tap of a test is not dropped.
        TestSupport.resetStatics();
        // The server is created once per JVM, but each call rewrites the served copy from the
        // checked-in catalog, undoing any setCatalog or addNewestItem from an earlier test.
        TestSupport.startServer();
    }

    private static String openedUrl(MainActivity activity) {
        // Each call takes the oldest launch not yet read, so one call matches one tap; if the tap
        // started nothing, the next line fails on the null intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(DetailActivity.EXTRA_URL);
    }

    private static List<View> listRows(MainActivity activity) {
        PullToRefreshSlideExpandableListView list = activity.findViewById(R.id.worth_buying_list);
        // Binds every position with a null convertView, so each row is a fresh view not attached
        // to the list; its toggle listener still acts on the list's shared expand state.
        return TestSupport.rows(list.getRefreshableView());
    }

    @Test
    public void listRowOpensAndClosesWithCouponsAndBuyButton() throws Exception {
        // Selects the slide-expandable list, which listRows reads; the grid test below does not
        // set a mode.
        Persist.setLastWorthBuyMode("list");
        MainActivity activity = MainActivityTest.startLoaded();
        View row = listRows(activity).get(0);
        View area = row.findViewById(R.id.expandable);
        // Nothing is open yet (openPosition is -1), so toggle opens position 0 and shows its area.
        TestSupport.click(row.findViewById(R.id.expandable_toggle_button));
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_worth_arrow_iv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_worth_line_v).getVisibility());
        // Bound again, as when the adapter is notified or the row scrolls back, it keeps its arrow.
        ListView list = ((PullToRefreshSlideExpandableListView) activity.findViewById(R.id.worth_buying_list)).getRefreshableView();
        // Passing the same row as convertView takes the position == openPosition branch in the
        // wrapper, so the area stays visible.
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_worth_arrow_iv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_worth_line_v).getVisibility());
        assertEquals("主动降噪，续航30小时，领券再减100。", ((TextView) row.findViewById(R.id.summary_tv)).getText().toString());

        ViewGroup coupons = row.findViewById(R.id.coupon_list_layout);
        assertEquals(2, coupons.getChildCount());
        // The first coupon copies its code and shows a toast, while the second opens a page.
        TestSupport.click(coupons.getChildAt(0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EAR100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        View toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(R.drawable.bg_copy_success, shadowOf(toastText.getBackground()).getCreatedFromResId());
        TestSupport.click(coupons.getChildAt(1));
        assertEquals("https://www.example.com/coupon/1001", openedUrl(activity));
        TestSupport.click(row.findViewById(R.id.go_url_btn));
        assertEquals("https://www.example.com/goods/1001.html", openedUrl(activity));
        TestSupport.click(row.findViewById(R.id.summary_tv));
        assertEquals("https://www.example.com/goods/1001.html", openedUrl(activity));

        // A second tap on the open position collapses it, and nothing reopens because wasOpen is
        // true.
        TestSupport.click(row.findViewById(R.id.expandable_toggle_button));
        assertEquals(View.GONE, area.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_worth_line_v).getVisibility());
    }

    @Test
    public void openingAnotherListRowClosesTheOpenOne() throws Exception {
        Persist.setLastWorthBuyMode("list");
        MainActivity activity = MainActivityTest.startLoaded();
        List<View> rows = listRows(activity);
        TestSupport.click(rows.get(0).findViewById(R.id.expandable_toggle_button));
        // Opening row 1 first runs collapse, which hides row 0's area, then shows row 1's.
        TestSupport.click(rows.get(1).findViewById(R.id.expandable_toggle_button));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.expandable).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.expandable).getVisibility());
    }

    @Test
    public void gridHalfOpensItsDetailPanelAndTheOtherHalfSwitches() throws Exception {
        MainActivity activity = MainActivityTest.startLoaded();
        PullToRefreshListView grid = activity.findViewById(R.id.worth_buying_grid);
        ListView list = grid.getRefreshableView();
        // Takes a laid-out child, not a rebound copy; data rows start after the header views.
        WorthBuyItemView row = (WorthBuyItemView) list.getChildAt(list.getHeaderViewsCount());
        View panel = row.findViewById(R.id.item_bottom_detail_layout);
        TextView summary = row.findViewById(R.id.summary_tv);

        TestSupport.click(row.findViewById(R.id.item_left_layout));
        // The panel height animates, and idleFor moves the main looper's clock 400 ms in 50 ms
        // steps so the animation can end.
        TestSupport.idleFor(400);
        assertTrue(panel.getLayoutParams().height > 0);
        assertEquals("主动降噪，续航30小时，领券再减100。", summary.getText().toString());
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.coupon_list_layout)).getChildCount());

        int openHeight = panel.getLayoutParams().height;
        // Tapping the same half again shrinks the panel back to height 0.
        TestSupport.click(row.findViewById(R.id.item_left_layout));
        TestSupport.idleFor(400);
        assertEquals(0, panel.getLayoutParams().height);
        // Opened by its caller with animation, the panel makes room for the item's coupons too.
        row.expand(true, true);
        TestSupport.idleFor(400);
        // The height reached by the caller's expand must equal the height a tap gave.
        assertEquals(openHeight, panel.getLayoutParams().height);
        row.expand(false, false);

        // The right half shows its own item, so the summary text changes and go_url_btn opens item
        // 1003.
        TestSupport.click(row.findViewById(R.id.item_right_layout));
        TestSupport.idleFor(400);
        assertTrue(panel.getLayoutParams().height > 0);
        assertEquals("活动已结束。", summary.getText().toString());
        TestSupport.click(row.findViewById(R.id.go_url_btn));
        assertEquals("https://www.example.com/goods/1003.html", openedUrl(activity));
    }

    @Test
    public void activityRowBannerToolAndMoreOpenTheirPages() throws Exception {
        Persist.setLastWorthBuyMode("list");
        MainActivity activity = MainActivityTest.startLoaded();
        // In list mode, position 2 holds activity item 1004 with its banner and tools.
        View row = listRows(activity).get(2);
        TestSupport.click(row.findViewById(R.id.worth_buy_banner_iv));
        assertEquals("https://www.example.com/activity/1004.html", openedUrl(activity));
        ViewGroup tools = row.findViewById(R.id.worth_buy_tools_layout);
        TestSupport.click(tools.getChildAt(0));
        assertEquals("https://www.example.com/tool/1", openedUrl(activity));
        // The last tools child opens the same activity page as the banner.
        TestSupport.click(tools.getChildAt(tools.getChildCount() - 1));
        assertEquals("https://www.example.com/activity/1004.html", openedUrl(activity));
    }

    @Test
    public void activityRowsKeepTheirOwnRowAndARecycledOneShowsOnlyItsOwnTools() throws Exception {
        MainActivity activity = MainActivityTest.startLoaded();
        ViewGroup parent = activity.findViewById(R.id.worth_buy_search_lv);
        Meta withTools = MetaDaoManager.getByCid(activity, 1004);
        // A gtype 3 Meta whose goods array is empty gives an activity row with no tools.
        Meta noTools = new Meta(9L);
        noTools.setGtype(3);
        noTools.setActivities("{\"goods\":[]}");

        WorthBuyingAdapter listAdapter = new WorthBuyingAdapter();
        listAdapter.setData(Arrays.asList(withTools, noTools));
        View row = listAdapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.worth_buy_tools_scv).getVisibility());
        // Position 1 reuses the tools row as convertView, so the wrapped adapter must hide the
        // tools it showed for 1004.
        assertEquals(View.GONE, listAdapter.getView(1, row, parent).findViewById(R.id.worth_buy_tools_scv).getVisibility());

        WorthBuyingGridAdapter gridAdapter = new WorthBuyingGridAdapter();
        gridAdapter.setData(new ArrayList<Object>(Arrays.asList(withTools)));
        // append adds after the data from setData, so the count is 3, and position 1 (item 1002)
        // has view type 0.
        gridAdapter.append(new ArrayList<Object>(Arrays.asList(MetaDaoManager.getByCid(activity, 1002), noTools)));
        assertEquals(3, gridAdapter.getCount());
        assertEquals(0, gridAdapter.getItemViewType(1));
        row = gridAdapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.worth_buy_tools_scv).getVisibility());
        // Position 2 recycles the activity row bound at position 0.
        assertEquals(View.GONE, gridAdapter.getView(2, row, parent).findViewById(R.id.worth_buy_tools_scv).getVisibility());
    }

    @Test
    public void detailScreenShowsThePageOfAStoredCid() throws Exception {
        MainActivity activity = MainActivityTest.startLoaded();
        // show builds the intent for stored cid 1002, which getNextStartedActivity then reads
        // back.
        DetailActivity.show(activity, 1002L);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.com/goods/1002.html", shadowOf(web).getLastLoadedUrl());
    }
}
