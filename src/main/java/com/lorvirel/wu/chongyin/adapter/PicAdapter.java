/*
 * Shows a grid of picture URIs, each with a delete control whose visibility follows one
 * adapter-wide long-press flag. The delete control is tagged with its row position and wired to
 * the caller's shared click listener, which can use that tag to find the picture. getList returns
 * the live list of URIs.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.util.ViewHolder;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

// 第一步，直接继承 CommonBaseAdapter
public class PicAdapter extends CommonBaseAdapter<String> {
    // 可根据实际情况加入自己的变量
    private boolean isLongPreed = false;

    public PicAdapter(List<String> data, Context context, int layoutResourse, BitmapUtils bitmapUtil, View.OnClickListener onCLick) {
        super(data, context, layoutResourse, bitmapUtil, onCLick);
    }

    public boolean isLongPreed() {
        return isLongPreed;
    }

    /**
     * The flag affects every row but redraws nothing, so call notifyDataSetChanged afterwards.
     */
    public void setLongPreed(boolean isLongPreed) {
        this.isLongPreed = isLongPreed;
    }

    // 第二步，重写convert方法，更新UI
    @Override
    protected void convert(int position, View convertView, ViewGroup parent) {
        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        LinearLayout layout_del = ViewHolder.get(convertView, R.id.layout_del);// 判断是是否是长按
        String uri = data.get(position);
        bitmapUtil.display(iv_icon, uri);
        layout_del.setVisibility(View.VISIBLE);
        if (isLongPreed) {
            layout_del.setVisibility(View.VISIBLE);
        } else {
            layout_del.setVisibility(View.GONE);
        }
        layout_del.setOnClickListener(onClick);
        // The tag carries the row index to the shared listener. It is reset on every bind because
        // the view may be recycled for another row.
        layout_del.setTag(position);
    }

    // 获取图片路径
    public List<String> getList() {
        return data;
    }
}
