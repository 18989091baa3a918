/*
 * Holds a named bucket of image items with a count kept separately from the list.
 */
package com.lorvirel.wu.chongyin.bean;

import java.util.ArrayList;

/**
 * 图片集
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public ArrayList<ImageItem> imageList;
}
