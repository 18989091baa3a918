/*
 * Uploads an order's photos one at a time, and starts each request only after the previous one
 * reports success. When the last photo is done it opens the order detail screen. onCreate reads
 * the order, builds the folder name and the list, and starts the first upload. UploadHandler
 * receives each result on the main thread, advances current and calls upload again. current is the
 * shared cursor: the adapter highlights it, the status text shows it, and a failure leaves it on
 * the failing photo and stops the chain.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.PicUploadAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.util.FileNameHelper;
import com.lorvirel.wu.chongyin.util.GloabalKeys;
import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

/**
 * 逐张上传订单的照片，都放在本订单的一个文件夹下，文件名由FileNameHelper给出；全部上传后打开订单详情提交订单
 */
public class PicUploadActivity extends BaseTitleActivity {
    private ListView mListView;
    private TextView mUploadText;
    private PicUploadAdapter mAdapter;
    private Order order;
    private ArrayList<ImageBean> images;
    private String folder;
    /**
     * Index into images of the photo being sent; only UploadHandler advances it, and only after a
     * success.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_upload);
        setUpViews();
        setUpDatas();
        setListenner();
        // Starts the chain with images.get(0), so the order must carry at least one image.
        upload();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mListView = (ListView) findViewById(R.id.pic_upload_list);
        mUploadText = (TextView) findViewById(R.id.pic_upload_text);
    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("上传照片");
        order = (Order) getIntentBundle(getIntent()).getSerializable(GloabalKeys.ORDER);
        if (order == null) {
            throw new IllegalArgumentException("order 不能为空!");
        }
        // The same list backs the adapter and the upload loop, so row positions and current always
        // refer to the same photo.
        images = order.getImages();
        // 同一订单的照片放在同一个文件夹：联系电话加上传开始的时间
        folder = order.getMessage().getPhone() + "_" + System.currentTimeMillis();
        mAdapter = new PicUploadAdapter(images, context, R.layout.item_pic_upload,
                ImageLoaderUtil.getInstance().getBitmapUtilSmall(context));
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListenner() {
    }

    /**
     * Sends the photo at current: it marks that row, updates the status text, and posts the
     * folder, the server-side file name and the file itself in one request, whose result goes to a
     * new UploadHandler. For example, with 3 images and current 1 the text reads 正在上传第2/3张.
     */
    private void upload() {
        ImageBean bean = images.get(current);
        mAdapter.setUploadPosition(current);
        mAdapter.notifyDataSetChanged();
        mUploadText.setText("正在上传第" + (current + 1) + "/" + images.size() + "张");
        RequestParams params = new RequestParams();
        params.addBodyParameter("folder", folder);
        // The server-side name is built by FileNameHelper from the photo's path, num and reName.
        params.addBodyParameter("filename", FileNameHelper.renameFile(bean.getUrl(), bean.getNum(), bean.getReName()));
        params.addBodyParameter("file", new File(bean.getUrl()));
        new CommonCommand(params, null, new UploadHandler(), context).upload();
    }

    class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    // Advances before the check, so after the third of three photos current
                    // becomes 3, equal to size, and the detail screen opens instead of another
                    // upload.
                    current++;
                    if (current < images.size()) {
                        upload();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(GloabalKeys.ORDER, order);
                        // Passes the folder name under the IMAGES key, so the next screen can
                        // refer to the photos uploaded here.
                        bundle.putString(GloabalKeys.IMAGES, folder);
                        startActivity(OrderDetailActivity.class, bundle);
                        // Finishing removes this screen from the back stack, so going back from
                        // the detail screen does not land on the upload list again.
                        finish();
                    }
                    break;
                default:
                    // Any other message ends the chain with no retry; current still points at the
                    // failed photo, so the text names it, e.g. 第2张 when index 1 failed.
                    mUploadText.setText("第" + (current + 1) + "张照片上传失败，请返回重试");
                    showToastShort("照片上传失败");
                    break;
            }
        }
    }
}
