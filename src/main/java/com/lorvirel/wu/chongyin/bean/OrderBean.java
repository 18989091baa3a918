/*
 * Serializable summary of one order for listing: its number, size, total price, pay status and
 * creation time, all kept as strings. It has only getters and setters plus toString.
 */
package com.lorvirel.wu.chongyin.bean;

import java.io.Serializable;

/**
 *用于展示个人订单列表所用的简要信息
 */
public class OrderBean implements Serializable{
	private static final long serialVersionUID = 3616717176396653284L;
	private String orderno;
	private String size;
	/**
	 * A string as received, not parsed into a number.
	 */
	private String totalprice;
	private String paystatus;
	private String createTime;//下单时间
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	/**
	 * Covers the number, size, price and pay status, but leaves out createTime.
	 */
	@Override
	public String toString() {
		return "OrderBean [orderno=" + orderno + ", size=" + size
				+ ", totalprice=" + totalprice + ", paystatus=" + paystatus
				+ "]";
	}

	
	
}
