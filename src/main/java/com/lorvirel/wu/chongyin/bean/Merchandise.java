/*
 * Read-only pair of a product's name and page address; nothing here sets them.
 */
package com.lorvirel.wu.chongyin.bean;

/**
 * 商品：名称和商品网页地址
 */
public class Merchandise {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
