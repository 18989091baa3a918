/*
 * Lists the images of an order being submitted. Each row shows its own image and copy count. Size,
 * lamination, price and the album description come from the one Order shared by all rows, so every
 * row repeats those values. Album-mode orders swap the size row for the template description.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.util.ViewHolder;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderPublishAdapter extends CommonBaseAdapter<ImageBean> {

    /**
     * Shared by every row; changes to it show on the next bind.
     */
    private Order order;

    public OrderPublishAdapter(List<ImageBean> data, Context context, int layoutResourse, BitmapUtils bitmapUtil, Order order) {
        super(data, context, layoutResourse, bitmapUtil);
        this.order = order;
    }

    @Override
    protected void convert(int position, View convertView, ViewGroup parent) {
        LinearLayout size_ll = ViewHolder.get(convertView, R.id.size_ll);
        TextView template_desc = ViewHolder.get(convertView, R.id.template_desc);
        ImageView order_image = ViewHolder.get(convertView, R.id.order_image);
        TextView order_daxiao = ViewHolder.get(convertView, R.id.order_daxiao);
        TextView order_type = ViewHolder.get(convertView, R.id.order_type);
        TextView order_money = ViewHolder.get(convertView, R.id.order_money);
        TextView order_num = ViewHolder.get(convertView, R.id.order_num);

        ImageBean bean = data.get(position);
        bitmapUtil.display(order_image, bean.getUrl());
        order_daxiao.setText(order.getSelect());
        order_type.setText(order.isGuosu() ? "过塑" : "非过塑");
        order_money.setText(order.getMoney() + "");
        order_num.setText(bean.getNum() + "");
        // Both visibilities are set on every bind, so a recycled row never keeps the other mode's
        // layout.
        if (order.isAlbumType()) {// 制相册模式
            template_desc.setVisibility(View.VISIBLE);
            size_ll.setVisibility(View.GONE);
            template_desc.setText(order.getAlbumDesc());
        } else {
            template_desc.setVisibility(View.GONE);
            size_ll.setVisibility(View.VISIBLE);
        }
    }
}
