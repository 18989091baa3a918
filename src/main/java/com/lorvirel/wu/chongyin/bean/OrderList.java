/*
 * Wraps a list of OrderBean; getList returns null until the field is filled.
 */
package com.lorvirel.wu.chongyin.bean;

import java.util.List;

/**
 * 个人订单列表
 */
public class OrderList {
    private List<OrderBean> list;

    public List<OrderBean> getList() {
        return list;
    }
}
