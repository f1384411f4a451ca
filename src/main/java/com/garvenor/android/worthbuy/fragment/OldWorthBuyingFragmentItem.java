/*
 * Fragment that lists stored items for one category in a pull-to-refresh list whose rows slide
 * open. Local loads read the items off the main thread and hand them to showDataViewHandler as
 * message 0, which replaces the adapter's rows. A pull or loadData sends the last stored version
 * to the server; on success the new version is saved, the diff size is counted, both item arrays
 * are parsed on a worker thread, and message 2 then reloads the list from local storage. The
 * request's onFinish shows a tip for new items or an empty pull. The static isOtherLoading flag,
 * shared by every instance, makes an instance delay its first local load by 500 ms.
 */
package com.garvenor.android.worthbuy.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.garvenor.android.worthbuy.adapter.WorthBuyingAdapter;
import com.garvenor.android.worthbuy.network.HttpManager;
import com.garvenor.android.worthbuy.util.AppLogStat;
import com.garvenor.android.worthbuy.util.Persist;
import com.garvenor.android.worthbuy.util.Stat;
import com.garvenor.android.worthbuy.util.ViewUtil;
import com.garvenor.android.worthbuy.widget.AlertToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldWorthBuyingFragmentItem extends BaseTabFragment implements AdapterView.OnItemClickListener,
PullToRefreshBase.OnRefreshListener<ActionSlideExpandableListView>,PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Bound by the generated injector, which writes these package-visible fields directly.
	 */
	@InjectView(R.id.worth_buying_list)PullToRefreshSlideExpandableListView listView;
	@InjectView(R.id.refresh_tips_tv)TextView refreshTipsTv;
	@InjectView(R.id.empty_view)View emptyView;	
	/**
	 * Read from the "category_ids" argument; filters the local query and appears in the expand and
	 * collapse log text.
	 */
	private String categoryIds;
	WorthBuyingAdapter listAdapter;
	/**
	 * Set while an instance starts a local load and cleared by loadDataFromLocal right after the
	 * worker thread starts, not when its rows arrive.
	 */
	public static boolean isOtherLoading = false;
	@InjectView(R.id.progressbar)ImageView progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle  savedInstanceState) {  	
    	View v = inflater.inflate(R.layout.fragment_worth_buying_item, container, false);
    	// Must run before initView, which uses listView and progressbar.
    	ButterKnife.inject(this,v);
    	initView();
    	return v;
    }
    
    @Override  
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {  
        super.onViewCreated(view, savedInstanceState);  
        L.d("");
        isViewCreated = true;
    	// Another instance has a load flagged, so this one waits 500 ms and shows the refreshing
    	// state before reading its own rows.
    	if(isOtherLoading){      
    		new Handler().postDelayed(new Runnable() {									
    			@Override
    			public void run() {					
    				nextFetchedIdx = 0;
    				listView.setRefreshing();
    				loadDataFromLocal();							
    			}
    		}, 500);
    	}else {
    		isOtherLoading = true;
    		loadDataFromLocal();
    	}
        
    }  
    
	@Override
	public void onPageStart() {
		super.onPageStart();	
		 // Hides the empty view once the list has rows.
		 if(this.emptyView != null && !ViewUtil.isEmpty(listView)){
		    	this.emptyView.setVisibility(View.GONE);
		    }
		// Loading touches listView, so it only runs after onViewCreated has set the flag.
		if(isViewCreated){		
			isOtherLoading = true;
			loadDataFromLocal();
		}
		
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void initView(){		
		// Needs arguments to have been set, as newInstance does for a non-null bundle.
		categoryIds = getArguments().getString("category_ids");
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		// The progressbar's background must be an AnimationDrawable; clearing the image lets the
		// looping background animation show.
		AnimationDrawable animator = (AnimationDrawable) progressbar.getBackground();
		progressbar.setImageDrawable(null);
		animator.setOneShot(false);
		animator.start();		
		listAdapter = new WorthBuyingAdapter();
		listAdapter.source = "feed";
		listView.setAdapter(listAdapter);		
		listView.setVisibility(View.VISIBLE);
		listView.getRefreshableView().setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {					
			@Override
			public void onExpand(View itemView, int position) {
				// The parent row holds both the sliding part and the line and arrow views that
				// swap visibility.
				View parentView = (View)itemView.getParent();
				View lineV = parentView.findViewById(R.id.item_worth_line_v);
				View arrowV = parentView.findViewById(R.id.item_worth_arrow_iv);
				// The tag holds the row's position while the row is expanded and -1 after it
				// collapses.
				arrowV.setTag(position);
				if (lineV!=null) {
					lineV.setVisibility(View.GONE);
				}
				if (arrowV!=null) {
					arrowV.setVisibility(View.VISIBLE);
				}	
				AppLogStat.saveOperationLog(getActivity(), "点击展开cell 当前Tab:"+categoryIds+" 商品id:",getClass().getName()); 			
			}
			
			@Override
			public void onCollapse(View itemView, int position) {
				View parentView = (View)itemView.getParent();
				View lineV = parentView.findViewById(R.id.item_worth_line_v);
				View arrowV = parentView.findViewById(R.id.item_worth_arrow_iv);
				arrowV.setTag(-1);
				if (lineV!=null) {
					lineV.setVisibility(View.VISIBLE);
				}
				if (arrowV!=null) {
					arrowV.setVisibility(View.GONE);
				}
				AppLogStat.saveOperationLog(getActivity(), "点击关闭cell 当前Tab:"+categoryIds+" 商品id:",getClass().getName());
			}
			
		});
				
	}

	@Override
	public void goTop() {		
		if(listView != null && listView.getRefreshableView() != null){
			AbsListView view = listView.getRefreshableView();
			// From far down, the list first jumps to row 15 so the smooth scroll covers at most 15
			// rows; from row 200 it jumps to 15, then scrolls to 0.
			if(view.getFirstVisiblePosition() > 30)
			view.setSelection(15);
			view.smoothScrollToPosition(0); 
		}
	}

	private boolean isClicking = false;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * A null bundle leaves the fragment with no arguments.
	 */
	public static OldWorthBuyingFragmentItem newInstance(Bundle args){
    	OldWorthBuyingFragmentItem f = new OldWorthBuyingFragmentItem();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

	@Override
	public void loadData() {
		getOrderFromWeb();	
	}
	
	private int nextFetchedIdx = 0;
	private boolean isViewCreated = false;
	private int newDataCount = 0;
	private boolean isPullRefresh = false;
	
	/**
	 * The spinner shows only for an empty list; with no network a toast appears, the pull ends and
	 * no request is sent.
	 */
	private void getOrderFromWeb() {	
		newDataCount = 0;
		emptyView.setVisibility(View.GONE);
    	if(ViewUtil.isEmpty(listView)){
    		progressbar.setVisibility(View.VISIBLE);
    	}
		// The last stored version goes with the request so the server can answer with a diff since
		// then.
		long lastVersion = Persist.getLatestWorthBuying();
		if(!NetUtil.isNetworkAvailable(getActivity())){
			AlertToast.show(getActivity(), R.drawable.tips_no_net_refresh_fail, -1);
			 progressbar.setVisibility(View.GONE);
			 listView.onRefreshComplete();
		}else{
			HttpManager.getWorthBuying(getActivity(), "get_all", lastVersion, false, new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					loadDataFail();	
					L.d("ssssssssssss");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  String responseString) {
					parserResponse(responseString);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					L.d("**********************************");
					// A tip shows when new items arrived, or when a pull brought none; an
					// automatic load with none shows nothing. Clearing isPullRefresh here keeps
					// the next automatic load quiet.
					if ((newDataCount == 0 && isPullRefresh) || newDataCount > 0) {
						isPullRefresh = false;
						refreshTipsTv.setVisibility(View.VISIBLE);
						refreshTipsTv.setText(getRefreshTipText());
						// After 1300 ms the tip hides and the count resets.
						refreshTipsTv.postDelayed(new Runnable(){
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
		// With 5 new items the formatted resource string shows 5; with 0 a random entry of the
		// no-result array replaces it.
		String tipText = getString(R.string.worth_buy_refresh_tip,newDataCount);
		if (newDataCount == 0) {
			String[] items = getResources().getStringArray(R.array.worth_buy_refresh_noresult_tips);
			// Math.random is below 1, so the index ranges from 0 to length minus 1.
			int random = (int) (Math.random()*(items.length));
			tipText = items[random];
		}
		return tipText;
	}

	private void parserResponse(String responseString){
		L.d(responseString);
		try{
			final JSONObject json = new JSONObject(responseString);
			
			String result = json.optString("state");
			// Any state other than "SUCCESS", including a missing one, counts as failure.
			if(!"SUCCESS".equals(result)){
				loadDataFail();
				L.d("ssssssssssss");
			}else{
				// A missing online_version is stored as 0.
				long newLastVersion = json.optLong("online_version");
				Persist.setLatestWorthBuying(newLastVersion);
				// With rows already shown, the spinner and pull end now; for an empty list they
				// end when message 2 is handled.
				if(!ViewUtil.isEmpty(listView)){
					if(progressbar != null){
						progressbar.setVisibility(View.GONE);
					}
					listView.onRefreshComplete();
				}
				// The size of the diff list is the new item count. It is taken here, before the
				// request's onFinish reads it for the tip.
				JSONArray diff = json.optJSONArray("diff");
				if (diff != null) {
					newDataCount = diff.length();
				}
				// Parsing and storing run off the main thread. The result of the all_goods parse
				// is not used.
				new Thread(){
					public void run(){
						super.run();
						if(json.has("all_goods")){
							AllParser.parserMetas(getActivity(), json.optJSONArray("all_goods"));
						}
						if(json.has("diff")){
							AllParser.parserMetas(getActivity(), json.optJSONArray("diff"));
						}
						// Sent after both parses finish, so the reload reads the newly stored
						// items.
						showDataViewHandler.sendEmptyMessage(2);
					}
				}.start();
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			// Malformed JSON is handled like a failed request.
			loadDataFail();
			L.d("ssssssssssss");
		}
	}
	
	private void loadDataFromLocal() {
		// Returns at once; the rows arrive later through message 0.
		showNextDatas(listView);
		isOtherLoading = false;
	}
	
	private void loadDataFail(){
		// Failure is shown only on an empty list. With rows present, only the pull ends.
		if(ViewUtil.isEmpty(listView)){
			if(emptyView != null){
				emptyView.setVisibility(View.VISIBLE);
				if(progressbar != null){
					progressbar.setVisibility(View.GONE);
				}
			}
		}
		listView.onRefreshComplete();
	}
	 
	 // 0: local data for the adapter, 2: web sync finished, reload from local
	 private Handler showDataViewHandler = new Handler(){
         @Override
        public void handleMessage(Message msg) {
         super.handleMessage(msg);
         // Every message, whatever its code, ends with the spinner hidden and the pull completed.
         switch (msg.what) {
        	case 0:
        		  // The rows read off the main thread reach the adapter here, on its own thread.
        		  listAdapter.setData(null);
        		  listAdapter.setData((List<Meta>) msg.obj);
        		  // Closes any open row before the new rows are drawn.
        		  listView.getRefreshableView().collapse();
                  listAdapter.notifyDataSetChanged();
        		
        		break;
        	case 2:
        		// Message 0 follows only if the category has stored rows.
        		showNextDatas(listView);
        		break;
		default:
			break;
         }
         if(progressbar != null){
        	 progressbar.setVisibility(View.GONE);
         }
         listView.onRefreshComplete();
         }
             
    };
    
	 private void showNextDatas(PullToRefreshBase currentListView){
		 new Thread(){
				public void run() {
					// Runs on the worker thread; getActivity is read here as well.
					List<Meta> data = MetaDaoManager.getMetaByCategoryId(getActivity(),categoryIds);
					
					// A null or empty result sends nothing, so the adapter keeps its current rows.
					if(data != null && data.size()>0){
						showDataViewHandler.obtainMessage(0, data).sendToTarget();
					}
				}
			}.start();
			
		 
	}
	
    @Override
    public void onLastItemVisible() {
    }
        
	@Override
	public void onRefresh(PullToRefreshBase<ActionSlideExpandableListView> refreshView) {
		// Marks the load as a pull so onFinish shows a tip even when no new items come.
		isPullRefresh = true;
		nextFetchedIdx = 0;
		Stat.onEvent(getActivity(), "worthBuyDropDownClick", "值得买下拉点击次数");
		loadData();
		// The outside listener is told after the request has started; when none is set it is
		// skipped.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private OnFragmentItemRefreshListener refreshListener;

	public interface OnFragmentItemRefreshListener{
		void onRefresh();
	}

	public OnFragmentItemRefreshListener getRefreshListener() {
		return refreshListener;
	}

	public void setRefreshListener(OnFragmentItemRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
}
