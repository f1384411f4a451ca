/*
 * Stand-in: the served PullToRefresh library (2.1.1) has no slide-expandable list. Written for
 * this app on the library's PullToRefreshAdapterViewBase, refreshing an
 * ActionSlideExpandableListView the way PullToRefreshListView refreshes a ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

public class PullToRefreshSlideExpandableListView
        extends PullToRefreshAdapterViewBase<ActionSlideExpandableListView> {

    public PullToRefreshSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ActionSlideExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ActionSlideExpandableListView lv = new ActionSlideExpandableListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }
}
