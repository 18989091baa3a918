/*
 * Serializable recipient record that PersonMessageActivity fills and returns in its result Intent;
 * toString prints every field for logs.
 */
package com.lorvirel.wu.chongyin.bean;

import java.io.Serializable;

/**
 * 收件人信息
 */
public class UserMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String phone;
    /**
     * PersonMessageActivity sets this to the label of the chosen button, while the saved
     * preference uses "1" or "0" instead.
     */
    private String sex;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "UserMessage [name=" + name + ", phone=" + phone + ", sex=" + sex + ", address=" + address + "]";
    }
}
