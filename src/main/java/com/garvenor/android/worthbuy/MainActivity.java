/*
 * Runs the main screen: a ViewPager of category pages under a tab strip, plus a search overlay
 * over locally stored items. Startup first shows the cached category list, then fetches from the
 * network 200 ms later. A successful response stores the new version and parses goods and the tag
 * list on a worker thread, which then messages the main-thread handler so that pages are rebuilt
 * or refreshed from the saved categories. mFragmentList, mCurrentFragment and mShowCategory are
 * shared by tab clicks, page changes, the pager adapter and that reload path, and search queries
 * the database by title, switching between the result list and an empty view.
 */
package com.garvenor.android.worthbuy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garvenor.android.base.BaseFragmentActivity;
import com.garvenor.android.base.BaseTabFragment;
import com.garvenor.android.data.MetaDaoManager;
import com.garvenor.android.data.model.Meta;
import com.garvenor.android.parser.AllParser;
import com.garvenor.android.util.DisplayUtil;
import com.garvenor.android.util.L;
import com.garvenor.android.util.NetUtil;
import com.garvenor.android.worthbuy.adapter.WorthBuyingAdapter;
import com.garvenor.android.worthbuy.fragment.WorthBuyingFragmentItem;
import com.garvenor.android.worthbuy.network.HttpManager;
import com.garvenor.android.worthbuy.util.AppLogStat;
import com.garvenor.android.worthbuy.util.Persist;
import com.garvenor.android.worthbuy.util.Stat;
import com.garvenor.android.worthbuy.widget.AlertToast;
import com.garvenor.android.worthbuy.widget.WorthBuyTabView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    /**
     * One page per category, kept in the same order as mShowCategory; the pager adapter holds this
     * same list instance, so clearing and refilling it changes what the adapter reports.
     */
    private ArrayList<WorthBuyingFragmentItem> mFragmentList = new ArrayList<WorthBuyingFragmentItem>();

    private PagerAdapter mPagerAdapter;

    /**
     * Time of the last back press that only showed the exit toast; it starts at zero, so the first
     * press always just warns.
     */
    private long lastBackPressTime;
    private BaseTabFragment mCurrentFragment;
    /**
     * Category list parsed from the persisted tag_list JSON; each entry's category_id becomes one
     * page.
     */
    private JSONArray mShowCategory;
    @InjectView(R.id.empty_view) View emptyView;
    @InjectView(R.id.empty_result_tv) TextView mEmptyResultTv;
    @InjectView(R.id.re_search_btn) View mReSearchBtn;
    @InjectView(R.id.content_layout) View mContentLayout;
    @InjectView(R.id.tab_item_layout) WorthBuyTabView mWorthBuyTabView;
    @InjectView(R.id.worth_buying_viewpager) ViewPager mWorthBuyingViewpager;
    @InjectView(R.id.worth_buying_mode_change_tv) TextView mWorthBuyingModeChangeTv;
    @InjectView(R.id.search_keyword_et) EditText mSearchKeywordEt;
    @InjectView(R.id.search_input_layout) View mSearchInputLayout;
    @InjectView(R.id.search_btn_tv) TextView searchBtnTv;
    @InjectView(R.id.worth_buy_search_lv) ActionSlideExpandableListView searchLv;
    private WorthBuyingAdapter searchResultAdapter;

    /**
     * A refresh on any one page restarts loading on every page that is currently added, not only
     * on the page that asked.
     */
    private WorthBuyingFragmentItem.OnFragmentItemRefreshListener itemRefreshListener = new WorthBuyingFragmentItem.OnFragmentItemRefreshListener() {
        @Override
        public void onRefresh() {
            for (WorthBuyingFragmentItem fragment : mFragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onPageStart();
                }
            }
        }
    };

    /**
     * Keeps the tab highlight and mCurrentFragment in step with swipes; tab clicks do the same
     * from the other side in initView.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mWorthBuyTabView.setSelectedItem(position);
            mCurrentFragment = mFragmentList.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Created while the activity is being built on the main thread, so it runs there. The message
     * content is ignored: any message reloads categories from storage, which lets the worker
     * thread in parserResponse hand UI work back to the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadDataFromLocal();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Field injection has to come after setContentView and before initView, which uses the
        // injected views.
        ButterKnife.inject(this);
        initView();
        initData();
        checkScheme();
    }

    /**
     * Cached categories give pages straight away; the network fetch follows 200 ms later and may
     * rebuild them if the categories changed.
     */
    private void initData() {
        loadDataFromLocal();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void checkScheme() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        System.out.println("scheme:" + scheme);
        String url = intent.getDataString();
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("ddzdm://") && url.length() > "ddzdm://".length()) {
                url = url.replace("ddzdm://", "https://");
                DetailActivity.show(MainActivity.this, url);
            }
        }
    }

    private void initView() {

        mWorthBuyTabView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mWorthBuyingViewpager.setCurrentItem(position);
                mCurrentFragment = mFragmentList.get(position);
                AppLogStat.saveOperationLog(MainActivity.this, "点击Tab切换，点击TabID " + id, getClass().getName());
            }
        });

        // The label names the mode a tap switches to, and selected means list mode is active:
        // stored "grid" gives unselected with the list-mode label, and anything else, including no
        // stored value, gives selected with the picture-mode label.
        if ("grid".equals(Persist.getLastWorthBuyMode())) {
            mWorthBuyingModeChangeTv.setSelected(false);
            mWorthBuyingModeChangeTv.setText("列表模式");
        } else {
            mWorthBuyingModeChangeTv.setSelected(true);
            mWorthBuyingModeChangeTv.setText("图片模式");
        }

        searchResultAdapter = new WorthBuyingAdapter();
        // Marks these rows as search results, separate from the category pages' adapters.
        searchResultAdapter.source = "search";
        searchLv.setAdapter(searchResultAdapter);
        // Returning false lets the list still scroll and click, while touching it closes the
        // keyboard and hides the cursor.
        searchLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DisplayUtil.hideSoftInput(mSearchKeywordEt);
                mSearchKeywordEt.setCursorVisible(false);
                return false;
            }
        });
        searchLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DisplayUtil.hideSoftInput(mSearchKeywordEt);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchLv.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
            @Override
            public void onExpand(View parent, int position) {
                // The expand callback gets a view inside the row, so the row's arrow and divider
                // are found through its parent.
                View view = (View)parent.getParent();
                View line = view.findViewById(R.id.item_worth_line_v);
                View ivArrow = view.findViewById(R.id.item_worth_arrow_iv);
                // The arrow's tag holds the expanded position while the row is open and -1 once it
                // collapses.
                ivArrow.setTag(position);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (ivArrow != null) {
                    ivArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCollapse(View parent, int position) {
                View view = (View)parent.getParent();
                View line = view.findViewById(R.id.item_worth_line_v);
                View ivArrow = view.findViewById(R.id.item_worth_arrow_iv);
                ivArrow.setTag(-1);
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (ivArrow != null) {
                    ivArrow.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action, whatever actionId or key event, runs the search, and returning true
        // consumes it.
        mSearchKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doSearch();
                return true;
            }
        });
        mSearchKeywordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                } else {
                }
            }

        });
        // Gaining focus opens the search overlay the same way a tap on the field does; losing
        // focus only hides the cursor and keeps the overlay open.
        mSearchKeywordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLv.setVisibility(View.VISIBLE);
                    searchBtnTv.setVisibility(View.VISIBLE);
                    mWorthBuyingModeChangeTv.setVisibility(View.GONE);
                    mSearchKeywordEt.setCursorVisible(true);
                } else {
                    mSearchKeywordEt.setCursorVisible(false);
                }
            }
        });

        // After a 1000 ms delay, focus moves to the surrounding input layout.
        App.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchInputLayout.requestFocus();
            }
        }, 1 * 1000);
    }

    /**
     * Does nothing while no categories are known. Pages are compared by position: the number of
     * pages must equal the number of categories, and each page's category_ids argument must equal
     * the category_id at the same index. For example, three saved pages against three categories
     * whose ids all match in order only refresh the pages, while a fourth category or any
     * reordering rebuilds everything.
     */
    private void initFragment() {
        if (mShowCategory != null && mShowCategory.length() > 0) {
            // 分类数或分类id变化时重建页面，旧页面移出
            boolean samePages = mShowCategory.length() == mFragmentList.size();
            for (int i = 0; samePages && i < mFragmentList.size(); i++) {
                samePages = mShowCategory.optJSONObject(i).optString("category_id")
                        .equals(mFragmentList.get(i).getArguments().getString("category_ids"));
            }
            if (!samePages) {
                // Old fragments are removed before the list is cleared so none stay attached to
                // the FragmentManager; commitAllowingStateLoss lets this run even after state has
                // been saved.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                for (WorthBuyingFragmentItem fragment : mFragmentList) {
                    if (fragment.isAdded()) {
                        ft.remove(fragment);
                    }
                }
                ft.commitAllowingStateLoss();
                mFragmentList.clear();
                for (int i = 0; i < mShowCategory.length(); i++) {
                    JSONObject object = mShowCategory.optJSONObject(i);
                    Bundle data = new Bundle();
                    data.putString("category_ids", object.optString("category_id"));
                    WorthBuyingFragmentItem itemFragment = WorthBuyingFragmentItem.newInstance(data);
                    itemFragment.setRefreshListener(itemRefreshListener);
                    mFragmentList.add(itemFragment);
                }

                // A new adapter is set so the ViewPager drops its old page views, and the pager
                // then starts on the first page, which becomes the current fragment.
                mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
                mWorthBuyingViewpager.setAdapter(mPagerAdapter);
                mWorthBuyingViewpager.setOnPageChangeListener(pageChangeListener);
                mWorthBuyingViewpager.setCurrentItem(0);
                mCurrentFragment = mFragmentList.get(0);
            } else {    // 分类未变，刷新已添加的页面
                for (WorthBuyingFragmentItem fragment : mFragmentList) {
                    if (fragment != null && fragment.isAdded()) {
                        fragment.onPageStart();
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the first pages exist and one has become current.
     */
    public void goTop() {
        if (mCurrentFragment != null) {
            mCurrentFragment.goTop();
        }
    }

    public void loadData() {
        getOrderFromWeb();
    }

    /**
     * The locally stored version is sent so the server can compare it with its own. With no
     * network only a toast is shown, and the pages already loaded from the cache stay.
     */
    private void getOrderFromWeb() {
        emptyView.setVisibility(View.GONE);
        long lastVersion = Persist.getLatestWorthBuying();

        if (!NetUtil.isNetworkAvailable(this)) {
            AlertToast.show(this, R.drawable.tips_no_net_refresh_fail, -1);
        } else {
            HttpManager.getWorthBuying(this, "get_all", lastVersion, false, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loadDataFail();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    parserResponse(responseString);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    L.d("**********************************");
                }
            });
        }
    }

    /**
     * Anything other than state "SUCCESS", or a body that is not JSON, goes to loadDataFail; on
     * success online_version is stored first, on the main thread, before parsing starts.
     */
    private void parserResponse(String responseString) {
        L.d(responseString);
        try {
            JSONObject json = new JSONObject(responseString);
            String result = json.optString("state");
            if (!"SUCCESS".equals(result)) {
                loadDataFail();
            } else {
                long newLastVersion = json.optLong("online_version");
                Persist.setLatestWorthBuying(newLastVersion);
                // Goods parsing runs off the main thread, and all_goods and diff are each parsed
                // when present. Pages are rebuilt only when a non-empty tag_list arrives; it is
                // persisted first so that loadDataFromLocal, run through the handler, reads the
                // new list.
                new Thread() {
                    @Override
                    public void run() {
                        if (json.has("all_goods")) {
                            AllParser.parserMetas(MainActivity.this, json.optJSONArray("all_goods"));
                        }
                        if (json.has("diff")) {
                            AllParser.parserMetas(MainActivity.this, json.optJSONArray("diff"));
                        }
                        if (json.has("tag_list")) { // 本地保存分类列表
                            mShowCategory = json.optJSONArray("tag_list");
                            if (mShowCategory != null && mShowCategory.length() > 0) {
                                Persist.setWorthBuyingShowCategory(mShowCategory.toString());
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadDataFail();
        }
    }

    /**
     * An empty stored value leaves the current pages as they are; a stored value that is not valid
     * JSON is logged and skipped.
     */
    private void loadDataFromLocal() {
        if (!TextUtils.isEmpty(Persist.getWorthBuyingShowCategory())) {
            try {
                mShowCategory = new JSONArray(Persist.getWorthBuyingShowCategory());
                mWorthBuyTabView.initView();
                initFragment();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDataFail() {
    }

    @Override
    public void onBackPressed() {
        // The exit window is 2.5f * 1000 = 2500 ms: a press at 0 ms warns, and a second press
        // before 2500 ms have passed exits. A later press resets the timer and warns again.
        if (System.currentTimeMillis() - lastBackPressTime > (long)(2.5f * 1000)) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.worth_buying_mode_change_tv)
    void onModeChange(View tv) {
        // Unselected means grid is active, so this switches to list; selected switches back to
        // grid. The stored mode, the selection, the label and the stat event are updated together.
        if (!tv.isSelected()) {
            Persist.setLastWorthBuyMode("list");
            mWorthBuyingModeChangeTv.setSelected(true);
            mWorthBuyingModeChangeTv.setText("图片模式");
            Stat.onEvent(this, "v3_WorthBuyChannelByList");
        } else {
            Persist.setLastWorthBuyMode("grid");
            Stat.onEvent(this, "v3_WorthBuyChannelByPic");
            mWorthBuyingModeChangeTv.setSelected(false);
            mWorthBuyingModeChangeTv.setText("列表模式");
        }

        // Pages not yet added are skipped here; when they are created later they presumably read
        // the stored mode, since it has already been saved above.
        for (WorthBuyingFragmentItem fragment : mFragmentList) {
            if (fragment != null && fragment.isAdded()) {
                fragment.changePreviewMode();
            }
        }
    }

    @OnClick({R.id.search_btn_tv, R.id.search_keyword_et})
    void onSearchClick(View btn) {
        // search_keyword_et opens the search overlay; search_btn_tv closes it, clearing the
        // keyword and results, restoring the mode button and resetting the empty text to the
        // network message.
        switch (btn.getId()) {
            case R.id.search_keyword_et:
                searchLv.setVisibility(View.VISIBLE);
                searchBtnTv.setVisibility(View.VISIBLE);
                mWorthBuyingModeChangeTv.setVisibility(View.GONE);
                mSearchKeywordEt.setCursorVisible(true);
                AppLogStat.saveOperationLog(this, "点击搜索框开始搜索", getClass().getName());
                break;
            case R.id.search_btn_tv:
                mSearchKeywordEt.setText("");
                searchBtnTv.setVisibility(View.GONE);
                searchLv.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchResultAdapter.setData(null);
                mWorthBuyingModeChangeTv.setVisibility(View.VISIBLE);
                searchResultAdapter.notifyDataSetChanged();
                mEmptyResultTv.setText("网络不佳，暂时无法获取结果");
                DisplayUtil.hideSoftInput(mSearchKeywordEt);
                mSearchKeywordEt.setCursorVisible(false);
                AppLogStat.saveOperationLog(this, "点击取消按钮取消搜索", getClass().getName());
                break;
        }
    }

    /**
     * An empty keyword shows the "nothing found" view without querying the database, and any other
     * keyword searches the local database.
     */
    private void doSearch() {
        mSearchKeywordEt.setCursorVisible(false);
        DisplayUtil.hideSoftInput(mSearchKeywordEt);
        if (TextUtils.isEmpty(mSearchKeywordEt.getText())) {
            emptyView.setVisibility(View.VISIBLE);
            mEmptyResultTv.setText("什么都没有搜索到哦");
            searchLv.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mEmptyResultTv.setText("网络不佳，暂时无法获取结果");
            searchLv.setVisibility(View.VISIBLE);
            loadDataFromDb();
        }
    }

    /**
     * The null checks rebuild the adapter or reattach it if that has not happened yet, so a search
     * still works then.
     */
    private void loadDataFromDb() {
        if (searchResultAdapter == null) {
            searchResultAdapter = new WorthBuyingAdapter();
        }
        if (searchLv != null && searchLv.getAdapter() == null) {
            searchLv.setAdapter(searchResultAdapter);
        }
        // Items are matched by title against the keyword exactly as typed; an empty list or a null
        // from the query ends up on the empty view below.
        List<Meta> allMeta = MetaDaoManager.getMetaByTitle(this, mSearchKeywordEt.getText().toString());
        searchResultAdapter.setData(allMeta);
        searchResultAdapter.notifyDataSetChanged();

        // 没有搜索结果时显示空视图
        if (searchResultAdapter.getCount() <= 0 && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            mEmptyResultTv.setText("什么都没有搜索到哦");
            searchLv.setVisibility(View.GONE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            mEmptyResultTv.setText("网络不佳，暂时无法获取结果");
            searchLv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages are fragments, but the pager handles their root views: instantiateItem returns the
     * view, and isViewFromObject compares it by identity.
     */
    class MyFragmentPagerAdapter extends PagerAdapter {
        ArrayList<WorthBuyingFragmentItem> fragments;
        FragmentManager fm;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<WorthBuyingFragmentItem> fragmentList) {
            this.fragments = fragmentList ;
            this.fm = fm;
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the pager; the fragment stays added, so when the page comes
            // back its existing view is attached again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // Each fragment is added without a container, and the pending transaction is run at
            // once so that getView below returns the created view rather than null.
            if (!fragment.isAdded()) { // 如果fragment还没有added
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            // A view that still has a parent is already in the pager, and adding it again would
            // throw, so it is attached only when it has no parent.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView()); // 为viewpager增加布局
            }
            return fragment.getView();
        }
    }
}
