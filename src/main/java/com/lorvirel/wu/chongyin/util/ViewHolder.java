/*
 * Caches child views by id inside a row view's tag. The row's tag must hold nothing else, since it
 * is cast to a SparseArray.
 */
package com.lorvirel.wu.chongyin.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内子View的缓存，保存在行View的tag中，行复用时不再重复查找
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // A missing id gives null here; null is stored but not treated as cached, so the
            // lookup repeats on each call.
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
