/*
 * Wraps a list of Merchandise; getList returns null until the field is filled.
 */
package com.lorvirel.wu.chongyin.bean;

import java.util.List;

/**
 * 商品列表
 */
public class MerchandisList {
    private List<Merchandise> list;

    public List<Merchandise> getList() {
        return list;
    }
}
