/*
 * Read-only view of one order's details, with no constructor or setter filling the fields here.
 * Every field is kept as a String, including prices, counts and status. Callers must parse values
 * before doing arithmetic and must allow for null.
 */
package com.lorvirel.wu.chongyin.bean;

/**
 * order.do 返回的订单详情
 */
public class OrderDetail {
    private String orderno;
    private String name;
    private String cellphone;
    private String address;
    private String size;
    private String plastic;
    private String price;
    private String totalprice;
    private String totalno;
    private String vantages;
    private String delivery;
    private String payment;
    /**
     * Status is text, so compare it with equals rather than ==.
     */
    private String paystatus;
    private String albumno;

    public String getOrderno() {
        return orderno;
    }

    public String getName() {
        return name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getAddress() {
        return address;
    }

    public String getSize() {
        return size;
    }

    public String getPlastic() {
        return plastic;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getTotalno() {
        return totalno;
    }

    public String getVantages() {
        return vantages;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getPayment() {
        return payment;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public String getAlbumno() {
        return albumno;
    }
}
