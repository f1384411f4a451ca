/*
 * Base fragment whose subclasses supply their view in advance through setContentView, which
 * onCreateView then returns and findViewById searches. It passes dimension and integer lookups to
 * a BaseContextWrapper built in onCreate. It reports resume, pause and page start/end to Stat. It
 * also offers runOnUiThread and empty back-press and focus hooks for subclasses to override.
 */
package com.garvenor.android.base;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.garvenor.android.worthbuy.App;
import com.garvenor.android.worthbuy.util.Stat;

public class BaseFragment extends Fragment implements IBaseContextWrapper {

    private View contentView;
    private BaseContextWrapper baseContextWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wrapper exists only after onCreate, so getDimen and getInteger must not be called
        // earlier; it is built on the hosting activity.
        baseContextWrapper = new BaseContextWrapper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If setContentView has not been called before this point, the default Fragment view is
        // used and findViewById finds nothing.
        return contentView != null ? contentView : super.onCreateView(inflater,
                container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife view bindings together with the view, so fields do not keep
        // pointing at destroyed views.
        ButterKnife.reset(this);
    }

    public void setContentView(int layoutId) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container it is later placed in.
        contentView = LayoutInflater.from(getActivity()).inflate(layoutId,
                null);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    /**
     * Default reports false for every back press; a subclass overrides it to return true when it
     * handles one.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onPageStart() {
        Stat.onPageStart(this);
    }

    public void onPageEnd() {
        Stat.onPageEnd(this);
    }

    @Override
    public int getDimen(int dimenId) {
        return baseContextWrapper.getDimen(dimenId);
    }

    @Override
    public int getInteger(int integerId) {
        return baseContextWrapper.getInteger(integerId);
    }

    public void runOnUiThread(Runnable r) {
        // Runs the task at once when already on the main looper; from any other thread it is
        // posted to App.handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            App.handler.post(r);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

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
