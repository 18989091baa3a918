/*
 * Shows one text row per merchandise item, holding only the item's name.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.Merchandise;
import com.lorvirel.wu.chongyin.util.ViewHolder;

import java.util.List;

public class ProductAdapter extends CommonBaseAdapter<Merchandise> {
    private int[] drawable = {R.drawable.green_button_selector, R.drawable.yellow_button_selector, R.drawable.blue_button_selector, R.drawable.zise_button_selector};
    public ProductAdapter(List<Merchandise> data, Context context, int layoutResourse) {
        super(data, context, layoutResourse);
    }

    /**
     * Binds only the name into the row text, so the given layout must contain the
     * item_product_text view.
     */
    protected void convert(int position, View convertView, ViewGroup parent) {
        TextView indroduce = ViewHolder.get(convertView, R.id.item_product_text);
        Merchandise m = data.get(position);
        indroduce.setText(m.getName());
    }
}
