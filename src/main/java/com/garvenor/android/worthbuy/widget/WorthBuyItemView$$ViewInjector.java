/*
 * Binds each view field of WorthBuyItemView to its child in the inflated layout and wires four of
 * those children to the view's onItemClick handler. ButterKnife calls inject once the layout
 * exists, passing a Finder that looks up ids in source, and reset later drops every binding. The
 * field and id pairs here must match the @InjectView and @OnClick annotations on the target, so
 * renaming an id or a field on one side needs the same change on the other.
 */
package com.garvenor.android.worthbuy.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvenor.android.worthbuy.R;

/**
 * Generic over T, so the same binder serves WorthBuyItemView and any subclass, whose inherited
 * fields it fills.
 */
public class WorthBuyItemView$$ViewInjector<T extends WorthBuyItemView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the id is absent from source, the finder fails with the quoted
    // description naming the field, and castView then checks the found view against the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.meta_img_iv_left, "field 'imgIvLeft'");
    target.imgIvLeft = finder.castView(view, R.id.meta_img_iv_left, "field 'imgIvLeft'");
    view = finder.findRequiredView(source, R.id.meta_title_tv_left, "field 'titleTvLeft'");
    target.titleTvLeft = finder.castView(view, R.id.meta_title_tv_left, "field 'titleTvLeft'");
    view = finder.findRequiredView(source, R.id.meta_price_tv_left, "field 'priceTvLeft'");
    target.priceTvLeft = finder.castView(view, R.id.meta_price_tv_left, "field 'priceTvLeft'");
    view = finder.findRequiredView(source, R.id.publish_date_tv_left, "field 'publishDateTvLeft'");
    target.publishDateTvLeft = finder.castView(view, R.id.publish_date_tv_left, "field 'publishDateTvLeft'");
    view = finder.findRequiredView(source, R.id.source_tv_left, "field 'sourceTvLeft'");
    target.sourceTvLeft = finder.castView(view, R.id.source_tv_left, "field 'sourceTvLeft'");
    // summary_tv is both bound and clickable, so its description names the field and the handler
    // together.
    view = finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv' and method 'onItemClick'");
    target.summaryTv = finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
    // The debouncing listener suppresses a click that follows right after another, so a quick
    // double tap opens one page or toggles the panel once. Every clickable child forwards the view
    // itself, so onItemClick can switch on its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onItemClick(p0);
        }
      });
    // Fields declared as plain View need no cast, so the found view is stored directly.
    view = finder.findRequiredView(source, R.id.arrow_iv_left, "field 'arrowIvLeft'");
    target.arrowIvLeft = view;
    view = finder.findRequiredView(source, R.id.item_left_layout, "field 'itemLeftLayout' and method 'onItemClick'");
    target.itemLeftLayout = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.meta_img_iv_right, "field 'imgIvRight'");
    target.imgIvRight = finder.castView(view, R.id.meta_img_iv_right, "field 'imgIvRight'");
    view = finder.findRequiredView(source, R.id.meta_title_tv_right, "field 'titleTvRight'");
    target.titleTvRight = finder.castView(view, R.id.meta_title_tv_right, "field 'titleTvRight'");
    view = finder.findRequiredView(source, R.id.meta_price_tv_right, "field 'priceTvRight'");
    target.priceTvRight = finder.castView(view, R.id.meta_price_tv_right, "field 'priceTvRight'");
    view = finder.findRequiredView(source, R.id.publish_date_tv_right, "field 'publishDateTvRight'");
    target.publishDateTvRight = finder.castView(view, R.id.publish_date_tv_right, "field 'publishDateTvRight'");
    view = finder.findRequiredView(source, R.id.source_tv_right, "field 'sourceTvRight'");
    target.sourceTvRight = finder.castView(view, R.id.source_tv_right, "field 'sourceTvRight'");
    view = finder.findRequiredView(source, R.id.arrow_iv_right, "field 'arrowIvRight'");
    target.arrowIvRight = view;
    view = finder.findRequiredView(source, R.id.item_right_layout, "field 'itemRightLayout' and method 'onItemClick'");
    target.itemRightLayout = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.item_bottom_detail_layout, "field 'bottomDetailLayout'");
    target.bottomDetailLayout = view;
    view = finder.findRequiredView(source, R.id.go_url_btn, "field 'goUrlBtn' and method 'onItemClick'");
    target.goUrlBtn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onItemClick(p0);
        }
      });
    // couponListLayout is cast to LinearLayout because showSummary adds and removes coupon rows in
    // it.
    view = finder.findRequiredView(source, R.id.coupon_list_layout, "field 'couponListLayout'");
    target.couponListLayout = finder.castView(view, R.id.coupon_list_layout, "field 'couponListLayout'");
  }

  /**
   * Nulls every binding, in the same order as inject, so the target no longer holds its child
   * views; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.imgIvLeft = null;
    target.titleTvLeft = null;
    target.priceTvLeft = null;
    target.publishDateTvLeft = null;
    target.sourceTvLeft = null;
    target.summaryTv = null;
    target.arrowIvLeft = null;
    target.itemLeftLayout = null;
    target.imgIvRight = null;
    target.titleTvRight = null;
    target.priceTvRight = null;
    target.publishDateTvRight = null;
    target.sourceTvRight = null;
    target.arrowIvRight = null;
    target.itemRightLayout = null;
    target.bottomDetailLayout = null;
    target.goUrlBtn = null;
    target.couponListLayout = null;
  }
}
