/*
 * Base activity that builds a BaseContextWrapper in onCreate for dimension and integer lookups. It
 * reports each resume and pause to both Stat and StatService and logs activity results. On every
 * start it makes scaled pixels ignore the user's font scale.
 */
package com.garvenor.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.garvenor.android.util.L;
import com.garvenor.android.worthbuy.util.Stat;
import com.tencent.stat.StatService;

public class BaseFragmentActivity extends FragmentActivity implements IBaseContextWrapper {

    private BaseContextWrapper baseContextWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so getDimen and getInteger work only after this point.
        baseContextWrapper = new BaseContextWrapper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Stat.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Stat.onPause(this);
        StatService.onPause(this);
    }

    @Override
    public int getDimen(int dimenId) {
        return baseContextWrapper.getDimen(dimenId);
    }

    @Override
    public int getInteger(int integerId) {
        return baseContextWrapper.getInteger(integerId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ignore the user's font scale setting
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // With density 2.0 and a font scale of 1.3, 10sp would give 26 pixels; after this step it
        // gives 20, the same as 10dp. The change is applied again on each start.
        metrics.scaledDensity = metrics.density;
    }
}
