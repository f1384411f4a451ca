/*
 * Drives the main screen against the content server. It covers the category and item fetch, a
 * later start from stored data, keeping tabs and pager in step, the rebuild when the server's
 * categories change, the grid/list mode button, the search box, the deep link and the two-press
 * exit. startLoaded is the shared entry point that CategoryPageTest also uses. It relies on
 * statics being reset and the server being started, as setUp does here.
 */
package com.garvenor.android.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.android.worthbuy.util.Persist;
import com.garvenor.android.worthbuy.widget.WorthBuyTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.startServer();
    }

    /** Starts the launcher and waits until the first page has listed the fetched items. */
    static MainActivity startLoaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorthBuyTabView tabs = activity.findViewById(R.id.tab_item_layout);
        // Waiting on all three conditions together means both the category fetch and the first
        // page's item fetch have finished.
        TestSupport.idleUntil(() -> tabs.getChildCount() == 3
                && activity.findViewById(R.id.worth_buying_grid) != null
                && !TestSupport.titles(activity).isEmpty());
        return activity;
    }

    @Test
    public void startFetchesCategoriesAndItemsThenALaterStartShowsThemFromStorage() throws Exception {
        MainActivity activity = startLoaded();
        assertEquals(Arrays.asList("数码", "家居", "美食"), TestSupport.texts(activity.findViewById(R.id.tab_item_layout)));
        // 106 is the newest item id in the served catalog, and it is stored as the latest id seen.
        assertEquals(106, Persist.getLatestWorthBuying());
        assertEquals("[降噪耳机限时特价, 蓝牙音箱, 年货节好物推荐, 智能手环]", TestSupport.withoutExpiredMark(TestSupport.titles(activity)));

        // With the catalog broken, the second start's tabs and its four titles come from what the
        // first start stored; the tabs are there even before any idling.
        TestSupport.setCatalog("{");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorthBuyTabView tabs = again.findViewById(R.id.tab_item_layout);
        assertEquals(Arrays.asList("数码", "家居", "美食"), TestSupport.texts(tabs));
        TestSupport.idleUntil(() -> !TestSupport.titles(again).isEmpty());
        assertEquals(4, TestSupport.titles(again).size());
    }

    @Test
    public void tapOnATabMovesThePagerAndSwipingSelectsTheTab() throws Exception {
        MainActivity activity = startLoaded();
        WorthBuyTabView tabs = activity.findViewById(R.id.tab_item_layout);
        ViewPager pager = activity.findViewById(R.id.worth_buying_viewpager);
        // Tapping the third tab moves the pager to page 2, and setting the pager to page 1 moves
        // the tab selection with it.
        TestSupport.click(tabs.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void categoriesThatChangeOnTheServerRebuildTheTabsAndPages() throws Exception {
        MainActivity activity = startLoaded();
        WorthBuyTabView tabs = activity.findViewById(R.id.tab_item_layout);
        ViewPager pager = activity.findViewById(R.id.worth_buying_viewpager);
        // The third tab is opened first so the test can check where the selection lands when the
        // middle category is removed: after the rebuild, the first tab is selected.
        TestSupport.click(tabs.getChildAt(2));
        String catalog = new String(Files.readAllBytes(TestSupport.CATALOG), StandardCharsets.UTF_8);
        // The plain replace only matches if the catalog file keeps this exact JSON spacing around
        // 家居.
        TestSupport.setCatalog(catalog.replace("{\"category_id\": 2, \"category_name\": \"家居\"},", ""));
        activity.loadData();
        // pages lists each built page's titles in order, so the second entry shows the remaining
        // category's items after the rebuild.
        TestSupport.idleUntil(() -> pages(pager).equals("[[降噪耳机限时特价, 蓝牙音箱, 年货节好物推荐, 智能手环], [坚果大礼包]]"));
        assertEquals(Arrays.asList("数码", "美食"), TestSupport.texts(tabs));
        assertTrue(tabs.getChildAt(0).isSelected());

        // This edit drops 美食 instead, using a regex that also removes the comma and whitespace
        // before it.
        TestSupport.setCatalog(catalog.replaceAll(",\\s*\\{\"category_id\": 3, \"category_name\": \"美食\"}", ""));
        activity.loadData();
        TestSupport.idleUntil(() -> pages(pager).equals("[[降噪耳机限时特价, 蓝牙音箱, 年货节好物推荐, 智能手环], [实木书桌, 年货节好物推荐]]"));
        assertEquals(Arrays.asList("数码", "家居"), TestSupport.texts(tabs));
    }

    /** The titles of each page the pager holds, in the order it holds them. */
    private static String pages(ViewPager pager) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Expired marks are stripped so the titles compare as plain text.
            pages.add(TestSupport.withoutExpiredMark(TestSupport.titles(pager.getChildAt(i))));
        }
        return pages.toString();
    }

    @Test
    public void modeButtonSwitchesEveryPageAndTheNextStartOpensInThatMode() throws Exception {
        MainActivity activity = startLoaded();
        TextView mode = activity.findViewById(R.id.worth_buying_mode_change_tv);
        // The button names the mode that a tap switches to, so in the default grid mode it reads
        // "列表模式".
        assertEquals("列表模式", mode.getText().toString());
        TestSupport.click(mode);
        assertEquals("list", Persist.getLastWorthBuyMode());
        assertEquals("图片模式", mode.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.worth_buying_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.worth_buying_grid).getVisibility());

        // The stored "list" mode is read at the next start, which opens in list mode with the
        // label for switching back.
        MainActivity again = startLoaded();
        assertEquals(View.VISIBLE, again.findViewById(R.id.worth_buying_list).getVisibility());
        assertEquals("图片模式", ((TextView) again.findViewById(R.id.worth_buying_mode_change_tv)).getText().toString());
    }

    @Test
    public void searchListsStoredTitlesAndCancelClearsIt() throws Exception {
        MainActivity activity = startLoaded();
        EditText box = activity.findViewById(R.id.search_keyword_et);
        ListView results = activity.findViewById(R.id.worth_buy_search_lv);
        TextView empty = activity.findViewById(R.id.empty_result_tv);

        TestSupport.click(box);
        // A search with an empty box shows the empty view with its nothing-found message.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals("什么都没有搜索到哦", empty.getText().toString());

        box.setText("耳机");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(TestSupport.texts(TestSupport.rows(results).get(0)).contains("降噪耳机限时特价"));

        box.setText("没有这个");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("什么都没有搜索到哦", empty.getText().toString());
        assertEquals(View.GONE, results.getVisibility());

        // The cancel button clears the text and hides the results, the button itself and the empty
        // view.
        TestSupport.click(activity.findViewById(R.id.search_btn_tv));
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_btn_tv).getVisibility());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    @Test
    public void deepLinkOpensTheDetailScreenOnTheHttpsAddress() {
        // The custom scheme is rewritten to https, keeping the host and path, and the result is
        // handed to the detail screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ddzdm://www.example.com/goods/1001.html"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.com/goods/1001.html", started.getStringExtra(DetailActivity.EXTRA_URL));
    }

    @Test
    public void firstBackPressAsksAgainAndASecondOneCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows a warning toast; a second press right after finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
