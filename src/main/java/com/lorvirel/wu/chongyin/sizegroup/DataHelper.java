/*
 * Builds the fixed catalogue of print sizes that SizeContainer.setData lays out as radio buttons.
 * Each entry is a SizeBean made from a title, a dimension string and three numbers.
 */
package com.lorvirel.wu.chongyin.sizegroup;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

    public static final double PERCENT = 0.88;

    /**
     * A new list is built on every call, so callers may change it freely. Order matters because
     * SizeContainer uses each entry's index as its RadioButton id, so inserting or reordering
     * entries shifts the ids passed to RadioButtonClick.click.
     */
    public static List<SizeBean> requestData() {
        List<SizeBean> results = new ArrayList<SizeBean>();
        results.add(new SizeBean("证件照", "", 0d, 0d, 0d));
        results.add(new SizeBean("2R", "63x89", 3.52, 0d, 0d));
        results.add(new SizeBean("3R", "89x127", 0.7040000000000001, 0.2, 0.2));
        // Entries that share a dimension string, such as the two "102x152" rows, stay separate
        // choices that differ only by title and numbers.
        results.add(new SizeBean("4R(光面)", "102x152", 0.88, 0.3, 0.2));
        results.add(new SizeBean("4R(绒面)", "102x152", 1.056, 0.3, 0.3));

        results.add(new SizeBean("3D", "93x127", 0.792, 0.3, 0.2));
        results.add(new SizeBean("4D(光面)", "112x152", 1.056, 0.3, 0.3));
        results.add(new SizeBean("4D(绒面)", "112x152", 1.056, 0.3, 0.3));

        results.add(new SizeBean("5R", "127x178", 2.64, 1d, 2d));
        results.add(new SizeBean("5D", "127x170", 2.64, 1d, 2d));
        results.add(new SizeBean("6R(光面)", "152x216", 7.04, 2d, 2d));
        results.add(new SizeBean("6R(绒面)", "152x216", 7.04, 2d, 2d));

        results.add(new SizeBean("8R", "203x254", 8.8, 2.5d, 2d));
        results.add(new SizeBean("8RS", "203x306", 10.56, 3d, 4d));
        results.add(new SizeBean("8X14", "203x356", 14.08, 5d, 2d));

        results.add(new SizeBean("5X14", "127x356", 13.2, 5d, 3d));
        results.add(new SizeBean("16寸", "3050x4050", 51.04, 5d, 0d));
        results.add(new SizeBean("18寸", "3550x4550", 59.84, 0d, 0d));
        results.add(new SizeBean("20寸", "4050x5050", 86.24, 0d, 0d));
        results.add(new SizeBean("24寸", "5050x6100", 103.84, 0d, 0d));
        results.add(new SizeBean("30寸", "6100x7600", 174.24, 0d, 0d));
        results.add(new SizeBean("36寸", "6100x9150", 209.44, 0d, 0d));

        return results;
    }
}
