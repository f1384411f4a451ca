/*
 * Tab fragment that reports onResume and onPause to Stat once more, after the superclass calls
 * that already report them.
 */
package com.garvenor.android.base;

import com.garvenor.android.worthbuy.util.Stat;

public class IOCFragment extends BaseTabFragment {

    @Override
    public void onResume() {
        super.onResume();
        Stat.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Stat.onPause(this);
    }

}
