/*
 * Binds four views from a layout into the list fragment's fields by resource id, and clears them
 * again; inject must run before the fragment touches any of them.
 */
package com.garvenor.android.worthbuy.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvenor.android.worthbuy.R;
import com.handmark.pulltorefresh.library.PullToRefreshSlideExpandableListView;

public class OldWorthBuyingFragmentItem$$ViewInjector<T extends OldWorthBuyingFragmentItem> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws, naming the quoted field, when the id is absent, and castView then
   * converts the found view to the field's type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.worth_buying_list, "field 'listView'");
    target.listView = (PullToRefreshSlideExpandableListView) finder.castView(view, R.id.worth_buying_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_tips_tv, "field 'refreshTipsTv'");
    target.refreshTipsTv = (TextView) finder.castView(view, R.id.refresh_tips_tv, "field 'refreshTipsTv'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // The field is a plain View, so no cast is needed.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = (ImageView) finder.castView(view, R.id.progressbar, "field 'progressbar'");
  }

  /**
   * Clears the same four fields that inject set.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.refreshTipsTv = null;
    target.emptyView = null;
    target.progressbar = null;
  }
}
