/*
 * Stand-in for the slide-expandable list library, which no registry serves: written for this
 * app from its callers. Wraps a list adapter; in each row that holds a toggle view and an
 * expandable area, tapping the toggle opens that row's area (closing the one open before) and
 * tapping it again closes it. Rows without those views are left alone.
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {

    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }

    private final ListAdapter wrapped;
    private OnItemExpandCollapseListener listener;
    private int openPosition = -1;
    private View openArea;

    protected AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** The view that opens and closes the row, or null for a row that does not expand. */
    protected abstract View getExpandToggleButton(View row);

    /** The area that the toggle shows and hides. */
    protected abstract View getExpandableView(View row);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        this.listener = listener;
    }

    /** Closes the open row, if any. */
    public void collapse() {
        if (openArea != null) {
            View area = openArea;
            int position = openPosition;
            area.setVisibility(View.GONE);
            openArea = null;
            openPosition = -1;
            if (listener != null) {
                listener.onCollapse(area, position);
            }
        }
    }

    private void toggle(View area, int position) {
        boolean wasOpen = position == openPosition;
        collapse();
        if (!wasOpen) {
            area.setVisibility(View.VISIBLE);
            openArea = area;
            openPosition = position;
            if (listener != null) {
                listener.onExpand(area, position);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        View toggle = getExpandToggleButton(row);
        final View area = getExpandableView(row);
        if (toggle != null && area != null) {
            // A recycled row's area follows the position it now shows.
            if (position == openPosition) {
                openArea = area;
            } else if (area == openArea) {
                openArea = null;
            }
            area.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(area, position);
                }
            });
        }
        return row;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }
}
