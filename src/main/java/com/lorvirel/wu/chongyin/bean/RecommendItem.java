/*
 * Immutable pair of a heading and a page address, both fixed by the constructor.
 */
package com.lorvirel.wu.chongyin.bean;

/**
 * 推荐栏目：标题和网页地址
 */
public class RecommendItem {
    private String title;
    private String url;

    public RecommendItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
