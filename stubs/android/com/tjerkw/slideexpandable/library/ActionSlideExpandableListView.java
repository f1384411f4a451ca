/*
 * Stand-in for the slide-expandable list library, which no registry serves: written for this
 * app from its callers. A ListView whose rows open and close an area below their toggle view
 * (ids expandable_toggle_button and expandable in the row layout).
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

    private AbstractSlideExpandableListAdapter expandableAdapter;
    private AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener listener;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        expandableAdapter = new AbstractSlideExpandableListAdapter(adapter) {
            @Override
            protected View getExpandToggleButton(View row) {
                return row.findViewById(R.id.expandable_toggle_button);
            }

            @Override
            protected View getExpandableView(View row) {
                return row.findViewById(R.id.expandable);
            }
        };
        expandableAdapter.setItemExpandCollapseListener(listener);
        super.setAdapter(expandableAdapter);
    }

    public void setItemExpandCollapseListener(
            AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener listener) {
        this.listener = listener;
        if (expandableAdapter != null) {
            expandableAdapter.setItemExpandCollapseListener(listener);
        }
    }

    /** Closes the open row, if any. */
    public void collapse() {
        if (expandableAdapter != null) {
            expandableAdapter.collapse();
        }
    }
}
