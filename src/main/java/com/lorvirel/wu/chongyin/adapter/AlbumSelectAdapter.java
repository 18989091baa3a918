/*
 * Shows the images of one album as a selectable grid and keeps a per-item selection flag in a map
 * keyed by the item itself. convert paints each cell's marker from that map. Clicks on the marker
 * and on the image go to one listener supplied by the caller, which reads the tags and can update
 * flags through putSelect. setList swaps in a new list with every flag set alike, and getSelect
 * exposes the live map.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.ImageItem;
import com.lorvirel.wu.chongyin.util.ViewHolder;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSelectAdapter extends CommonBaseAdapter<ImageItem> {
    private int curPos;// 当前位置

    /**
     * Keyed by ImageItem, so lookups depend on that class's equals and hashCode. Every shown item
     * needs an entry, because a missing key yields null and unboxing that null in convert throws.
     */
    private HashMap<Object, Boolean> isItemSelect = new HashMap<>();

    public AlbumSelectAdapter(List<ImageItem> data, Context context, int layoutResourse, BitmapUtils bitmapUtil, View.OnClickListener onClick) {
        super(data, context, layoutResourse, bitmapUtil, onClick);
        // Every item starts unselected.
        for (int i = 0; i < data.size(); i++) {
            isItemSelect.put(data.get(i), false);
        }
    }

    public void putSelect(Object object, Boolean isSelect) {
        isItemSelect.put(object, isSelect);
    }

    @Override
    protected void convert(int position, View convertView, ViewGroup parent) {
        ImageView image = ViewHolder.get(convertView, R.id.image);
        TextView isSelected = ViewHolder.get(convertView, R.id.isselected);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView count = ViewHolder.get(convertView, R.id.count);
        ImageItem item = data.get(position);
        isSelected.setSelected(isItemSelect.get(item));
        name.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        String path = item.imagePath;
        // Tagging the image with its path lets the shared listener tell which picture was clicked.
        image.setTag(path);
        bitmapUtil.display(image, path);
        // The marker carries the position instead, so the listener can map the click back to data.
        isSelected.setTag(position);
        isSelected.setOnClickListener(onClick);
        image.setOnClickListener(onClick);
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }

    /**
     * In type 1, the marker at curPos is toggled and any other marker is cleared. In type 2, only
     * the marker at curPos is toggled and the others are left alone.
     */
    private void select(int type, int position, TextView tv) {
        if (type == 1) {// 单选
            if (curPos == position) {
                if (tv.isSelected()) {
                    tv.setSelected(false);
                } else {
                    tv.setSelected(true);
                }
            } else {
                tv.setSelected(false);
            }
        } else if (type == 2) {
            if (curPos == position) {
                if (tv.isSelected()) {
                    tv.setSelected(false);
                } else {
                    tv.setSelected(true);
                }
            }
        }
    }

    /**
     * Replaces both the list and the map and gives every new item the same flag, for example true
     * to select all. It does not call notifyDataSetChanged, so the caller must.
     */
    public void setList(ArrayList<ImageItem> list, boolean isSelect) {
        data = list;
        isItemSelect = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            isItemSelect.put(list.get(i), isSelect);
        }
    }

    /**
     * Returns the live map, so changes the caller makes show up on the next bind.
     */
    public HashMap<Object, Boolean> getSelect() {
        return isItemSelect;
    }
}
