/*
 * Holds a list of items for a list view and answers the BaseAdapter count and item queries from
 * it, treating a missing list as empty. The setters, append and remove methods replace or change
 * that one list in place. Callers then call notifyDataSetChanged. It runs the base notification
 * directly when on the main looper thread and otherwise posts it to App.handler.
 */
package com.garvenor.android.worthbuy.adapter;

import android.os.Looper;
import android.widget.BaseAdapter;

import com.garvenor.android.worthbuy.App;

import java.util.ArrayList;
import java.util.List;

public abstract class EAdapter<T> extends BaseAdapter {
    private List<T> datas;

    public void setData(List<T> list) {
        datas = list;
    }

    /**
     * Copies the array into a new list; a null or empty array leaves the current list untouched
     * rather than clearing it.
     */
    public void setDataArray(T[] list) {
        if (list != null && list.length > 0) {
            datas = new ArrayList<T>();
            for (T t : list) {
                datas.add(t);
            }
        }
    }

    /**
     * Needs an existing list and a valid index; unlike the append methods it does not create the
     * list first.
     */
    public void setData(int position, T t) {
        datas.set(position, t);
    }

    public void append(List<T> list) {
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        datas.addAll(list);
    }

    public void append(T t) {
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        datas.add(t);
    }

    public void appendBefore(T t) {
        List<T> list = new ArrayList<T>();
        list.add(t);
        if (datas != null) {
            list.addAll(datas);
        }
        datas = list;
    }

    /**
     * Prepends by adding the current items to the end of the passed list and then keeping that
     * list, so the caller's list itself changes and becomes the adapter's list.
     */
    public void appendBefore(List<T> list) {
        if (datas == null) {
            datas = list;
        } else {
            list.addAll(datas);
            datas = list;
        }
    }

    public void remove(T t) {
        if (datas != null) {
            datas.remove(t);
        }
    }

    public List<T> getData() {
        return datas;
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, and any position while the list is null, give null instead of
        // throwing.
        return (position >= 0 && position < getCount()) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyDataSetChanged();
        } else {
            App.handler.post(new Runnable() {
                @Override
                public void run() {
                    EAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }
}
