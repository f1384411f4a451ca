/*
 * Binds every view that the activity's layout needs to the matching OldMainActivity field, and
 * routes clicks from the search field and the search button to onSearchClick. inject looks up each
 * id through the given finder and casts it when the field is narrower than View. reset clears the
 * same ten fields.
 */
package com.garvenor.android.worthbuy;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvenor.android.worthbuy.widget.WorthBuyTabView;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

public class OldMainActivity$$ViewInjector<T extends OldMainActivity> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails the whole injection if the id is absent from source. The
   * quoted text names the field, and the method where there is one, for that failure message.
   * Views are bound in a fixed order, and every field is assigned before inject returns.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.empty_result_tv, "field 'mEmptyResultTv'");
    target.mEmptyResultTv = (TextView) finder.castView(view, R.id.empty_result_tv, "field 'mEmptyResultTv'");
    view = finder.findRequiredView(source, R.id.re_search_btn, "field 'mReSearchBtn'");
    target.mReSearchBtn = view;
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    target.mContentLayout = view;
    view = finder.findRequiredView(source, R.id.tab_item_layout, "field 'mWorthBuyTabView'");
    target.mWorthBuyTabView = (WorthBuyTabView) finder.castView(view, R.id.tab_item_layout, "field 'mWorthBuyTabView'");
    view = finder.findRequiredView(source, R.id.worth_buying_viewpager, "field 'mWorthBuyingViewpager'");
    target.mWorthBuyingViewpager = (ViewPager) finder.castView(view, R.id.worth_buying_viewpager, "field 'mWorthBuyingViewpager'");
    view = finder.findRequiredView(source, R.id.search_keyword_et, "field 'mSearchKeywordEt' and method 'onSearchClick'");
    target.mSearchKeywordEt = (EditText) finder.castView(view, R.id.search_keyword_et, "field 'mSearchKeywordEt'");
    // Clicks go through DebouncingOnClickListener, which filters rapid repeats, and then go to
    // onSearchClick with the clicked view so it can switch on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_input_layout, "field 'mSearchInputLayout'");
    target.mSearchInputLayout = view;
    // This is the same handler as the keyword field's. onSearchClick tells the two apart by id, so
    // both listeners must pass the original view p0.
    view = finder.findRequiredView(source, R.id.search_btn_tv, "field 'searchBtnTv' and method 'onSearchClick'");
    target.searchBtnTv = (TextView) finder.castView(view, R.id.search_btn_tv, "field 'searchBtnTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.worth_buy_search_lv, "field 'searchLv'");
    target.searchLv = (ActionSlideExpandableListView) finder.castView(view, R.id.worth_buy_search_lv, "field 'searchLv'");
  }

  /**
   * reset nulls only the field references. The click listeners set in inject stay on the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.emptyView = null;
    target.mEmptyResultTv = null;
    target.mReSearchBtn = null;
    target.mContentLayout = null;
    target.mWorthBuyTabView = null;
    target.mWorthBuyingViewpager = null;
    target.mSearchKeywordEt = null;
    target.mSearchInputLayout = null;
    target.searchBtnTv = null;
    target.searchLv = null;
  }
}
