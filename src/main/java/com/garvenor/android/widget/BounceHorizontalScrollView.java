package com.garvenor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.garvenor.android.util.DisplayUtil;

/**
 * A HorizontalScrollView that can be pulled up to 50dp past either end; on release the scroll
 * view's own spring-back returns it to the end.
 */
public class BounceHorizontalScrollView extends HorizontalScrollView {

    private static final int MAX_BOUNCE_DP = 50;

    public BounceHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                DisplayUtil.dip2px(getContext(), MAX_BOUNCE_DP), maxOverScrollY, isTouchEvent);
    }
}
