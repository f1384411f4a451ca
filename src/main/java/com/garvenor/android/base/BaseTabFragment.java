/*
 * Gives tab fragments empty hooks for loading, reloading, refresh results and scrolling to top;
 * onRefreshSuccess returns true unless overridden.
 */
package com.garvenor.android.base;

public class BaseTabFragment extends BaseFragment {
    private final static long QUERY_MIN_DIFF = 3L * 3600 * 1000;
    protected boolean isLoadingData = false;
    public void loadData() {
    }

    public void reloadData() {
    }

    protected boolean onRefreshSuccess() {
        return true;
    }

    protected void onRefreshAWeek() {
    }

    protected void onRefreshComplete() {
    }

    public void goTop() {
    }
}
