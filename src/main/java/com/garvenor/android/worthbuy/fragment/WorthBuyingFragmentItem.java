/*
 * Shows the goods of one category from a local database, either as a slide-expandable list or as a
 * list of grid rows, and refreshes that database from the network. A fetch sends the last stored
 * version; parserResponse stores the new version and counts the "diff" entries. A background
 * thread then rewrites the database and posts to showDataViewHandler, which re-reads the rows by
 * category off the main thread and hands them to both adapters. Opening the page or creating the
 * view only re-reads the database. The persisted display mode picks which view is current, and
 * changePreviewMode carries the top position across when the mode changes.
 */
package com.garvenor.android.worthbuy.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garvenor.android.base.BaseTabFragment;
import com.garvenor.android.data.MetaDaoManager;
import com.garvenor.android.data.model.Meta;
import com.garvenor.android.parser.AllParser;
import com.garvenor.android.util.L;
import com.garvenor.android.util.NetUtil;
import com.garvenor.android.worthbuy.R;
import com.garvenor.android.worthbuy.adapter.EAdapter;
import com.garvenor.android.worthbuy.adapter.WorthBuyingAdapter;
import com.garvenor.android.worthbuy.adapter.WorthBuyingGridAdapter;
import com.garvenor.android.worthbuy.network.HttpManager;
import com.garvenor.android.worthbuy.util.AppLogStat;
import com.garvenor.android.worthbuy.util.Persist;
import com.garvenor.android.worthbuy.util.Stat;
import com.garvenor.android.worthbuy.util.ViewUtil;
import com.garvenor.android.worthbuy.widget.AlertToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls on the expandable list arrive at onRefresh below, while pulls on the grid use an anonymous
 * listener set in initView; both views report a visible last item to this object.
 */
public class WorthBuyingFragmentItem extends BaseTabFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ActionSlideExpandableListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Static, so it is shared by every instance of this fragment. The first instance to create its
     * view loads its cache at once and sets this to true. An instance whose view is created while
     * it is true waits 500 ms, shows the refreshing header and then loads. loadDataFromLocal
     * clears it right after starting the read thread.
     */
    public static boolean isOtherLoading = false;

    @InjectView(R.id.worth_buying_list)
    PullToRefreshSlideExpandableListView listView;

    @InjectView(R.id.worth_buying_grid)
    PullToRefreshListView gridListView;

    @InjectView(R.id.refresh_tips_tv)
    TextView refreshTipsTv;

    @InjectView(R.id.empty_view)
    View emptyView;

    @InjectView(R.id.progressbar)
    ImageView progressbar;

    private boolean isClicking = false;
    /**
     * Reset to 0 before each full reload, whether from a pull or from a mode change that finds no
     * rows.
     */
    private int nextFetchedIdx = 0;
    /**
     * Taken from the "category_ids" argument; the database read filters by it, and the
     * expand/collapse log lines include it.
     */
    private String categoryIds;

    private WorthBuyingAdapter listAdapter;
    private WorthBuyingGridAdapter gridAdapter;
    /**
     * adapter and currentView always point at the pair that is showing; the handler and
     * loadDataFail end the pull on currentView, and changePreviewMode swaps both together.
     */
    private EAdapter adapter;
    private PullToRefreshBase currentView;
    /**
     * Lets onPageStart skip loading until onViewCreated has run.
     */
    private boolean isViewCreated = false;

    /**
     * Size of the "diff" array in the last successful response, used for the refresh tip; zeroed
     * when a fetch starts and 1300 ms after the tip appears.
     */
    private int newDataCount = 0;
    /**
     * Set by a user pull so the tip shows even when no new items arrived; cleared once the tip is
     * shown.
     */
    private boolean isPullRefresh = false;

    // 切换显示模式时要选中的首个可见位置
    private int currentTopIndex = 0;

    /**
     * Told on a list pull and again through message 4 after a successful response has been written
     * to the database.
     */
    private OnFragmentItemRefreshListener refreshListener;

    /**
     * Bound to the looper of the thread that builds the fragment; the background threads below
     * post here so adapters are filled and notified on that thread. Codes: 0 list only, 1 grid
     * only, 2 re-read the database, 3 give both adapters the rows read, 4 tell the refresh listener.
     */
    private Handler showDataViewHandler = new Handler() {
        // Whatever the code, the progress bar is hidden and the current view's pull ends
        // afterwards, so code 4 also stops the refresh animation.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listView.getRefreshableView().collapse();
                    listAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    gridAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    showNextDatas();
                    break;
                case 3:
                    // The rows read off the main thread are handed to the adapters here, so a list
                    // never lays out data it has not been told of.
                    List<Meta> metas = (List<Meta>) msg.obj;
                    // Both adapters get the same rows; the grid helpers below read
                    // gridAdapter.getData() back as a list of lists of items.
                    listAdapter.setData(null);
                    listAdapter.setData(metas);
                    gridAdapter.setData(null);
                    gridAdapter.setData((List) metas);
                    // Any expanded row is collapsed before the rows change under it.
                    listView.getRefreshableView().collapse();
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    break;
            }
            if (progressbar != null) {
                progressbar.setVisibility(View.GONE);
            }
            currentView.onRefreshComplete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_worth_buying_item, container, false);
        // Views must be injected before initView, which uses them straight away.
        ButterKnife.inject(this, v);
        initView();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.d("");
        isViewCreated = true;
        // Another instance loading already, so this one defers its own read by 500 ms.
        if (isOtherLoading) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextFetchedIdx = 0;
                    listView.setRefreshing();
                    loadDataFromLocal();
                }
            }, 500);
        } else {
            // 首次加载显示缓存
            isOtherLoading = true;
            loadDataFromLocal();
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Rows already on screen mean the empty view must not cover them.
        if (emptyView != null && !ViewUtil.isEmpty(listView))
            emptyView.setVisibility(View.GONE);
        if (isViewCreated) {
            isOtherLoading = true;
            loadDataFromLocal();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Arguments must exist: newInstance sets none for a null bundle, and getArguments() then
        // returns null here.
        categoryIds = getArguments().getString("category_ids");

        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);

        // The grid pull does the same reload as the list pull but does not call refreshListener
        // directly.
        gridListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullRefresh = true;
                nextFetchedIdx = 0;
                loadData();
            }
        });
        gridListView.setOnLastItemVisibleListener(this);
        gridListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The spinner animates through its background drawable; clearing the image keeps the
        // background visible, and setOneShot(false) makes it loop.
        AnimationDrawable animator = (AnimationDrawable) progressbar.getBackground();
        progressbar.setImageDrawable(null);
        animator.setOneShot(false);
        animator.start();

        listAdapter = new WorthBuyingAdapter();
        listAdapter.source = "feed";
        listView.setAdapter(listAdapter);

        gridAdapter = new WorthBuyingGridAdapter();
        gridListView.setAdapter(gridAdapter);

        // Any saved value other than "grid", null included, starts in list mode.
        if ("grid".equals(Persist.getLastWorthBuyMode())) {
            currentView = gridListView;
            adapter = gridAdapter;
            listView.setVisibility(View.GONE);
            gridListView.setVisibility(View.VISIBLE);
        } else {
            currentView = listView;
            adapter = listAdapter;
            listView.setVisibility(View.VISIBLE);
            gridListView.setVisibility(View.GONE);
        }

        // Expanding a row hides its divider line and shows its arrow; collapsing reverses both,
        // and each step is written to the operation log.
        listView.getRefreshableView().setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
            @Override
            public void onExpand(View itemView, int position) {
                View parentView = (View) itemView.getParent(); // 得到整个item 的view
                View lineV = parentView.findViewById(R.id.item_worth_line_v);
                View arrowV = parentView.findViewById(R.id.item_worth_arrow_iv);
                // While expanded the arrow's tag holds the row's position; collapsing sets it back to
                // -1.
                arrowV.setTag(position);
                if (lineV != null) {
                    lineV.setVisibility(View.GONE);
                }
                if (arrowV != null) {
                    arrowV.setVisibility(View.VISIBLE);
                }

                AppLogStat.saveOperationLog(getActivity(), "点击展开cell 当前Tab:" + categoryIds + " 商品id:", getClass().getName());
            }

            @Override
            public void onCollapse(View itemView, int position) {
                View parentView = (View) itemView.getParent(); // 得到整个item 的view
                View lineV = parentView.findViewById(R.id.item_worth_line_v);
                View arrowV = parentView.findViewById(R.id.item_worth_arrow_iv);
                // Position -1 marks the row as collapsed.
                arrowV.setTag(-1);
                if (lineV != null) {
                    lineV.setVisibility(View.VISIBLE);
                }
                if (arrowV != null) {
                    arrowV.setVisibility(View.GONE);
                }
                AppLogStat.saveOperationLog(getActivity(), "点击关闭cell 当前Tab:" + categoryIds + " 商品id:", getClass().getName());
            }
        });

    }

    @Override
    public void goTop() {
        // Does nothing before the views exist.
        if (currentView == null || currentView.getRefreshableView() == null) {
            return;
        }
        AbsListView view = (AbsListView) currentView.getRefreshableView();
        // A long list is first jumped near the top so the smooth scroll is short: at first visible
        // 120 it jumps to 15, then scrolls 15 rows to 0.
        if (view.getFirstVisiblePosition() > 30) {
            view.setSelection(15);
        }
        view.smoothScrollToPosition(0);
    }

    @Override
    public void loadData() {
        getOrderFromWeb();
    }

    /* 从web端拉取列表 */
    private void getOrderFromWeb() {
        newDataCount = 0;
        emptyView.setVisibility(View.GONE);
        // The spinner is shown only over an empty list; a pull on a filled list keeps just the
        // pull header.
        if (ViewUtil.isEmpty(listView)) {
            progressbar.setVisibility(View.VISIBLE);
        }
        // The stored version goes with the request, and parserResponse replaces it with the
        // server's "online_version".
        long lastVersion = Persist.getLatestWorthBuying();
        // Without a network the pull is ended at once and no request is made.
        if (!NetUtil.isNetworkAvailable(getActivity())) {
            AlertToast.show(getActivity(), R.drawable.tips_no_net_refresh_fail, -1);
            progressbar.setVisibility(View.GONE);
            currentView.onRefreshComplete();
        } else {
            HttpManager.getWorthBuying(getActivity(), "get_all", lastVersion, false, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    loadDataFail();
                    L.d("ssssssssssss");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    //返回成功，解析
                    parserResponse(response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    L.d("**********************************");
                    // The tip shows after any fetch that brought new items, or after a user pull
                    // even with none. An automatic load with 0 new items shows nothing, a pull
                    // with 0 shows a random "no result" line, and 5 new items show the counted
                    // text. newDataCount is already set here because parserResponse counts the
                    // diff before starting its thread.
                    if (newDataCount == 0 && isPullRefresh || newDataCount > 0) {
                        isPullRefresh = false;
                        refreshTipsTv.setVisibility(View.VISIBLE);
                        refreshTipsTv.setText(getRefreshTipText());
                        refreshTipsTv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshTipsTv.setVisibility(View.GONE);
                                newDataCount = 0;
                            }
                        }, 1300);
                    }
                }
            });
        }
    }

    private String getRefreshTipText() {
        // The counted text is replaced when there are no new items. Math.random() is below 1, so
        // the index runs from 0 to length-1; with 4 lines, 0.99 gives index 3.
        String tipText = getString(R.string.worth_buy_refresh_tip, newDataCount);
        if (newDataCount == 0) {
            String[] items = getResources().getStringArray(R.array.worth_buy_refresh_noresult_tips);
            int random = (int) (Math.random() * items.length);
            tipText = items[random];
        }
        return tipText;
    }

    private void parserResponse(final String response) {
        L.d(response);
        try {
            final JSONObject json = new JSONObject(response);
            String result = json.optString("state"); // 判断json串状态，成功还是失败

            // Any state other than "SUCCESS" is handled as a failure.
            if ("SUCCESS".equals(result)) {
                final long newLastVersion = json.optLong("online_version"); // 获取最新的version,用于拉取增量更新
                // The version is stored before the database write, which runs later on another
                // thread.
                Persist.setLatestWorthBuying(newLastVersion); // 更新最新的version
                // The pull ends as soon as the response is accepted, before the database rewrite
                // finishes.
                if (listView != null) {
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    currentView.onRefreshComplete();
                }
                //解析增量数据
                {
                    // The diff is only counted here; the worker thread reads "diff" from the JSON
                    // again to store it.
                    JSONArray diff = new JSONArray();
                    if (json.has("diff")) {
                        diff = json.optJSONArray("diff");
                        if (diff != null) {
                            newDataCount = diff.length();
                        }
                    }
                }
                //解析全量数据
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        JSONArray goods = new JSONArray();
                        //全量缓存
                        if (json.has("all_goods")) {
                            goods = json.optJSONArray("all_goods");
                        }

                        //如果全量缓存存在则刷新数据库
                        if (goods.length() > 0) {
                            // 删除数据库中原有数据
                            MetaDaoManager.removeAllMetas(getActivity());
                            // 解析新的数据到数据库
                            AllParser.parserMetas(getActivity(), json.optJSONArray("all_goods"));
                        }
                        // 增量数据无论有无全量都存入数据库
                        AllParser.parserMetas(getActivity(), json.optJSONArray("diff"));

                        //从数据库读取数据至内存并刷新视图
                        showDataViewHandler.sendEmptyMessage(4);
                        showDataViewHandler.sendEmptyMessage(2);
                    }
                }.start();

            } else {
                // 失败时显示空视图
                loadDataFail();
                L.d("ssssssssssss");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadDataFail();
            L.d("ssssssssssss");
        }
    }

    /*  从本地数据库拉取列表 */
    private void loadDataFromLocal() {
        // The read runs on its own thread, so the flag is cleared before any rows arrive.
        showNextDatas();
        isOtherLoading = false;
    }

    private void loadDataFail() {
        // With rows already shown, existing content stays and only the pull ends.
        if (ViewUtil.isEmpty(listView) && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (progressbar != null) {
                progressbar.setVisibility(View.GONE);
            }
        }
        currentView.onRefreshComplete();
    }

    private void showNextDatas() {
        // readdata
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread; the result reaches the views only through message 3.
                List<Meta> metas = MetaDaoManager.getMetaByCategoryId(getActivity(), categoryIds);

                // An empty or null result posts nothing, so the adapters keep their rows and the
                // handler does not run for this read.
                if (metas != null && metas.size() > 0) {
                    Message msg = new Message();
                    msg.obj = metas;
                    msg.what = 3;
                    showDataViewHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The saved mode is read as the mode to switch to: "list" selects the list, and any other
     * value selects the grid.
     */
    public void changePreviewMode() {
        Stat.onEvent(getActivity(), "worthBuyChangeMode");

        String isListStr = Persist.getLastWorthBuyMode();
        boolean isList = false;
        if (!TextUtils.isEmpty(isListStr) && "list".equals(isListStr)) {
            isList = true;
        }
        if (isList) {
            currentView = listView;
            adapter = listAdapter;
            // The top grid row is turned into an item index before the list is shown.
            getGridFirstVisibalePositionForList();
            Stat.onEvent(getActivity(), "v3_WorthBuyChannelByList");
        } else {
            currentView = gridListView;
            adapter = gridAdapter;
            getGridFirstVisibalePositionFor(listView.getRefreshableView().getFirstVisiblePosition());
            Stat.onEvent(getActivity(), "v3_WorthBuyChannelByPic");
        }

        // A target adapter without rows triggers a database re-read; the rows arrive later through
        // message 3.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            nextFetchedIdx = 0;
            showNextDatas();
        }

        // Both views are hidden before the current one is shown, so the mode in use is the only
        // one visible.
        listView.setVisibility(View.GONE);
        gridListView.setVisibility(View.GONE);
        currentView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        ((AbsListView) currentView.getRefreshableView()).setSelection(currentTopIndex);
    }

    /**
     * Adds up the item counts of the grid rows above the first visible row. With two items per row
     * and row 3 on top, index is 2+2+2 = 6, so the list selects item 6. With no grid rows,
     * currentTopIndex keeps its old value.
     */
    private void getGridFirstVisibalePositionForList() {
        if (gridAdapter != null) {
            int position = gridListView.getRefreshableView().getFirstVisiblePosition();
            List<Object> data = gridAdapter.getData();
            if (data != null && data.size() > 0) {
                int index = 0;
                for (int i = 0; i < data.size() && i != position; i++) {
                    List<Object> currentItem = (List<Object>) data.get(i);
                    index = index + currentItem.size();
                }
                currentTopIndex = index;
            }
        }
    }

    /**
     * Walks the grid rows, adding their item counts, until the count before row i reaches the list
     * position, then sets currentTopIndex to i+1. With two items per row and position 5: row 0
     * count 0, row 1 count 2, row 2 count 4, row 3 count 6 >= 5, so the result is 4. A position
     * past the last row leaves the old value.
     */
    private void getGridFirstVisibalePositionFor(int position) {
        if (gridAdapter != null) {
            List<Object> data = gridAdapter.getData();
            if (data != null && data.size() > 0) {
                int index = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (index >= position) {
                        currentTopIndex = i + 1;
                        return;
                    }
                    List<Object> currentItem = (List<Object>) data.get(i);
                    index = index + currentItem.size();
                }
            }
        }
    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The listener is told here at once, and a successful response tells it again through message
     * 4.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ActionSlideExpandableListView> refreshView) {
        isPullRefresh = true;
        nextFetchedIdx = 0;
        Stat.onEvent(getActivity(), "worthBuyDropDownClick", "值得买下拉点击次数");
        loadData();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Pass a bundle holding "category_ids"; initView reads it when the view is created.
     */
    public static WorthBuyingFragmentItem newInstance(Bundle bundle) {
        WorthBuyingFragmentItem f = new WorthBuyingFragmentItem();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }


    public OnFragmentItemRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(
            OnFragmentItemRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Implemented by the holder of this fragment, which is told when a refresh starts or a
     * response has been stored.
     */
    public interface OnFragmentItemRefreshListener {
        void onRefresh();
    }
}
