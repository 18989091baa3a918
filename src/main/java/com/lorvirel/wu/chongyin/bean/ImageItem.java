/*
 * Serializable holder with public fields, so screens set and read imagePath and size directly.
 */
package com.lorvirel.wu.chongyin.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片，size为文件字节数的十进制文本
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imagePath;
    public String size;
}
