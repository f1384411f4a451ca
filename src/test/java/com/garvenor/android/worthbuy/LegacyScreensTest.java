/*
 * Runs the older main screen against the content server. It covers the tab fetch, an old-style
 * category page that the test adds by hand and refreshes through pull-to-refresh, and the search
 * box, which searches as the user types. Each test first waits until the three tabs have been
 * fetched.
 */
package com.garvenor.android.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.android.worthbuy.fragment.OldWorthBuyingFragmentItem;
import com.garvenor.android.worthbuy.widget.WorthBuyTabView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.startServer();
    }

    @Test
    public void oldMainScreenFetchesTabsAndOldPageListsAndRefreshesItsCategory() throws Exception {
        OldMainActivity activity = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        WorthBuyTabView tabs = activity.findViewById(R.id.tab_item_layout);
        TestSupport.idleUntil(() -> tabs.getChildCount() == 3);
        assertEquals(Arrays.asList("数码", "家居", "美食"), TestSupport.texts(tabs));

        Bundle category = new Bundle();
        // The category_ids argument tells the page which category to list; category 2 gives two
        // rows, a plain item and the activity entry.
        category.putString("category_ids", "2");
        OldWorthBuyingFragmentItem page = OldWorthBuyingFragmentItem.newInstance(category);
        // The page takes the pager's room in the content area, so that it can be pulled.
        activity.findViewById(R.id.worth_buying_viewpager).setVisibility(View.GONE);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_layout, page).commit();
        TestSupport.idleUntil(() -> page.getView() != null);
        PullToRefreshSlideExpandableListView list = page.getView().findViewById(R.id.worth_buying_list);
        ListView rows = list.getRefreshableView();
        // Rows arrive only after the page's own fetch, so the test waits on the adapter count
        // instead of reading it at once.
        TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("实木书桌", TestSupport.texts(TestSupport.rows(rows).get(0)).get(0));
        assertEquals("年货节好物推荐", TestSupport.texts(TestSupport.rows(rows).get(1)).get(0));

        // One newer item in category 2 makes the next pull add a third row and report one new
        // item. The pull after that finds nothing new. The pull after the catalog is broken fails
        // but leaves the three rows in place.
        TestSupport.addNewestItem("书架", 2);
        TextView tip = page.getView().findViewById(R.id.refresh_tips_tv);
        TestSupport.pull(list);
        TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 3);
        assertEquals("为您更新了1条好物", tip.getText().toString());
        TestSupport.pull(list);
        List<String> noNews = Arrays.asList(activity.getResources().getStringArray(R.array.worth_buy_refresh_noresult_tips));
        TestSupport.idleUntil(() -> noNews.contains(tip.getText().toString()));
        TestSupport.setCatalog("{");
        TestSupport.pull(list);
        TestSupport.idleUntil(() -> !list.isRefreshing());
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void oldMainScreenSearchesAsYouTypeWithTheKeyboardUp() throws Exception {
        OldMainActivity activity = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        WorthBuyTabView tabs = activity.findViewById(R.id.tab_item_layout);
        TestSupport.idleUntil(() -> tabs.getChildCount() == 3);
        EditText box = activity.findViewById(R.id.search_keyword_et);
        ListView results = activity.findViewById(R.id.worth_buy_search_lv);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is raised first so the test can see that typing leaves it up and that the
        // search action hides it.
        keyboard.showSoftInput(box, 0);
        // Each appended character runs the search, so one result is listed without pressing the
        // search action.
        box.append("耳");
        box.append("机");
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(1, results.getAdapter().getCount());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
