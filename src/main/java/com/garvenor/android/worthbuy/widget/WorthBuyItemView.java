/*
 * A list row that shows one or two deals side by side and, below them, a panel that opens to show
 * the chosen deal's summary and coupon rows. setMetas stores the deals and fills the left and
 * right cards. A tap on a card goes to onItemClick, which picks currentMeta, runs the open or
 * close height animation and tells the listener which position opened, or -1 when it closed. The
 * panel height is kept in currentHeight, which every animation frame and expand update, and it
 * grows with the number of coupons. onFinishInflate must run before any other method, since it
 * binds the child views.
 */
package com.garvenor.android.worthbuy.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garvenor.android.data.model.Meta;
import com.garvenor.android.util.CacheUtil;
import com.garvenor.android.util.DisplayUtil;
import com.garvenor.android.worthbuy.DetailActivity;
import com.garvenor.android.worthbuy.R;
import com.garvenor.android.worthbuy.util.Formater;
import com.garvenor.android.worthbuy.util.Stat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorthBuyItemView extends LinearLayout {

	@InjectView(R.id.meta_img_iv_left) ImageView imgIvLeft;
	@InjectView(R.id.meta_title_tv_left) TextView titleTvLeft;
	@InjectView(R.id.meta_price_tv_left) TextView priceTvLeft;
	@InjectView(R.id.publish_date_tv_left) TextView publishDateTvLeft;
	@InjectView(R.id.source_tv_left) TextView sourceTvLeft;
	@InjectView(R.id.summary_tv) TextView summaryTv;
	@InjectView(R.id.arrow_iv_left) View arrowIvLeft;
	@InjectView(R.id.item_left_layout)View itemLeftLayout;
	
	@InjectView(R.id.meta_img_iv_right) ImageView imgIvRight;
	@InjectView(R.id.meta_title_tv_right) TextView titleTvRight;
	@InjectView(R.id.meta_price_tv_right) TextView priceTvRight;
	@InjectView(R.id.publish_date_tv_right) TextView publishDateTvRight;
	@InjectView(R.id.source_tv_right) TextView sourceTvRight;
	@InjectView(R.id.arrow_iv_right) View arrowIvRight;
	@InjectView(R.id.item_right_layout)View itemRightLayout;

	@InjectView(R.id.item_bottom_detail_layout) View bottomDetailLayout;
	
	@InjectView(R.id.go_url_btn) View goUrlBtn;
	
	@InjectView(R.id.coupon_list_layout)LinearLayout couponListLayout;
	
	/**
	 * Values for type, which scrollList reads so that it scrolls only while opening.
	 */
	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;
	private List<Meta> metas;
	/**
	 * Deal whose summary and coupons fill the panel; null while the panel is closed or closing.
	 */
	private Meta currentMeta = null;
	/**
	 * Adapter position passed to the listener when a card opens; -1 until setMetas runs.
	 */
	private int position = -1;
	private int detailHeight = -1; //detail height when expend.
	
	/**
	 * Height in pixels last applied to the panel. It is the start value of each animation, and
	 * above zero it means a tap on the card with the visible arrow closes the panel.
	 */
	private int currentHeight;
	private int targetHeight;
	
	public WorthBuyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WorthBuyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WorthBuyItemView(Context context) {
	    super(context);
	}
	
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    initView();
	}
	
	/**
	 * The 140dp base panel height is converted to pixels once here, so later layout code works in
	 * pixels; currentHeight starts at 0, matching a collapsed panel.
	 */
	private void initView() {
	    ButterKnife.inject(this);
	    detailHeight = DisplayUtil.dip2px(getContext(), 140);
	    currentHeight = 0;
	    targetHeight = detailHeight;
	}
	
	/**
	 * Does nothing for a null or empty list. With one deal the right card is INVISIBLE rather than
	 * GONE, so it still takes its place in the layout.
	 */
	private void show(){
		if (metas != null && metas.size() > 0) {
			if (metas.size() > 1) {
				itemRightLayout.setVisibility(View.VISIBLE);
				itemLeftLayout.setVisibility(View.VISIBLE);
				showLeft();
				showRight();
			} else {
				itemRightLayout.setVisibility(View.INVISIBLE);
				itemLeftLayout.setVisibility(View.VISIBLE);
				showLeft();
			}
		}
	}
	
	/**
	 * Opens or closes the panel outside a tap. The deal to show follows the visible arrow, so a
	 * row whose left arrow is hidden needs at least two deals.
	 */
	public void expand(boolean isOpen, boolean animate) {
		if (isOpen) {
			// The side is taken before the animation starts, because its target height reads the
			// side's coupons.
			if (arrowIvLeft.getVisibility() == View.VISIBLE) {
				currentMeta = metas.get(0);	
			} else {
				currentMeta = metas.get(1);	
			}
			if (animate) {
				showAnimation();
			} else {
				// Without animation the panel jumps to the base height; showSummary below then
				// raises it to the coupon-aware height, because lp.height is no longer 0.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomDetailLayout.getLayoutParams();
				lp.height = detailHeight;
				currentHeight = detailHeight;
				bottomDetailLayout.setLayoutParams(lp);
				bottomDetailLayout.requestLayout();
			}
			showSummary();
		} else {
			if (animate) {
				hidenAnimation();
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomDetailLayout.getLayoutParams();
				lp.height = 0;
				currentHeight = 0;
				bottomDetailLayout.setLayoutParams(lp);
				bottomDetailLayout.requestLayout();
			}
			currentMeta = null;
		}
	}
	
	/**
	 * Tapping the card whose arrow is shown while the panel is open closes the panel and reports
	 * position -1. Tapping the other card, or either card while the panel is closed, makes that
	 * card's deal current, animates from the current height to that deal's height and reports the
	 * row position. Either way the arrow then moves to the tapped card.
	 */
	@OnClick({R.id.go_url_btn, R.id.summary_tv, R.id.item_left_layout, R.id.item_right_layout})
	void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.item_left_layout:
			if (arrowIvLeft.getVisibility() == View.VISIBLE && currentHeight > 0) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(null, this, -1, v.getId());
				}
				hidenAnimation();
				currentMeta = null;
			} else {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(null, this, position, v.getId());
				}
				currentMeta = metas.get(0);	
				showAnimation();
				showSummary();
			}
			arrowIvLeft.setVisibility(View.VISIBLE);
			arrowIvRight.setVisibility(View.GONE);
			break;
		case R.id.item_right_layout:
			if (arrowIvRight.getVisibility() == View.VISIBLE && currentHeight > 0) {
				hidenAnimation();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(null, this, -1, v.getId());
				}
				currentMeta = null;
			} else {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(null, this, position, v.getId());
				}
				currentMeta = metas.get(1);
				showAnimation();
				showSummary();
			}
			arrowIvLeft.setVisibility(View.GONE);
			arrowIvRight.setVisibility(View.VISIBLE);
			break;
		// Both the summary text and the go button open the current deal's url and log a page view;
		// with the panel closed currentMeta is null and the tap is ignored.
		case R.id.summary_tv:
		case R.id.go_url_btn:
			if (currentMeta != null) {
				DetailActivity.show(getContext(), currentMeta.getUrl());
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "WorthBuying");
				Stat.onEvent(getContext(), "v2_pageView", params);
			}
			break;
		}
	}
	
	/**
	 * Colours are reset first, so a row that earlier showed an expired deal does not keep grey
	 * text when it is filled with a live one.
	 */
	private void showLeft() {
		titleTvLeft.setTextColor(getContext().getResources().getColor(
				R.color.home_item_title));
		priceTvLeft.setTextColor(getContext().getResources().getColor(
				R.color.default_btn_bg));
		sourceTvLeft.setTextColor(getContext().getResources()
				.getColor(R.color.category_item_text));
		publishDateTvLeft.setTextColor(getContext().getResources().getColor(
				R.color.category_item_text));

		Meta meta = metas.get(0);
		String titleStr = "";
		if (!TextUtils.isEmpty(meta.getTitle())) {
			titleStr = meta.getTitle();
		}
		// Cleared first so that an empty price, or the literal string "null", leaves no text from
		// an earlier deal.
		priceTvLeft.setText("");
		if (!TextUtils.isEmpty(meta.getPrice())
				&& !"null".equals(meta.getPrice())) {
			priceTvLeft.setText(meta.getPrice());
		}

		titleTvLeft.setText(titleStr);

		// Everything in the picture url from its first '@' on is replaced by a fixed suffix, e.g.
		// "a.jpg@200w" becomes "a.jpg@!zdm_large"; a url without '@' just gets the suffix
		// appended.
		String thumbUrl = meta.getPics();
		if (!TextUtils.isEmpty(thumbUrl)) {
			if (thumbUrl.contains("@")) {
				thumbUrl = thumbUrl.substring(0, thumbUrl.indexOf("@"))
						+ "@!zdm_large";
			} else {
				thumbUrl = thumbUrl + "@!zdm_large";
			}
		}
		// With no url, the bundled default picture is set directly instead of going through the
		// loader.
		if (!TextUtils.isEmpty(thumbUrl)) {
			ImageLoader.getInstance().displayImage(thumbUrl, imgIvLeft, options);
		} else {
			imgIvLeft.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.default_worth_buying));
		}
		sourceTvLeft.setText(meta.getBuylink_site());
		String authorName = null;

		if (!TextUtils.isEmpty(meta.getAuthor())) {
			try {
				JSONObject author = new JSONObject(meta.getAuthor());
				authorName = author.optString("name") + " ";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// pub_time is multiplied by 1000, so it is read as seconds and passed on as milliseconds;
		// the 1000L makes the product a long, so a count above about 2.1 million seconds cannot
		// overflow int.
		publishDateTvLeft.setText(Formater.formatDateTime(meta.getPub_time()
				* 1000L));

		// A flag ending in '1' marks the deal as expired: the title gets a bracketed prefix and
		// all four texts turn grey.
		if (!TextUtils.isEmpty(meta.flag) && meta.flag.endsWith("1")) {
			titleTvLeft.setText("[已失效]  " + titleStr);
			titleTvLeft.setTextColor(getContext().getResources().getColor(
					R.color.gray_white_color));
			priceTvLeft.setTextColor(getContext().getResources().getColor(
					R.color.gray_white_color));
			sourceTvLeft.setTextColor(getContext().getResources().getColor(
					R.color.gray_white_color));
			publishDateTvLeft.setTextColor(getContext().getResources().getColor(
					R.color.gray_white_color));
		}
	}
	
	/**
	 * Mirror of showLeft for the second deal, so metas must hold at least two entries; a change to
	 * one side's display rules needs the same change on the other.
	 */
	private void showRight() {
		titleTvRight.setTextColor(getContext().getResources().getColor(R.color.home_item_title));
        priceTvRight.setTextColor(getContext().getResources().getColor(R.color.default_btn_bg));
        sourceTvRight.setTextColor(getContext().getResources().getColor(R.color.category_item_text));
        publishDateTvRight.setTextColor(getContext().getResources().getColor(R.color.category_item_text));
        
		Meta meta = metas.get(1);
		String titleStr = "";
		if (!TextUtils.isEmpty(meta.getTitle())) {
			titleStr = meta.getTitle();
		}
		priceTvRight.setText("");
		if (!TextUtils.isEmpty(meta.getPrice())
				&& !"null".equals(meta.getPrice())) {
			priceTvRight.setText(meta.getPrice());
		}

		titleTvRight.setText(titleStr);
		String thumbUrl = meta.getPics();
		if (!TextUtils.isEmpty(thumbUrl)) {
			if (thumbUrl.contains("@")) {
				thumbUrl = thumbUrl.substring(0, thumbUrl.indexOf("@"))
						+ "@!zdm_large";
			} else {
				thumbUrl = thumbUrl + "@!zdm_large";
			}
		}
		if (!TextUtils.isEmpty(thumbUrl)) {
			ImageLoader.getInstance().displayImage(thumbUrl, imgIvRight, options);
		} else {
			imgIvRight.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_worth_buying));
		}
		sourceTvRight.setText(meta.getBuylink_site());
		String authorName = null;
		if (!TextUtils.isEmpty(meta.getAuthor())) {
			try {
				JSONObject author = new JSONObject(meta.getAuthor());
				authorName = author.optString("name") + " ";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		publishDateTvRight.setText(Formater.formatDateTime(meta
				.getPub_time() * 1000L));

		if (!TextUtils.isEmpty(meta.flag) && meta.flag.endsWith("1")) {
			titleTvRight.setText("[已失效]  " + titleStr);
			titleTvRight.setTextColor(getContext().getResources().getColor(R.color.gray_white_color));
			priceTvRight.setTextColor(getContext().getResources().getColor(R.color.gray_white_color));
			sourceTvRight.setTextColor(getContext().getResources().getColor(R.color.gray_white_color));
			publishDateTvRight.setTextColor(getContext().getResources().getColor(R.color.gray_white_color));
		}
	}
	
	/**
	 * Rebuilds the panel for currentMeta, which must be non-null. Code coupons are added before
	 * link coupons, each in array order, and coupon JSON that cannot be parsed is logged and adds
	 * no rows.
	 */
	private void showSummary() {
		summaryTv.setText(currentMeta.getSummary());
		
		couponListLayout.removeAllViews();
		String couponStr = currentMeta.getCoupon();
		if (!TextUtils.isEmpty(couponStr)) {
			try {
				JSONObject couponObj = new JSONObject(couponStr);
				if (couponObj.has("code")) {
					JSONArray codes = couponObj.optJSONArray("code");
					for (int i = 0; i < codes.length(); i++) {
						View itemView = getCouponItemView(getContext(), codes.optJSONObject(i), true);
						if (itemView != null) {
							couponListLayout.addView(itemView);
						}
					}
				}
				if (couponObj.has("link")) {
					JSONArray codes = couponObj.optJSONArray("link");
					for (int i = 0; i < codes.length(); i++) {
						View itemView = getCouponItemView(getContext(), codes.optJSONObject(i), false);
						if (itemView != null) {
							couponListLayout.addView(itemView);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Only an open panel is resized here. At height 0 the opening animation already targets
		// getDetailHeight, and resizing here would pop the panel open without animation.
		if (bottomDetailLayout != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomDetailLayout.getLayoutParams();
			if (lp.height != 0) {
				lp.height = getDetailHeight();
				currentHeight = lp.height;
				bottomDetailLayout.setLayoutParams(lp);
				bottomDetailLayout.requestLayout();
			}
		}
	}
	
    /**
     * Builds one coupon row whose text is the coupon's "text". Tapping a code coupon copies its
     * "code" to the clipboard and shows a toast; tapping a link coupon opens its "url" and logs
     * the same page-view event as the summary tap.
     */
    private View getCouponItemView(Context context, final JSONObject coupon, final boolean isCode) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_worth_buying_coupon, null);
        if (itemView != null) {
        	TextView name = (TextView) itemView.findViewById(R.id.coupon_title_tv);
        	TextView code = (TextView) itemView.findViewById(R.id.coupon_code_tv);
        	code.setText(coupon.optString("text"));
        	if (isCode) {
        		name.setText(R.string.worth_buy_click_copy);
        	} else {
        		name.setText(R.string.worth_buy_get_coupon);
        	}
        	itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (isCode) {
                		CacheUtil.setClipBoard(getContext(), coupon.optString("code"));
                		AlertToast.show(getContext(), R.drawable.bg_copy_success, -1);
                	} else {
                		DetailActivity.show(getContext(), coupon.optString("url"));
                		Map<String, String> params = new HashMap<String, String>();
        				params.put("from", "WorthBuying");
        				Stat.onEvent(getContext(), "v2_pageView", params);
                	}
                }
            });
        }
        
        return itemView;
       
    }
    
    private ObjectAnimator showAnim;
    private ObjectAnimator hidenAnim;
    private int type;
    
    /**
     * Cancels a running close, so the panel reverses from wherever it stopped, since the new
     * animation starts at currentHeight. If an opening is already running, no new one starts and
     * it keeps the end height of the deal chosen when it began.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showAnimation() {
    	if (hidenAnim != null && hidenAnim.isRunning()) {
    		hidenAnim.cancel();
    		hidenAnim = null;
    	}
		if (showAnim == null || !showAnim.isRunning()) {
			showAnim = ObjectAnimator.ofInt(bottomDetailLayout, "height", new int[]{currentHeight, getDetailHeight()});
			showAnim.addUpdateListener(animUpdateListener);
			showAnim.setDuration(300);
			showAnim.start();
			type = EXPAND;
			scrollList();
		}
	}
    
    /**
     * Base height plus 10dp, plus 40dp per coupon row; e.g. two code coupons and one link coupon
     * give the base plus dip2px(130). With no current deal, an empty coupon string or unparsable
     * JSON it returns the base height, and a coupon object with neither key still adds 10dp.
     */
    private int getDetailHeight() {
    	if (currentMeta == null) {
    		return detailHeight;
    	}
    	String couponStr = currentMeta.getCoupon();
		if (!TextUtils.isEmpty(couponStr)) {
			try {
				JSONObject couponObj = new JSONObject(couponStr);
				int count = 0;
				if (couponObj.has("code")) {
					JSONArray codes = couponObj.optJSONArray("code");
					count = codes.length();
				}
				if (couponObj.has("link")) {
					JSONArray codes = couponObj.optJSONArray("link");
					count += codes.length();
				}
				return detailHeight + DisplayUtil.dip2px(getContext(), 10 + 40 * count);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detailHeight;
    }
    
    /**
     * Counterpart of showAnimation: it cancels a running opening, animates from currentHeight to
     * 0, and ignores the call while a close is already running.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hidenAnimation() {
    	if (showAnim != null && showAnim.isRunning()) {
    		showAnim.cancel();
    		showAnim = null;
    	}
    	if (hidenAnim == null || !hidenAnim.isRunning()) {
    		hidenAnim = ObjectAnimator.ofInt(bottomDetailLayout, "height", new int[]{currentHeight, 0});
    		hidenAnim.addUpdateListener(animUpdateListener);
    		hidenAnim.setDuration(300);
    		hidenAnim.start();
    		type = COLLAPSE;
    		scrollList();
    	}
	}
    
    
    /**
     * Applies each animated value to the panel's layout height and records it in currentHeight,
     * which keeps currentHeight in step with the panel during both animations.
     */
    @SuppressLint("NewApi")
	private ValueAnimator.AnimatorUpdateListener animUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int height = (Integer) animation.getAnimatedValue();
			if (bottomDetailLayout != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomDetailLayout.getLayoutParams();
				lp.height = height;
				currentHeight = height;
				bottomDetailLayout.setLayoutParams(lp);
				bottomDetailLayout.requestLayout();
			}
		}
	};
    
    /**
     * Acts only when opening inside a ListView; movement brings the row's top to 50dp below the
     * list's top. It scrolls if no part of the row is visible, or if the list's bottom is at most
     * 140dp below the row's bottom. At 3x density 140dp is 420px, so with the list bottom at 1800
     * a row bottom at 1500 scrolls and one at 1300 does not.
     */
    private void scrollList() {
    	if (type == EXPAND && getParent() instanceof ListView) {
    		ListView listView = (ListView) getParent();
    		int movement = getTop() - DisplayUtil.dip2px(getContext(), 50);
    		Rect rowRect = new Rect();
    		boolean visible = getGlobalVisibleRect(rowRect);
    		Rect listRect = new Rect();
    		listView.getGlobalVisibleRect(listRect);
    		if (!visible) {
    			listView.smoothScrollBy(movement, 600);
    		} else {
    			if (
    					listRect.bottom == rowRect.bottom 
    					|| listRect.bottom <= rowRect.bottom + DisplayUtil.dip2px(getContext(), 140)) {
    				listView.smoothScrollBy(movement, 600);
    			}
    		}
    	}
    }
	
	public List<Meta> getMetas() {
		return metas;
	}

	/**
	 * The position is stored before show, so it is ready for the listener; a null or empty list
	 * leaves the old card contents in place.
	 */
	public void setMetas(List<Meta> metas, int position) {
		this.position = position;
		this.metas = metas;
		show();
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/**
	 * The listener gets a null parent, this row as the view, the row position (or -1 on close) and
	 * the tapped card's id as the id argument.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Thumbnails are cached in memory and on disk and shown unscaled in full colour, with one
     * placeholder drawable both while loading and on failure.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .showImageOnLoading(R.drawable.bg_default_activities_tool)
            .showImageOnFail(R.drawable.bg_default_activities_tool)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
}
