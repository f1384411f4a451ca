/*
 * Builds a horizontal row of category tabs from a JSON array stored through Persist, one TextView
 * per entry. After inflation initView parses the saved string, and show rebuilds the row, sizes
 * the tabs to the screen width and selects the first one. Clicking a tab calls the registered
 * OnItemClickListener with the tab view, its position and its category id as the id argument. The
 * click handler itself does not restyle any tab; only setSelectedItem does that.
 */
package com.garvenor.android.worthbuy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvenor.android.util.DisplayUtil;
import com.garvenor.android.worthbuy.R;
import com.garvenor.android.worthbuy.util.Persist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorthBuyTabView extends LinearLayout {

    /**
     * Null until a stored string parses; stays null when the stored string is empty or is not
     * valid JSON.
     */
    private JSONArray mShowCategory;

    /**
     * Tabs in display order, so a list index equals the position given to the listener and to
     * setSelectedItem.
     */
    private List<TextView> mItemViewList = new ArrayList<TextView>();

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Index of the tab styled as selected; it must stay a valid index into mItemViewList because
     * setSelectedItem reads it first.
     */
    private int mCurrentPosition = 0;

    public WorthBuyTabView(Context context) {
        super(context);
    }

    public WorthBuyTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorthBuyTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this);

        initView();
    }

    public void initView(){
        // An empty stored string skips parsing; invalid JSON is only logged, leaving mShowCategory
        // as it was, which is null on the first call, so no tabs are shown.
        if (!TextUtils.isEmpty(Persist.getWorthBuyingShowCategory())){
            try {
                mShowCategory = new JSONArray(Persist.getWorthBuyingShowCategory());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mShowCategory != null){
            show();
        }
    }

    private void show() {
        // An empty array leaves any existing tabs in place.
        if (mShowCategory != null && mShowCategory.length() > 0)
        {
            removeAllViews();

            mItemViewList.clear();
            // The old selection belongs to the old tabs; the new ones start from the first.
            mCurrentPosition = 0;

            // at most about 3.4 tabs fit on screen; more can be scrolled
            int itemW = (int) (1.0f * DisplayUtil.getScreenWidth(getContext()) /
                    (mShowCategory.length() > 3? 3.4f : mShowCategory.length()));

            // With three or fewer tabs, each one gets an equal share of the screen width; with
            // more the divisor is 3.4, e.g. a 1080px screen and 5 categories give 317px each,
            // 1585px in total.
            for (int i = 0; i < mShowCategory.length(); i ++) {
                JSONObject category = mShowCategory.optJSONObject(i);
                final int index = i;
                // optLong gives 0 when category_id is missing or not numeric; this value is the
                // listener's id argument, while the tag keeps the string form.
                final Long categoryId = category.optLong("category_id");
                final TextView item = new TextView(getContext());
                item.setText(category.optString("category_name"));
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                item.setGravity(Gravity.CENTER);
                item.setTag(category.optString("category_id"));
                final LinearLayout.LayoutParams params = new LayoutParams(itemW, ViewGroup.LayoutParams.MATCH_PARENT);
                item.setLayoutParams(params);
                item.setTextColor(getContext().getResources().getColorStateList(R.color.tab_text_color_selector));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null){
                            // The parent argument is always null, so listeners must not use the
                            // AdapterView parameter.
                            onItemClickListener.onItemClick(null, item, index, categoryId);
                        }
                    }
                });
                addView(item);

                mItemViewList.add(item);
            }
            setSelectedItem(0);
        }
    }

    public void setSelectedItem(int position) {
        // An empty list or a position at or past the end is ignored, leaving the current selection
        // unchanged.
        if (mItemViewList.size() == 0 || position >= mItemViewList.size())
        {
            return;
        }
        // The previous tab goes back to 13sp and unselected before the new one becomes selected at
        // 15sp; passing the current position leaves that same tab selected.
        TextView item = mItemViewList.get(mCurrentPosition);
        item.setSelected(false);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        item = mItemViewList.get(position);
        item.setSelected(true);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        mCurrentPosition = position;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
