/*
 * Binds Meta items to list rows in one of two layouts: gtype 0 gives a normal deal row, any other
 * gtype an activity banner row. getView picks the layout through getItemViewType and reuses the
 * holder stored in a recycled view's tag. Normal rows fill title, price, thumbnail, site, author
 * and date, summary and coupon entries parsed from JSON. Activity rows size a banner from the
 * screen width and, for gtype 3, fill a horizontal strip of tool items plus a trailing more view.
 * Taps open DetailActivity and report events through Stat and AppLogStat, using the public mode
 * and source fields.
 */
package com.garvenor.android.worthbuy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garvenor.android.data.model.Meta;
import com.garvenor.android.util.CacheUtil;
import com.garvenor.android.util.DisplayUtil;
import com.garvenor.android.widget.BounceHorizontalScrollView;
import com.garvenor.android.worthbuy.DetailActivity;
import com.garvenor.android.worthbuy.R;
import com.garvenor.android.worthbuy.util.AppLogStat;
import com.garvenor.android.worthbuy.util.Formater;
import com.garvenor.android.worthbuy.util.Stat;
import com.garvenor.android.worthbuy.widget.AlertToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorthBuyingAdapter extends EAdapter<Meta> {
	// 活动图片
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.NONE)
			.showImageOnLoading(R.drawable.bg_default_activities)
			.showImageOnFail(R.drawable.bg_default_activities)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
	// 活动内工具图片
	private DisplayImageOptions toolOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.NONE)
			.showImageOnLoading(R.drawable.bg_default_activities_tool)
			.showImageOnFail(R.drawable.bg_default_activities_tool)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
	
	/**
	 * Only the value "list" puts the author's name before the publish date in normal rows.
	 */
	public String mode = "list";
	/**
	 * Passed with the item's cid to AppLogStat.visitLog when the buy button or summary of a normal
	 * row is tapped.
	 */
	public String source = "";
	
	@Override
	public int getItemViewType(int position) {
		// Items with gtype 0 are type 0 and use the normal layout; every other gtype, including 3,
		// is type 1 and uses the activity layout.
		Meta post = getItem(position);
		return (post.getGtype() == 0) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 20;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Meta meta = getItem(position);
		return getItemViewType(position) == 1 ? getActivitiesView(parent, convertView, meta, position) : getNormalView(parent, convertView, meta, position);
	}
	
	/**
	 * Holds a normal row's views; the constructor fills the annotated fields through ButterKnife
	 * from the inflated row.
	 */
	class ViewHolder {
		@InjectView(R.id.meta_img_iv)
		ImageView imgIv;
		@InjectView(R.id.meta_title_tv)
		TextView titleTv;
		@InjectView(R.id.meta_price_tv)
		TextView priceTv;
		@InjectView(R.id.publish_date_tv)
		TextView publishDateTv;
		@InjectView(R.id.source_tv)
		TextView  sourceTv;
		@InjectView(R.id.summary_tv)
		TextView summaryTv;
		@InjectView(R.id.item_worth_arrow_iv)
		View arrowIv;
		@InjectView(R.id.item_worth_line_v)
		View lineV;
		@InjectView(R.id.go_url_btn)
		View goUrlBtn;
		@InjectView(R.id.coupon_list_layout)
		LinearLayout couponListLayout;
		
		public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
	}
	
	/**
	 * Binds one normal row. Every view state is set again on each call, because a recycled row
	 * still shows the previous item's text, colours, arrow state and coupons.
	 */
	private View getNormalView(ViewGroup parent, View convertView, final Meta meta, int position) {
		final Context context = parent.getContext();
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_worth_buying, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Default colours are restored first, since an expired item further down greys them and a
		// reused row would otherwise stay grey.
		holder.titleTv.setTextColor(context.getResources().getColor(R.color.home_item_title));
		holder.priceTv.setTextColor(context.getResources().getColor(R.color.default_btn_bg));
		holder.sourceTv.setTextColor(context.getResources().getColor(R.color.category_item_text));
		holder.publishDateTv.setTextColor(context.getResources().getColor(R.color.category_item_text));

		String titleStr = "";
		if(!TextUtils.isEmpty(meta.getTitle())){
			titleStr = meta.getTitle();
		}
		holder.priceTv.setText("");
		// The literal string "null" counts as no price, so the field stays blank.
		if(!TextUtils.isEmpty(meta.getPrice()) && !"null".equals(meta.getPrice())){
			holder.priceTv.setText(meta.getPrice());
		}
		holder.titleTv.setText(titleStr);
		String thumbUrl = meta.getPics();
		// Swaps anything from the first '@' on for "@!zdm_small". For example, "a.jpg@!big"
		// becomes "a.jpg@!zdm_small", and "a.jpg" also becomes "a.jpg@!zdm_small". An empty URL
		// stays empty and gets the default drawable below.
		if (!TextUtils.isEmpty(thumbUrl)) {
			if (thumbUrl.contains("@")) {
				thumbUrl = thumbUrl.substring(0,
						thumbUrl.indexOf("@"))
						+ "@!zdm_small";
			} else {
				thumbUrl += "@!zdm_small";
			}
		}
		if (!TextUtils.isEmpty(thumbUrl)) {
			ImageLoader.getInstance().displayImage(thumbUrl,
					holder.imgIv, toolOptions);

		} else {
			holder.imgIv.setImageDrawable(parent.getContext()
					.getResources()
					.getDrawable(R.drawable.default_worth_buying));
		}
		holder.sourceTv.setText(meta.getBuylink_site());

		String authorStr = "";
		// The author field is JSON; only its name is used, followed by a space that separates it
		// from the date. A parse failure leaves the prefix empty.
		if(!TextUtils.isEmpty(meta.getAuthor())) {
			JSONObject author = null;
			try {
				author = new JSONObject(meta.getAuthor());
				authorStr = author.optString("name") + " ";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if("list".equals(mode)){
			// The publish time is multiplied by 1000 before formatting, e.g. 1500000000 becomes
			// 1500000000000.
			holder.publishDateTv.setText(authorStr + Formater.formatDateTime(meta.getPub_time() * 1000));
		}else{
			holder.publishDateTv.setText(Formater.formatDateTime(meta.getPub_time() * 1000));
		}
		// A flag ending in "1", such as "01", marks the item as expired: the title gets the prefix
		// and all four text views turn grey.
		if(!TextUtils.isEmpty(meta.flag) && meta.flag.endsWith("1")){
			holder.titleTv.setText("[已失效]  " + titleStr);
			holder.titleTv.setTextColor(context.getResources().getColor(R.color.gray_white_color));
			holder.priceTv.setTextColor(context.getResources().getColor(R.color.gray_white_color));
			holder.sourceTv.setTextColor(context.getResources().getColor(R.color.gray_white_color));
			holder.publishDateTv.setTextColor(context.getResources().getColor(R.color.gray_white_color));
		}
		holder.summaryTv.setText(meta.getSummary());
		
		// The arrow's tag holds an expanded position set elsewhere. When it matches this row the
		// arrow shows and the divider hides; when there is no tag, the visibility from the view's
		// previous use is left as it was.
		if(holder.arrowIv.getTag() != null){
			int expandedPosition = (Integer)holder.arrowIv.getTag();
			if(expandedPosition == position){
				holder.arrowIv.setVisibility(View.VISIBLE);
				holder.lineV.setVisibility(View.GONE);
			}else{
				holder.arrowIv.setVisibility(View.GONE);
				holder.lineV.setVisibility(View.VISIBLE);
			}
		}
		
		// 打开购买链接
		holder.goUrlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the item's url, logs a page view from WorthBuying, then records the visit
				// with the adapter's source and the item's cid; tapping the summary below does the
				// same.
				DetailActivity.show(context, meta.getUrl());
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "WorthBuying");
				Stat.onEvent(context, "v2_pageView", params);
				
				AppLogStat.visitLog(context, source, meta.getCid());
			}
		});
		holder.summaryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.show(context, meta.getUrl());
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "WorthBuying");
				Stat.onEvent(context, "v2_pageView", params);
				
				AppLogStat.visitLog(context, source, meta.getCid());
			}
		});
		
		// 优惠券
		holder.couponListLayout.removeAllViews();
		
		//coupon格式：{"link":[{"text":"...","url":"..."}],"code":[{"text":"...","code":"..."}]}
		String couponStr = meta.getCoupon();
		// Coupon views were cleared above on each bind. All "code" entries are added before "link"
		// entries, and a JSON error stops adding at that point while keeping the views already
		// added.
		if (!TextUtils.isEmpty(couponStr)) {
			JSONObject coupon = null;
			try {
				coupon = new JSONObject(couponStr);
				if(coupon.has("code")){
					JSONArray codes = coupon.optJSONArray("code");
					for (int i = 0; i < codes.length(); i++) {
						View itemView = getCouponItemView(context,codes.optJSONObject(i),true);
						if(itemView != null)
							holder.couponListLayout.addView(itemView);
					}
				}
				if(coupon.has("link")){
					JSONArray codes = coupon.optJSONArray("link");
					for (int i = 0; i < codes.length(); i++) {
						View itemView = getCouponItemView(context,codes.optJSONObject(i),false);
						if(itemView != null)
							holder.couponListLayout.addView(itemView);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	/**
	 * Inflates one coupon row showing the entry's text. For a code, the label asks to copy and a
	 * tap puts the "code" value on the clipboard with a toast; otherwise a tap opens the "url"
	 * value and logs a page view.
	 */
	private View getCouponItemView(final Context context, final JSONObject coupon, final boolean isCode){
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_worth_buying_coupon, null);
		if(itemView!= null){
			TextView name = (TextView)itemView.findViewById(R.id.coupon_title_tv);
			TextView code = (TextView)itemView.findViewById(R.id.coupon_code_tv);
			code.setText(coupon.optString("text"));
			if(isCode){
				name.setText(R.string.worth_buy_click_copy);
			}else{
				name.setText(R.string.worth_buy_get_coupon);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isCode){
						CacheUtil.setClipBoard(context, coupon.optString("code"));
						AlertToast.show(context, R.drawable.bg_copy_success, -1);
					}else{
						DetailActivity.show(context, coupon.optString("url"));
						Map<String, String> params = new HashMap<String, String>();
						params.put("from", "WorthBuying");
						Stat.onEvent(context, "v2_pageView", params);
					}
				}
			});
		}
		return itemView;
	}
	
	/**
     *  活动Adapter中使用的ViewHolder
     *
     */
    class AViewHolder {
    	ImageView bannerIv;
    	BounceHorizontalScrollView scrollView;
    	LinearLayout toolsLayout;
    	TextView titleTv;
    }
	
    /**
     * Binds one activity row; its holder is filled by looking views up by id rather than through
     * injection.
     */
    private View getActivitiesView(ViewGroup parent, View convertView, final Meta meta, int position) {
    	final Context context = parent.getContext();
    	AViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_worthbuy_activities, parent, false);
			holder = new AViewHolder();
			holder.bannerIv = ButterKnife.findById(convertView, R.id.worth_buy_banner_iv);
			holder.scrollView = ButterKnife.findById(convertView, R.id.worth_buy_tools_scv);
			holder.toolsLayout = ButterKnife.findById(convertView, R.id.worth_buy_tools_layout);
			holder.titleTv = ButterKnife.findById(convertView, R.id.worth_buy_title_tv);
			convertView.setTag(holder);
		} else {
			// A recycled view whose tag is not an activity holder is returned as it is, without
			// binding this item.
			if (!(convertView.getTag() instanceof AViewHolder)) return convertView;
			holder = (AViewHolder) convertView.getTag();
		}
		
		// The first row gets only bottom padding; later rows get 5dp above and below.
		if(position==0){
			convertView.setPadding(0, 0, 0, DisplayUtil.dip2px(context, 5));
		}else{
			convertView.setPadding(0, DisplayUtil.dip2px(context, 5), 0, DisplayUtil.dip2px(context, 5));
		}
		//banner高度：宽度乘以(120/288)，banner图片宽度是288，高度是120
		int width = DisplayUtil.getScreenWidth(context);
		// 0.41666667 is 120/288, the banner's height to width ratio: a 1080 px wide screen gives a
		// 450 px high banner.
		int height = (int) (width * 0.41666667f);
		holder.bannerIv.getLayoutParams().height = height;
		String thumbUrl = meta.getPics();
		// Unlike normal rows, the suffix becomes "@!zdmact" only when an '@' is present; a URL
		// without one is used unchanged.
		if(!TextUtils.isEmpty(thumbUrl) && thumbUrl.contains("@")) {
			thumbUrl = thumbUrl.substring(0, thumbUrl.indexOf("@")) + "@!zdmact";
		}
		// When ImageLoader is not initialised nothing is loaded, and a reused banner keeps its
		// previous image.
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(thumbUrl, holder.bannerIv, options);
		}
		holder.bannerIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner opens DetailActivity with the item's cid, not its url.
				DetailActivity.show(context, meta.getCid());
			}
		});
		String titleStr = meta.getTitle();
		holder.titleTv.setText(titleStr);
		if (TextUtils.isEmpty(titleStr)){
			holder.titleTv.setVisibility(View.GONE);
		} else{
			holder.titleTv.setVisibility(View.VISIBLE);
		}
		// Tools are shown only for gtype 3 with non-empty activity JSON that lists goods.
		if(meta.getGtype()==3 && !TextUtils.isEmpty(meta.getActivities())) {
			// Hidden first, so the strip only shows once a non-empty goods array is found; a parse
			// error leaves it hidden.
			holder.scrollView.setVisibility(View.GONE);
			JSONObject activities = null;
			try {
				activities = new JSONObject(meta.getActivities());
				if(activities.has("goods")){
					JSONArray goods = activities.optJSONArray("goods");
					if(goods.length()>0){
						holder.scrollView.setVisibility(View.VISIBLE);
						// The strip is filled inside runOnUiThread on the context cast to
						// Activity, so the list's parent must belong to an Activity.
						final JSONObject _activities = activities;
						final AViewHolder _holder = holder;
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// tools
								processActivitiesView(context,_holder.toolsLayout,_activities.optJSONArray("goods"));
								// more
								View itemView = LayoutInflater.from(context).inflate(R.layout.item_worthbuy_tool_more_view, null);
								// The more view is appended after the tools, fills the strip's
								// height and opens the item's cid when tapped.
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
								itemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DetailActivity.show(context, meta.getCid());
									}
								});
								_holder.toolsLayout.addView(itemView, lp);
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else{
			holder.scrollView.setVisibility(View.GONE);
		}
		return convertView;
    }
    
    /**
     * Empties the strip before adding one view per entry, so a reused row does not keep the
     * previous item's tools. Each entry shows its pic_url image and summary and opens link_url
     * when tapped.
     */
    private void processActivitiesView(final Context context, final LinearLayout toolsLayout, JSONArray tools){
    	toolsLayout.removeAllViews();
    	for (int i = 0; i < tools.length(); i++) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_worthbuy_tool_view, null);
			final JSONObject tool = tools.optJSONObject(i);
			//{"link_url":"...","pic_url":"...","summary":"..."}
			ImageView imageView = (ImageView)itemView.findViewById(R.id.item_tool_iv);
			ImageLoader.getInstance().displayImage(tool.optString("pic_url"), imageView, toolOptions);
			
			TextView textView = (TextView)itemView.findViewById(R.id.item_tool_tv);
			textView.setText(tool.optString("summary"));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailActivity.show(context, tool.optString("link_url"));
				}
			});
			toolsLayout.addView(itemView,lp);
    	}
    }
}
