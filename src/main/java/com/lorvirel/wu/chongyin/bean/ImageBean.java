/*
 * Mutable holder for one photo of an order. Being Serializable, it can be put into Intents and
 * Bundles, and toString prints all three fields for logs.
 */
package com.lorvirel.wu.chongyin.bean;

import java.io.Serializable;

/**
 * 订单中的一张照片：地址、冲印张数和上传时的重命名编号
 */
public class ImageBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String url;
    private int num;
    private int reName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getReName() {
        return reName;
    }

    public void setReName(int reName) {
        this.reName = reName;
    }

    @Override
    public String toString() {
        return "ImageBean [url=" + url + ", num=" + num + ", reName=" + reName + "]";
    }
}
