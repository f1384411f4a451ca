/*
 * Shows goods split by category in a swipeable pager with a tab strip above it, plus a title
 * search over locally stored items. onCreate binds views, wires the search listeners, shows the
 * categories cached in Persist, and 200 ms later asks the server for changes since the stored
 * version. A successful reply is stored on a worker thread, which then messages handler; handler
 * re-reads the cached categories and rebuilds the pages only when the category ids differ. Search
 * queries MetaDaoManager by title and switches between the result list and the empty view.
 */
package com.garvenor.android.worthbuy;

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

public class OldMainActivity extends BaseFragmentActivity {
  /**
   * These are filled by the generated injector during onCreate, so they must not be used before
   * ButterKnife.inject runs.
   */
  @InjectView(R.id.empty_view) View emptyView;
  @InjectView(R.id.empty_result_tv) TextView mEmptyResultTv;
  @InjectView(R.id.re_search_btn) View mReSearchBtn;
  @InjectView(R.id.content_layout) View mContentLayout;
  @InjectView(R.id.tab_item_layout) WorthBuyTabView mWorthBuyTabView;
  @InjectView(R.id.worth_buying_viewpager) ViewPager mWorthBuyingViewpager;
  @InjectView(R.id.search_keyword_et) EditText mSearchKeywordEt;
  @InjectView(R.id.search_input_layout) View mSearchInputLayout;
  @InjectView(R.id.search_btn_tv) TextView searchBtnTv;
  @InjectView(R.id.worth_buy_search_lv) ActionSlideExpandableListView searchLv;

  /**
   * The page on screen. It is set on tab click, on swipe and on rebuild, and is null until pages
   * first exist, which goTop checks for.
   */
  private BaseTabFragment mCurrentFragment;
  private PagerAdapter mPagerAdapter;
  /**
   * The category list from the cache or the server. Each entry's "category_id" becomes one pager
   * page, in array order.
   */
  private JSONArray mShowCategory;
  /**
   * Time of the back press that showed the exit toast. Starting at 0 makes the first press always
   * show the toast.
   */
  private long lastBackPressTime;
  private WorthBuyingAdapter searchResultAdapter;

  /**
   * One fragment per category, in pager order. MyFragmentPagerAdapter holds this same list object,
   * so clearing or adding here changes the adapter's count.
   */
  private ArrayList<WorthBuyingFragmentItem> mFragmentList =
      new ArrayList<WorthBuyingFragmentItem>();

  /**
   * A refresh from any one page restarts every page that is currently added, not only the caller.
   */
  private WorthBuyingFragmentItem.OnFragmentItemRefreshListener itemRefreshListener =
      new WorthBuyingFragmentItem.OnFragmentItemRefreshListener() {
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
   * Keeps the tab highlight and mCurrentFragment in step with swipes. The index is valid only
   * while mFragmentList matches the adapter.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageSelected(int index) {
      mWorthBuyTabView.setSelectedItem(index);
      mCurrentFragment = mFragmentList.get(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Built on the main thread, so a message sent from parserResponse's worker thread runs
   * loadDataFromLocal back on the main thread, where views may be touched.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      loadDataFromLocal();
    }
  };

  /**
   * Uses each fragment's own root view as the page object, so isViewFromObject is an identity
   * check. destroyItem removes only the view; the fragment stays added and is reused later.
   */
  class MyFragmentPagerAdapter extends PagerAdapter {
    FragmentManager fm;
    ArrayList<WorthBuyingFragmentItem> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm,
        ArrayList<WorthBuyingFragmentItem> fragments) {
      this.fragments = fragments;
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
      container.removeView((View) object);
    }

    /**
     * A fragment not yet in the manager is added without a container and executed at once, so
     * getView is non-null below. A view still attached from an earlier call is not added again.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment = fragments.get(position);
      if (!fragment.isAdded()) { // 如果fragment还没有added
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
      }
      if (fragment.getView().getParent() == null) {
        container.addView(fragment.getView()); // 为viewpager增加布局
      }
      return fragment.getView();
    }
  }

  /**
   * setContentView must come before inject, because the injector finds ids in the layout. initView
   * must come before initData, which fills the tab view and pager.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.inject(this);
    initView();
    initData();
  }

  /**
   * Cached categories show at once. The network request starts 200 ms later, and its result
   * arrives through handler.
   */
  private void initData() {
    loadDataFromLocal();
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        loadData();
      }
    }, 200);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Position indexes both the pager and mFragmentList, so the two must stay the same length.
   */
  private AdapterView.OnItemClickListener tabItemListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      mWorthBuyingViewpager.setCurrentItem(position);
      mCurrentFragment = mFragmentList.get(position);
      AppLogStat.saveOperationLog(OldMainActivity.this,  "点击Tab切换，点击TabID " + id,
          getClass().getName());
    }
  };

  /**
   * Touching or scrolling the result list hides the keyboard. The touch listener returns false, so
   * the list still handles the event.
   */
  private void initView() {
    mWorthBuyTabView.setOnItemClickListener(tabItemListener);
    searchResultAdapter = new WorthBuyingAdapter();
    searchResultAdapter.source = "search";
    searchLv.setAdapter(searchResultAdapter);
    searchLv.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        DisplayUtil.hideSoftInput(mSearchKeywordEt);
        return false;
      }
    });
    searchLv.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        DisplayUtil.hideSoftInput(mSearchKeywordEt);
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {

      }
    });
    searchLv.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
      // Hides the divider and shows the arrow of the expanded row; onCollapse reverses this.
      @Override
      public void onExpand(View itemView, int position) {
        View parentView = (View) itemView.getParent();
        View lineV = parentView.findViewById(R.id.item_worth_line_v);
        View arrowV = parentView.findViewById(R.id.item_worth_arrow_iv);
        // While expanded the arrow holds the row's position as its tag, and collapsing sets -1.
        arrowV.setTag(position);
        if (lineV != null) lineV.setVisibility(View.GONE);
        if (arrowV != null) arrowV.setVisibility(View.VISIBLE);
      }

      @Override
      public void onCollapse(View itemView, int position) {
        View parentView = (View) itemView.getParent();
        View lineV = parentView.findViewById(R.id.item_worth_line_v);
        View arrowV = parentView.findViewById(R.id.item_worth_arrow_iv);
        arrowV.setTag(-1);
        if (lineV != null) lineV.setVisibility(View.VISIBLE);
        if (arrowV != null) arrowV.setVisibility(View.GONE);
      }
    });

    // Every editor action triggers a search whatever actionId is, and returning true consumes it.
    mSearchKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        DisplayUtil.hideSoftInput(mSearchKeywordEt);
        doSearch();
        return true;
      }
    });
    mSearchKeywordEt.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      // Searches on each edit. Clearing the text skips doSearch, so the last results stay in the
      // adapter.
      @Override
      public void afterTextChanged(Editable s) {

        if (!TextUtils.isEmpty(s)) {
          doSearch();
        }
      }
    });
    // Focus only shows the list and the cancel button. Hiding them is left to the cancel branch of
    // onSearchClick.
    mSearchKeywordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          searchLv.setVisibility(View.VISIBLE);
          searchBtnTv.setVisibility(View.VISIBLE);
        }
      }
    });
    // After 1000 ms, focus is requested for the input container through App.handler.
    App.handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        mSearchInputLayout.requestFocus();
      }
    }, 1000);
  }

  /**
   * Rebuild path: every added fragment is removed in one transaction, then one new fragment is
   * made per category. A fresh adapter is set and the pager returns to page 0.
   */
  private void initFragment() {
    // Pages are rebuilt when the category count or any category id changes, for example from 5
    // cached to 6 from the server, and the old pages leave the fragment manager. With the same
    // categories the fragments are kept and just restarted. A null or empty list changes nothing.
    if (mShowCategory != null && mShowCategory.length() > 0) {
      // Sizes are compared first, then ids pair by pair, stopping at the first mismatch. For
      // example, [a,b,c] against [a,c,b] fails at index 1 and forces a rebuild.
      boolean samePages = mShowCategory.length() == mFragmentList.size();
      for (int i = 0; samePages && i < mFragmentList.size(); i++) {
        samePages = mShowCategory.optJSONObject(i).optString("category_id")
            .equals(mFragmentList.get(i).getArguments().getString("category_ids"));
      }
      if (!samePages) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (WorthBuyingFragmentItem fragment : mFragmentList) {
          if (fragment.isAdded()) {
            ft.remove(fragment);
          }
        }
        ft.commitAllowingStateLoss();
        mFragmentList.clear();

        for (int i = 0; i < mShowCategory.length(); i++) {
          JSONObject category = mShowCategory.optJSONObject(i);

          Bundle data = new Bundle();
          data.putString("category_ids", category.optString("category_id"));

          WorthBuyingFragmentItem itemFragment =
              WorthBuyingFragmentItem.newInstance(data);
          itemFragment.setRefreshListener(itemRefreshListener);
          mFragmentList.add(itemFragment);
        }

        // mShowCategory is non-empty here, so get(0) below always has a page.
        mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mWorthBuyingViewpager.setAdapter(mPagerAdapter);
        mWorthBuyingViewpager.setOnPageChangeListener(pageChangeListener);
        mWorthBuyingViewpager.setCurrentItem(0);
        mCurrentFragment = mFragmentList.get(0);
      } else {
        // The categories are unchanged, so the existing fragments are only restarted.
        for (WorthBuyingFragmentItem fragment : mFragmentList) {
          if (fragment != null && fragment.isAdded()) {
            fragment.onPageStart();
          }
        }
      }
    }
  }

  public void goTop() {
    if (mCurrentFragment != null) {
      mCurrentFragment.goTop();
    }
  }

  public void loadData() {
    getOrderFromWeb();
  }

  /**
   * The stored version goes with the request so the server can reply with a diff. Without a
   * network, only a toast is shown and nothing is requested.
   */
  private void getOrderFromWeb() {
    emptyView.setVisibility(View.GONE);
    final long lastVersion = Persist.getLatestWorthBuying();
    if (!NetUtil.isNetworkAvailable(this)) {
      AlertToast.show(this, R.drawable.tips_no_net_refresh_fail, -1);
    } else {

      HttpManager.getWorthBuying(this, "get_all", lastVersion, false,
          new TextHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
              parserResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
              loadDataFail();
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
   * Only a "state" of "SUCCESS" is accepted; anything else, or unparseable JSON, goes to
   * loadDataFail. The version is stored before items are parsed, and parsing runs on a new thread.
   * "all_goods" and "diff" are each parsed when present.
   */
  private void parserResponse(String responseString) {
    L.d(responseString);
    try {
      final JSONObject json = new JSONObject(responseString);
      String result = json.optString("state");
      if (!"SUCCESS".equals(result)) {
        loadDataFail();
      } else {
        long lastVersion = json.optLong("online_version");
        Persist.setLatestWorthBuying(lastVersion);

        new Thread() {
          @Override public void run() {
            if (json.has("all_goods")) {
              AllParser.parserMetas(OldMainActivity.this, json.optJSONArray("all_goods"));
            }
            if (json.has("diff")) {
              AllParser.parserMetas(OldMainActivity.this, json.optJSONArray("diff"));
            }

            if (json.has("tag_list")) {
              // A non-empty "tag_list" is persisted and then signalled through handler. The
              // handler re-reads the persisted string rather than using this array directly.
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
   * Reads the persisted categories. An empty string does nothing, and a parse failure leaves the
   * current pages and mShowCategory as they were.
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

  /**
   * The exit window is 2500 ms. With the last press at 10000 ms, a press at 12000 exits (gap
   * 2000). A press at 13000 only shows the toast again and resets the time.
   */
  @Override
  public void onBackPressed() {
    // 防止未操作立即返回键
    if ((System.currentTimeMillis() - lastBackPressTime) > 2500) {
      lastBackPressTime = System.currentTimeMillis();
      Toast.makeText(OldMainActivity.this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * The cancel button clears and hides the whole search state. A tap on the field opens the result
   * list.
   */
  @OnClick({R.id.search_keyword_et, R.id.search_btn_tv})
  void onSearchClick(View v) {
    switch (v.getId()) {
      case R.id.search_btn_tv:
        // This fires afterTextChanged, but the text is empty, so no search runs.
        mSearchKeywordEt.setText("");
        searchBtnTv.setVisibility(View.GONE);
        searchLv.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        searchResultAdapter.setData(null);
        searchResultAdapter.notifyDataSetChanged();
        mEmptyResultTv.setText("网络不佳，暂时无法获取结果");
        DisplayUtil.hideSoftInput(mSearchKeywordEt);
        AppLogStat.saveOperationLog(OldMainActivity.this,  "点击取消按钮取消搜索", getClass().getName());
        break;

      case R.id.search_keyword_et:
        searchLv.setVisibility(View.VISIBLE);
        searchBtnTv.setVisibility(View.VISIBLE);
        AppLogStat.saveOperationLog(OldMainActivity.this,  "点击搜索框开始搜索", getClass().getName());
        break;
    }
  }

  /**
   * Empty input shows the nothing-found message without querying. Otherwise, loadDataFromDb
   * decides which of the list or the empty view is shown.
   */
  private void doSearch() {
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
   * Creates the adapter and attaches it only if needed, then replaces its data with the title
   * matches for the current text.
   */
  private void loadDataFromDb() {
    if (searchResultAdapter == null) {
      searchResultAdapter = new WorthBuyingAdapter();
    }

    if (searchLv != null && searchLv.getAdapter() == null) {
      searchLv.setAdapter(searchResultAdapter);
    }
    List<Meta> allMeta =
        MetaDaoManager.getMetaByTitle(this, mSearchKeywordEt.getText().toString());
    searchResultAdapter.setData(allMeta);
    searchResultAdapter.notifyDataSetChanged();
    // Zero matches swap the list for the nothing-found text. Any match restores the list and the
    // poor-network text.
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
}
