/*
 * Read-only holder for one banner; no constructor or setter here fills pic or url.
 */
package com.lorvirel.wu.chongyin.bean;

/**
 * 首页轮播图：图片地址和点击后打开的网页地址
 */
public class BannerBean {
    private String pic;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
