/*
 * Base for the list adapters: it holds the backing list, the inflater, an optional BitmapUtils and
 * one shared click listener. getView inflates layoutResourse only when no recycled view is given,
 * then hands the view to the subclass's convert to fill. List setters keep data non-null, while
 * array inputs are wrapped with Arrays.asList. replaceData and the notifyDataSetChanged overloads
 * refresh the view; clear and add leave the refresh to the caller.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CommonBaseAdapter<T> extends BaseAdapter {
    /**
     * setData never leaves this null, and getCount and the add methods create an empty list if it
     * is null.
     */
    protected List<T> data;
    protected LayoutInflater inflater;

    protected BitmapUtils bitmapUtil;

    protected Context context;
    protected int layoutResourse;
    protected View.OnClickListener onClick;

    public CommonBaseAdapter() {
    }

    public CommonBaseAdapter(Context context, int layoutResourse) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourse = layoutResourse;
    }

    /**
     * 构造方法2
     *
     * @param data
     * @param context
     */
    public CommonBaseAdapter(List<T> data, Context context) {
        this.context = context;
        setData(data);
        inflater = LayoutInflater.from(context);
    }

    public CommonBaseAdapter(List<T> data, Context context, int layoutResourse) {
        setData(data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourse = layoutResourse;
    }

    public CommonBaseAdapter(List<T> data, Context context, int layoutResourse, BitmapUtils bitmapUtil) {
        setData(data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourse = layoutResourse;
        this.bitmapUtil = bitmapUtil;
    }


    public CommonBaseAdapter(List<T> data, Context context, int layoutResourse, BitmapUtils bitmapUtil, View.OnClickListener onClick) {
        setData(data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourse = layoutResourse;
        this.bitmapUtil = bitmapUtil;
        this.onClick = onClick;
    }

    /**
     * 构造方法3
     *
     * @param data
     * @param context
     */
    public CommonBaseAdapter(T[] data, Context context, int layoutResourse, BitmapUtils bitmapUtil) {
        setData(data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourse = layoutResourse;
        this.bitmapUtil = bitmapUtil;
    }

    public CommonBaseAdapter(T[] data, Context context, int layoutResourse) {
        setData(data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourse = layoutResourse;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list. Any other list is kept by reference, so outside changes to
        // it appear once the adapter is notified.
        this.data = (data == null) ? new ArrayList<T>() : data;
    }

    public void setData(T[] data) {
        if (data == null) {
            this.data = new ArrayList<T>();
        } else {
            // Arrays.asList returns a fixed-size view backed by the array, so a later add, clear
            // or replaceData on it throws UnsupportedOperationException.
            this.data = java.util.Arrays.asList(data);
        }
    }

    /**
     * 替换指定位置数据
     *
     * @param data
     * @param position
     */
    public void replaceData(T data, int position) {
        // Positions at or past the end are ignored; for example, with 3 items, position 3 does
        // nothing. Removing and then adding at the same index keeps the order of the other items.
        if (this.data != null && this.data.size() > position) {
            this.data.remove(position);
            this.data.add(position, data);
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged(List<T> data) {
        // Unlike setData, a null argument is ignored and the old data is kept.
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged(T[] data) {
        if (data != null) {
            this.data = Arrays.asList(data);
            notifyDataSetChanged();
        }
    }

    public void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Does not notify; call notifyDataSetChanged afterwards to update the list on screen.
     */
    public void clear() {
        if (null != this.data) {
            this.data.clear();
        }
    }

    /**
     * A null item is dropped silently, and no refresh is triggered in either case.
     */
    public void add(T t) {
        if (t != null) {
            if (this.data == null) {
                this.data = new ArrayList<T>();
            }
            this.data.add(t);
        }
    }

    public void add(List<T> t) {
        if (t != null && !t.isEmpty()) {
            if (this.data == null) {
                this.data = new ArrayList<T>();
            }
            this.data.addAll(t);
        }
    }

    @Override
    public int getCount() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no view to recycle. A recycled view keeps whatever the last
        // convert set, so convert must set every view state it changes on each call.
        if (view == null) {
            view = inflater.inflate(layoutResourse, parent, false);
        }
        convert(position, view, parent);
        return view;
    }

    protected abstract void convert(int position, View convertView, ViewGroup parent);
}
