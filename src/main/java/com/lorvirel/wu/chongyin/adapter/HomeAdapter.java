/*
 * Lays out the four fixed home menu entries as two rows of two cells. The icons, names and
 * descriptions come from the arrays in this class, not from the data list passed in. Each row
 * binds its left and right cell from a flat index, gives each cell a colored background, and
 * reports clicks through ItemClick with the row number and side.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.util.ViewHolder;

import java.util.List;

public class HomeAdapter extends CommonBaseAdapter<String> {
    private int[] images = {R.drawable.home_menu_icon1, R.drawable.home_menu_icon2, R.drawable.home_menu_icon3, R.drawable.home_menu_icon4};
    /**
     * The index order matches images and indroduces; the position used with these arrays is the
     * flat cell index, 0 to 3.
     */
    public String[] names = {"数码冲印", "制相册", "晶彩资讯", "晶彩生活"};
    private String[] indroduces = {"", "", "摄影知识，晶彩冲印优惠", ""};

    public HomeAdapter(List<String> data, Context context, int layoutResourse) {
        super(data, context, layoutResourse);

    }

    @Override
    public int getCount() {
        // Four icons at two per row gives 2 rows, whatever the size of the data list.
        return images.length / 2;
    }

    protected void convert(int position, View convertView, ViewGroup parent) {
        View leftView = convertView.findViewById(R.id.left);
        View rightView = convertView.findViewById(R.id.right);
        bindData(leftView, position, true);
        bindData(rightView, position, false);
    }

    private void bindData(View convertView, final int position, final boolean isLeft) {
        ImageView image = ViewHolder.get(convertView, R.id.home_item_image);
        TextView name = ViewHolder.get(convertView, R.id.home_item_name);
        TextView introduce = ViewHolder.get(convertView, R.id.home_item_introduce);
        // Maps row and side to a flat index. Row 0 left is 0 and right is 1; row 1 left is 2 and
        // right is 3. That is position*2, plus 1 for the right cell.
        if (position == 0) {
            if (isLeft) {
                bindData(image, name, introduce, position);
                convertView.setBackgroundResource(R.drawable.green_button_selector);
            } else {
                bindData(image, name, introduce, position + 1);
                convertView.setBackgroundResource(R.drawable.yellow_button_selector);
            }
        } else if (position == 1) {
            if (isLeft) {
                bindData(image, name, introduce, position + 1);
                convertView.setBackgroundResource(R.drawable.blue_button_selector);
            } else {
                bindData(image, name, introduce, position + 2);
                convertView.setBackgroundResource(R.drawable.zise_button_selector);
            }
        }

        // A new listener is set on each bind. The callback gets the row and side rather than the
        // flat index, so row 1 right arrives as (1, false).
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null)
                    itemClick.click(position, isLeft);
            }
        });
    }

    private void bindData(ImageView image, TextView name, TextView introduce, int position) {
        image.setImageResource(images[position]);
        name.setText(names[position]);
        // A cell with an empty description hides its text view, so of the four cells only index 2
        // shows one.
        if ("".equals(indroduces[position])) {
            introduce.setVisibility(View.GONE);
        } else {
            introduce.setVisibility(View.VISIBLE);
            introduce.setText(indroduces[position]);
        }
    }


    private ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void click(int position, boolean isLeft);
    }
}
