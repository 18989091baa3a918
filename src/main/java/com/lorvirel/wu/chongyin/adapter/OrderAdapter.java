/*
 * Shows one row per order: its creation time, order number, size, total price, and a paid or
 * unpaid label.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.OrderBean;
import com.lorvirel.wu.chongyin.util.ViewHolder;

import java.util.List;

public class OrderAdapter extends CommonBaseAdapter<OrderBean> {

    public OrderAdapter(List<OrderBean> data, Context context, int layoutResourse) {
        super(data, context, layoutResourse);
    }

    @Override
    protected void convert(int position, View convertView, ViewGroup parent) {
        TextView order_orderNo = ViewHolder.get(convertView, R.id.order_orderNo);
        TextView order_daxiao = ViewHolder.get(convertView, R.id.order_daxiao);
        TextView order_money = ViewHolder.get(convertView, R.id.order_money);
        TextView order_status = ViewHolder.get(convertView, R.id.order_status);
        TextView order_time = ViewHolder.get(convertView, R.id.order_time);
        LinearLayout size_ll = ViewHolder.get(convertView, R.id.size_ll);// 模板层的线性布局
        TextView template_desc = ViewHolder.get(convertView, R.id.template_desc);
        OrderBean bean = data.get(position);
        order_time.setText(bean.getCreateTime());
        order_orderNo.setText(bean.getOrderno());
        order_daxiao.setText(bean.getSize());
        order_money.setText(bean.getTotalprice());
        // Only the exact string "1" counts as paid; any other value, such as "0" or "2", shows as
        // unpaid. A null status throws here.
        if (bean.getPaystatus().equals("1")) {
            order_status.setText("已付款");
        } else {
            order_status.setText("未付款");
        }
    }
}
