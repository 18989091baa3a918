/*
 * Shows the pictures queued for upload, with a progress spinner on the single row whose index
 * equals uploadPosition. Callers move the spinner by setting uploadPosition and refreshing the
 * list.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.util.ViewHolder;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

// 第一步，直接继承 CommonBaseAdapter
public class PicUploadAdapter extends CommonBaseAdapter<ImageBean> {
    // 可根据实际情况加入自己的变量
    private int uploadPosition = 0;//显示正在上传位置

    public PicUploadAdapter(List<ImageBean> data, Context context, int layoutResourse, BitmapUtils bitmapUtil) {
        super(data, context, layoutResourse, bitmapUtil);
    }

    public int getUploadPosition() {
        return uploadPosition;
    }

    /**
     * Only stores the index; call notifyDataSetChanged to move the spinner. A value outside 0 to
     * count-1 hides the spinner on every row.
     */
    public void setUploadPosition(int uploadPosition) {
        this.uploadPosition = uploadPosition;
    }

    // 第二步，重写convert方法，更新UI
    @Override
    protected void convert(int position, View convertView, ViewGroup parent) {
        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        ProgressBar upload_progress = ViewHolder.get(convertView, R.id.upload_progress);// 显示正在上传



        ImageBean bean = data.get(position);
        bitmapUtil.display(iv_icon, bean.getUrl());
        // uploadPosition starts at 0, so the first row shows the spinner until it is changed. For
        // example, with 3 images and uploadPosition 1, only the middle row shows it.
        if (position == uploadPosition) {
            //显示正在上传
            upload_progress.setVisibility(View.VISIBLE);
        }else {
            upload_progress.setVisibility(View.GONE);
        }
    }
}
