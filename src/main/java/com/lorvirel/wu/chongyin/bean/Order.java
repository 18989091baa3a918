/*
 * Serializable holder for one order. It carries the price, the size and option choices, the
 * delivery and payment choices, the user message and the image list, plus album fields used when
 * the order is an album.
 */
package com.lorvirel.wu.chongyin.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable{
	private static final long serialVersionUID = 470698785457777758L;


	/**
	 * False by default, so an order counts as a non-album order unless a caller sets it.
	 */
	private boolean isAlbumType=false;
	public boolean isAlbumType() {
		return isAlbumType;
	}

	public void setIsAlbumType(boolean isAlbumType) {
		this.isAlbumType = isAlbumType;
	}

	public String getAlbumTemplate() {
		return albumTemplate;
	}

	public void setAlbumTemplate(String albumTemplate) {
		this.albumTemplate = albumTemplate;
	}

	private String albumTemplate;

	public String getAlbumDesc() {
		return albumDesc;
	}

	public void setAlbumDesc(String albumDesc) {
		this.albumDesc = albumDesc;
	}

	private String albumDesc;
	/**
	 * The amount is a double, while totalMoney is kept as a string. The two are not linked to each
	 * other.
	 */
	private double money;
	private String orderno;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	private String size;
	private String totalMoney;
	private String select;
	private boolean isTwoCun;//是否双包边
	private UserMessage message;
	private String yunsong;//运送方式
	private boolean isQulik;//是否去水印
	private boolean isGuosu;//是否过塑
	private String payment;
	/**
	 * Starts as an empty list, so getImages never returns null unless setImages is given null.
	 */
	private ArrayList<ImageBean> images=new ArrayList<ImageBean>();
	
	
	
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}

	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public UserMessage getMessage() {
		return message;
	}
	public void setMessage(UserMessage message) {
		this.message = message;
	}
	public String getYunsong() {
		return yunsong;
	}
	public void setYunsong(String yunsong) {
		this.yunsong = yunsong;
	}
	public boolean isQulik() {
		return isQulik;
	}
	public void setQulik(boolean isQulik) {
		this.isQulik = isQulik;
	}
	public boolean isGuosu() {
		return isGuosu;
	}
	public void setGuosu(boolean isGuosu) {
		this.isGuosu = isGuosu;
	}
	/**
	 * Returns the order's own list, so changes made through it change the order.
	 */
	public ArrayList<ImageBean> getImages() {
		return images;
	}
	/**
	 * Replaces the list reference. The previous list is no longer part of the order.
	 */
	public void setImages(ArrayList<ImageBean> images) {
		this.images = images;
	}
	public String getSelect() {
		return select;
	}
	public void setSelect(String select) {
		this.select = select;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public boolean isTwoCun() {
		return isTwoCun;
	}
	public void setTwoCun(boolean isTwoCun) {
		this.isTwoCun = isTwoCun;
	}
	/**
	 * Prints the price, option, message, payment and image fields. It leaves out orderno,
	 * isAlbumType and the album template and description.
	 */
	@Override
	public String toString() {
		return "Order [money=" + money
				+ ", totalMoney=" + totalMoney + ", size=" + size
				+ ", select=" + select + ", isTwoCun=" + isTwoCun
				+ ", message=" + message
				+ ", yunsong=" + yunsong
				+ ", isQulik=" + isQulik +  ", isGuosu="
				+ isGuosu + ", payment=" + payment + ", images=" + images
				+ "]";
	}
	
}
