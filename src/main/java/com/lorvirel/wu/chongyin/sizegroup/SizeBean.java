/*
 * Immutable description of one print size: title and size are text, and the price and two
 * surcharges are doubles fixed by the constructor. Only the title has a getter here.
 */
package com.lorvirel.wu.chongyin.sizegroup;

/**
 * One print size option: a name such as "4R(光面)", its size in mm such as "102x152", and its
 * prices.
 */
public class SizeBean {

    private final String title;
    private final String size;
    /** 单价, already discounted by {@link DataHelper#PERCENT}. */
    private final double price;
    /** 过塑加价: added when lamination is chosen, not discounted. */
    private final double laminatePrice;
    /** 加急加价: added when the speed-up is chosen, not discounted. */
    private final double quickPrice;

    public SizeBean(String title, String size, double price, double laminatePrice, double quickPrice) {
        this.title = title;
        this.size = size;
        this.price = price;
        this.laminatePrice = laminatePrice;
        this.quickPrice = quickPrice;
    }

    public String getTitle() {
        return title;
    }
}
