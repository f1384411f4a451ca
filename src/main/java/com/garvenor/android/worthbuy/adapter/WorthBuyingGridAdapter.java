/*
 * Shows a list of Meta items as rows; setData and append first group the flat list so gtype-0
 * items are paired two to a row and every other item gets a row of its own. getItemViewType and
 * getView apply the same test to each row. A single item with non-zero gtype is drawn as an
 * activities card: a banner, a title and, for gtype 3, a scrolling strip of goods parsed from
 * JSON. Every other row goes to a WorthBuyItemView. Which normal row is expanded is tracked in
 * currentOpenPosition and lastOpenView; the item view's click callback sets them and
 * notifyDataSetChanged clears them.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvenor.android.data.model.Meta;
import com.garvenor.android.util.DisplayUtil;
import com.garvenor.android.util.ImageUtil;
import com.garvenor.android.widget.BounceHorizontalScrollView;
import com.garvenor.android.worthbuy.DetailActivity;
import com.garvenor.android.worthbuy.R;
import com.garvenor.android.worthbuy.widget.WorthBuyItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorthBuyingGridAdapter extends EAdapter<Object> {
	/**
	 * Row position drawn expanded on the next bind; -1 means no row is open.
	 */
	private int currentOpenPosition = -1;
	/**
	 * View last reported as opened, collapsed when another one opens; cleared on every data change
	 * so it never outlives the rows it was bound to.
	 */
	private WorthBuyItemView lastOpenView = null;

    /**
     * Banner options: memory and disk caching, no downscaling by the loader (ImageScaleType.NONE),
     * and the default activities drawable while loading and on failure. toolOptions below differ
     * only in that placeholder.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .showImageOnLoading(R.drawable.bg_default_activities).showImageOnFail(R.drawable.bg_default_activities)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    DisplayImageOptions toolOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .showImageOnLoading(R.drawable.bg_default_activities_tool).showImageOnFail(R.drawable.bg_default_activities_tool)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * On success, passes the bitmap with a quarter of its width and height (integer division) to
     * ImageUtil.scaleImage and shows the result, e.g. 800x400 asks for 200x100; the other
     * callbacks do nothing.
     */
    private ImageLoadingListener imgLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                Bitmap bitmap = ImageUtil.scaleImage(loadedImage, loadedImage.getWidth()/4, loadedImage.getHeight()/4);
                if(view != null)
                    ((ImageView) view).setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        public void onLoadingCompleteStream(String imageUri, View view, InputStream loadedImage) {

        }
    };

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each item is a row list built by setData or append, not a single Meta.
		List<Meta> metas = (List<Meta>) getItem(position);
        // Must match getItemViewType, because a recycled convertView comes from the same type and
        // its tagged holder must have the fields this branch reads.
        if (metas.size() == 1) {
            Meta meta = metas.get(0);
            if (meta.getGtype() != 0) {
                return getActivitiesView(parent, convertView, meta, position);
            }
        }

        return getNormalView(parent, convertView, metas, position);
	}


    @SuppressLint("ResourceAsColor")
	private View getNormalView(ViewGroup parent, View convertView, List<Meta> metas, final int position) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_worth_item_view, parent, false);
            holder = new ViewHolder();
	    holder.itemView = (WorthBuyItemView)convertView;
            convertView.setTag(holder);
        } else { 
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemView.setMetas(metas, position);
        // A recycled view may still be expanded from another row, so the state is set on every
        // bind: open only at currentOpenPosition.
        if (position == currentOpenPosition) {
        	holder.itemView.expand(true, false);
        }
        else {
        	holder.itemView.expand(false, false);
        }
        // The callback's own position argument shadows the row position and is what gets stored;
        // the previously recorded view is collapsed before the clicked one is remembered.
        holder.itemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentOpenPosition = position;
                if( lastOpenView != null) {
                    lastOpenView.expand(false, true);
                }
                lastOpenView = (WorthBuyItemView)view;
            }
        });

        return convertView;
	}

    private View getActivitiesView(ViewGroup parent, View convertView, final Meta meta, int position) {
        final Context context = parent.getContext();

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_worthbuy_activities, parent, false);
            holder = new ViewHolder();
            holder.bannerIv = ButterKnife.findById(convertView, R.id.worth_buy_banner_iv);
            holder.scrollView = ButterKnife.findById(convertView, R.id.worth_buy_tools_scv);
            holder.toolsLayout = ButterKnife.findById(convertView, R.id.worth_buy_tools_layout);
            holder.titleTv = ButterKnife.findById(convertView, R.id.worth_buy_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row gets only 5dp below it; later rows get 5dp above and below.
        if (position == 0) {
            convertView.setPadding(0, 0, 0, DisplayUtil.dip2px(context, 5));
        } else {
            convertView.setPadding(0, DisplayUtil.dip2px(context, 5), 0, DisplayUtil.dip2px(context, 5));
        }

        // 设置banner
        int screenWidth = DisplayUtil.getScreenWidth(context);
        // Banner height is 0.41666667 of the screen width, e.g. a 1080px screen gives (int)
        // 450.0000036 = 450px.
        int screenHeight = (int) (screenWidth * 0.41666667f);
        ViewGroup.LayoutParams layoutParams = holder.bannerIv.getLayoutParams();
        layoutParams.height = screenHeight;
        String url = meta.getPics();

        // 替换图片尺寸后缀为 @!zdm_large
        if (!TextUtils.isEmpty(url)) {
            // Everything from the first '@' is dropped before the suffix is added, so
            // 'a.jpg@!small' and 'a.jpg' both become 'a.jpg@!zdm_large'; null or empty URLs are
            // passed on unchanged.
            if (url.contains("@")) {
                url = url.substring(0, url.indexOf("@")) + "@!zdm_large";
            } else {
                url = url + "@!zdm_large";
            }
        }
        // The banner is loaded only once ImageLoader is initialized; otherwise the view keeps
        // whatever it showed before.
        if(ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, holder.bannerIv, options);
        }
        // A new listener is set on each bind, so a recycled banner opens the detail of the meta
        // now bound, not a former one.
        holder.bannerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.show(context, meta.getCid());
            }
        });

        // 设置标题
        String title = "";
        // A null or empty title becomes "" and hides the TextView, so a recycled card shows no
        // stale title.
        if (!TextUtils.isEmpty(meta.getTitle())) {
            title = meta.getTitle();
        }
        holder.titleTv.setText(title);
        if (TextUtils.isEmpty(title)) {
            holder.titleTv.setVisibility(View.GONE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
        }

        // 设置 工具集合 tools
        if (meta.getGtype() == 3 && !TextUtils.isEmpty(meta.getActivities())) {
            // Shown again below only when the item lists goods.
            holder.scrollView.setVisibility(View.GONE);
            try {
                // A parse failure lands in the catch below and leaves the strip hidden.
                final JSONObject activities = new JSONObject(meta.getActivities());
                if (activities.has("goods")) {
                    JSONArray tools = activities.optJSONArray("goods");
                    if (tools.length() > 0) {
                        holder.scrollView.setVisibility(View.VISIBLE);
                        // The holder is copied into a final local so the Runnable can use it.
                        // getView runs on the UI thread, where Activity.runOnUiThread runs the
                        // task at once; the cast requires the parent's context to be an Activity.
                        final ViewHolder _holder = holder;

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // processActivitiesView replaces the strip's children, and the
                                // 'more' view is then appended last; it opens the same detail as
                                // the banner.
                                processActivitiesView(context, _holder.toolsLayout, activities.optJSONArray("goods"));
                                // Inflated with a null root, so the layout's own root params are
                                // dropped; lp gives wrap-content width and match-parent height
                                // instead.
                                View itemView = LayoutInflater.from(context).inflate(R.layout.item_worthbuy_tool_more_view, null);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
        } else {
            // Items that are not gtype 3, or that have empty activities JSON, hide the strip;
            // views from an earlier bind stay in toolsLayout but are not shown.
            holder.scrollView.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Clears the layout first because a recycled card still holds the previous item's tools. Then
     * it adds one view per goods entry with its pic_url image, its summary text and a click that
     * opens its link_url. Missing keys read as empty strings through optString.
     */
    private void processActivitiesView(final Context context, LinearLayout toolsLayout, JSONArray tools) {
        toolsLayout.removeAllViews();
        for (int i=0; i<tools.length(); i++) {
            // A null root means the layout's root params are ignored, hence the explicit
            // wrap-content lp added below.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_worthbuy_tool_view, null);
            final JSONObject tool = tools.optJSONObject(i);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_tool_iv);
            ImageLoader.getInstance().displayImage(tool.optString("pic_url"), imageView, toolOptions);
            TextView textView = (TextView) itemView.findViewById(R.id.item_tool_tv);
            textView.setText(tool.optString("summary"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.show(context, tool.optString("link_url"));
                }
            });

            toolsLayout.addView(itemView, lp);
        }
    }

    /**
     * Returns 1 for a one-item row whose gtype is non-zero and 0 otherwise, the same test getView
     * uses to pick a layout.
     */
    @Override
    public int getItemViewType(int position) {
        List<Meta> metas = (List<Meta>) getItem(position);
        if (metas.size() == 1) {
            Meta meta = metas.get(0);
            if (meta.getGtype() != 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Must stay greater than every type getItemViewType returns (0 and 1), since ListView keeps
     * its recycled views in one bin per type.
     */
    @Override
    public int getViewTypeCount() {
        return 20;
    }

    /**
     * Groups the flat list into rows. An even count means no gtype-0 row waits for a partner. A
     * gtype-0 item at an even count opens a new row and makes count odd; the next gtype-0 item
     * fills that row and makes count even again. Non-zero items get a row of their own and leave
     * count as it is, so a waiting row can be completed after them: [a0, b1, c0] gives rows [a0,
     * c0], [b1].
     */
    @Override
    public void setData(List<Object> list) {
        // 给 list 分为多行
        if (list != null) {
            List<Object> datas = new ArrayList<>();
            int count = 0;
            List<Object> openRow = null;
            for (int i = 0; i < list.size(); i++) {
                Meta meta = (Meta) list.get(i);

                if (count % 2 == 0) {
                    List<Object> tmp = new ArrayList<>();
                    datas.add(tmp);
                    // Only a gtype-0 item becomes the open row; a non-zero item keeps this new row
                    // to itself.
                    if (meta.getGtype() == 0) {
                        openRow = tmp;
                        count++;
                    }
                    tmp.add(list.get(i));
                } else {
                    if (meta.getGtype() != 0) {
                        List<Object> tmp = new ArrayList<>();
                        datas.add(tmp);
                        tmp.add(list.get(i));
                    } else {
                        if (openRow == null) {
                            List<Object> tmp = new ArrayList<>();
                            tmp.add(list.get(i));
                        } else {
                            // The item joins the waiting row, which is now full, so the next
                            // gtype-0 item starts a new one.
                            openRow.add(list.get(i));
                        }
                        count++;
                        openRow = null;
                    }
                }
            }
            // Rows replace the flat list; a null list is passed on as it is.
            list = datas;
        }
        super.setData(list);
    }

    /**
     * Continues the same pairing over the rows already held, so getData() must hold at least one
     * row. A last row of one gtype-0 item counts as open; an activities row stays alone. For
     * example, a last row [x] plus new gtype-0 items y, z gives [x, y], [z].
     */
    @Override
    public void append(List<Object> list) {
        // 给 list 分为多行
        if (list != null) {
            // New rows are added into the very list getData() returns, which is then handed back
            // to the parent.
            List<Object> old = getData();
            List<Object> openRow = (List<Object>) old.get(old.size()-1);
            int count = 0;
            if (openRow.size() == 1 && ((Meta) openRow.get(0)).getGtype() == 0) {
                count = 1;
            } else {
                count = 0;
            }
            for (int i = 0; i < list.size(); i++) {
                Meta meta = (Meta) list.get(i);

                // Same pairing steps as setData, starting from the count derived above.
                if (count % 2 == 0) {
                    List<Object> tmp = new ArrayList<>();
                    old.add(tmp);
                    if (meta.getGtype() == 0) {
                        openRow = tmp;
                        count++;
                    }
                    tmp.add(list.get(i));
                } else {
                    if (meta.getGtype() != 0) {
                        List<Object> tmp = new ArrayList<>();
                        old.add(tmp);
                        tmp.add(list.get(i));
                    } else {
                        if (openRow == null) {
                            List<Object> tmp = new ArrayList<>();
                            tmp.add(list.get(i));
                        } else {
                            openRow.add(list.get(i));
                        }
                        count++;
                        openRow = null;
                    }
                }
            }
            list = old;
        }
        // super.setData is called directly so the already grouped rows are not grouped a second
        // time by this class's setData.
        super.setData(list);
    }

    /**
     * Any data change closes the open row and forgets the remembered view, since positions may now
     * point at other rows.
     */
    @Override
	public void notifyDataSetChanged() {
		currentOpenPosition = -1;
		lastOpenView = null;
		super.notifyDataSetChanged();
	}

    /**
     * Type-0 rows fill only itemView; type-1 rows fill the other four fields.
     */
    class ViewHolder {
        WorthBuyItemView itemView;
        ImageView bannerIv;
        BounceHorizontalScrollView scrollView;
        LinearLayout toolsLayout;
        TextView titleTv;
    }
}
