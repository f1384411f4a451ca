/*
 * Binds the ten view fields of a WorthBuyingAdapter.ViewHolder from a row view and clears them
 * again. inject looks each view up by its id through the ButterKnife finder, which fails with the
 * quoted field description when a required view is missing, and casts it to the field's declared
 * type. reset sets every one of those fields back to null.
 */
package com.garvenor.android.worthbuy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvenor.android.worthbuy.R;

public class WorthBuyingAdapter$ViewHolder$$ViewInjector<T extends WorthBuyingAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field so a lookup failure says which binding broke.
    view = finder.findRequiredView(source, R.id.meta_img_iv, "field 'imgIv'");
    target.imgIv = finder.castView(view, R.id.meta_img_iv, "field 'imgIv'");
    view = finder.findRequiredView(source, R.id.meta_title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.meta_title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.meta_price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.meta_price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.publish_date_tv, "field 'publishDateTv'");
    target.publishDateTv = finder.castView(view, R.id.publish_date_tv, "field 'publishDateTv'");
    view = finder.findRequiredView(source, R.id.source_tv, "field 'sourceTv'");
    target.sourceTv = finder.castView(view, R.id.source_tv, "field 'sourceTv'");
    view = finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv'");
    target.summaryTv = finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
    // arrowIv, lineV and goUrlBtn are declared as plain View in the holder, so these three are
    // assigned without a cast.
    view = finder.findRequiredView(source, R.id.item_worth_arrow_iv, "field 'arrowIv'");
    target.arrowIv = view;
    view = finder.findRequiredView(source, R.id.item_worth_line_v, "field 'lineV'");
    target.lineV = view;
    view = finder.findRequiredView(source, R.id.go_url_btn, "field 'goUrlBtn'");
    target.goUrlBtn = view;
    view = finder.findRequiredView(source, R.id.coupon_list_layout, "field 'couponListLayout'");
    target.couponListLayout = finder.castView(view, R.id.coupon_list_layout, "field 'couponListLayout'");
  }

  /**
   * Drops the holder's references to the row's views; the holder must be injected again before its
   * fields are used.
   */
  @Override public void reset(T target) {
    target.imgIv = null;
    target.titleTv = null;
    target.priceTv = null;
    target.publishDateTv = null;
    target.sourceTv = null;
    target.summaryTv = null;
    target.arrowIv = null;
    target.lineV = null;
    target.goUrlBtn = null;
    target.couponListLayout = null;
  }
}
