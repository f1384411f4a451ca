/*
 * Static helpers for views: emptiness checks for adapter-backed lists, setting a view's height,
 * choosing an activity's enter animation, and building a banner ImageView filled by Universal
 * Image Loader.
 */
package com.garvenor.android.worthbuy.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garvenor.android.worthbuy.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewUtil {

    /**
     * True for a null view, a view without an adapter, or an adapter with no items; checking in
     * that order keeps getCount from running on null.
     */
    public static boolean isEmpty(AdapterView<? extends Adapter> adapterView) {
        if (adapterView == null || adapterView.getAdapter() == null
                || adapterView.getAdapter().getCount() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Same test for pull-to-refresh lists, applied to the inner list returned by
     * getRefreshableView.
     */
    public static boolean isEmpty(PullToRefreshAdapterViewBase<? extends AbsListView> listView) {
        if (listView == null || listView.getRefreshableView().getAdapter() == null
                || listView.getRefreshableView().getAdapter().getCount() <= 0) {
            return true;
        }
        return false;
    }

    public static void setHeight(View v, int height) {
        // Heights of zero or less are ignored, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) cannot
        // be set through this method.
        if (height > 0) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp != null) {
                lp.height = height;
            } else {
                // New params take the view's current laid-out width, which is 0 if the view has
                // not been laid out yet.
                lp = new ViewGroup.LayoutParams(v.getWidth(),
                        height);
            }
            v.setLayoutParams(lp);
            v.invalidate();
        }
    }

    public static void setActivityInAnim(Context context) {
        setActivityInAnim(context, R.anim.in_from_right);
    }

    public static void setActivityInAnim(Context context, int anim) {
        if (context instanceof Activity) {
            // An id of 0 falls back to the slide-in-from-right animation, the exit animation is
            // always 0 (none), and non-Activity contexts are ignored.
            if (anim != 0) {
                ((Activity) context).overridePendingTransition(anim, 0);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, 0);
            }
        }
    }

    public static ImageView getImageView(Context context, String adImage) {
        // Inflated with no parent, so the root of view_cycle_banner must be an ImageView for the
        // cast to succeed.
        ImageView imgView = (ImageView) LayoutInflater
                .from(context).inflate(R.layout.view_cycle_banner, null);
        ImageLoader.getInstance().displayImage(adImage, imgView);
        return imgView;
    }
}
