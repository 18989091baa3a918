package com.lorvirel.wu.chongyin.util;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;

/**
 * desc:重命名文件
 */
public class FileNameHelper {

    /**
     * 在原文件名后追加图片编号
     *
     * @param path
     *         文件路径
     * @param num
     *         图片编号
     */
    public static String renameFile(final String path, int num) {
        // Uses the text after the last '/', or the whole path if there is none. The name must
        // contain '.', or the substring throws. Example: "/a/photo.jpg" becomes "photo" plus the
        // formatted number plus ".jpg".
        String name = path.substring(path.lastIndexOf("/") + 1);
        String rName = name.substring(0, name.lastIndexOf("."))
                + String.format(BaseApplication.gContext.getString(R.string.show_images_num), num)
                + name.substring(name.lastIndexOf("."));
        return rName;
    }

    /**
     * 以数字开头、追加图片编号并保留原扩展名
     *
     * @param name
     *         文件名
     * @param num
     *         图片编号
     */
    public static String renameFile(final String name, int num, int start) {
        // The base name is dropped and start takes its place, so start 3 gives "3" plus the
        // formatted number plus the extension. name must contain '.'.
        String rName = start + String.format(BaseApplication.gContext.getString(R.string.show_images_num), num) + name.substring(name
                .lastIndexOf("."));
        return rName;
    }
}
