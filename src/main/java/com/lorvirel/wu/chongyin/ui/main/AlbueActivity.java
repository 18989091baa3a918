/*
 * Shows the device's image buckets from AlbumHelper in a grid and acts as a relay for photo
 * selection. Tapping a bucket starts AlbumSelectActivity for a result, forwarding that bucket's
 * images and the select_pic_count extra this activity was started with. When a result with data
 * comes back, its pathList is passed unchanged to this activity's own caller with RESULT_OK, and
 * the activity finishes.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.AlbumAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.ImageBucket;
import com.lorvirel.wu.chongyin.util.AlbumHelper;
import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 相册
 */

public class AlbueActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
    private GridView grid_album;

    /**
     * Replaced in setUpDatas by the helper's list; the initial empty list is not used after that.
     */
    private ArrayList<ImageBucket> list = new ArrayList<ImageBucket>();
    private AlbumAdapter adapter;
    /**
     * 请求预览界面的requestCode
     */
    private static final int REQUESTCODE = 11001;

    private AlbumHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // The order matters: setUpDatas and setListenner both use grid_album, which setUpViews
        // looks up.
        setUpViews();
        setUpDatas();
        setListenner();
    }


    @Override
    protected void setUpViews() {
        super.setUpViews();
        grid_album = (GridView) this.findViewById(R.id.grid_album);

    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("相册");
        helper = AlbumHelper.getHelper();
        // The helper is initialised with the application context before any bucket query.
        helper.init(getApplicationContext());
        // The cast requires getImagesBucketList to return an ArrayList; any other List type would
        // throw ClassCastException.
        list = (ArrayList<ImageBucket>) helper.getImagesBucketList(false);
        adapter = new AlbumAdapter(list, this, R.layout.item_album, ImageLoaderUtil.getInstance().getBitmapUtil(this));
        grid_album.setAdapter(adapter);
    }

    @Override
    protected void setListenner() {
        grid_album.setOnItemClickListener(this);
        // Arguments false and true keep image loading going during a normal scroll and pause it
        // during a fling.
        grid_album.setOnScrollListener(new PauseOnScrollListener(ImageLoaderUtil.getInstance().getBitmapUtil(this), false, true));
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ImageBucket bucket = adapter.getItem(position);
        // Defaults to 0 when the caller passed nothing, and is forwarded unchanged.
        int select_pic_count = getIntent().getIntExtra("select_pic_count", 0);
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        // AlbumSelectActivity reads this back with getSerializableExtra("imagelist").
        intent.putExtra("imagelist", bucket.imageList);
        intent.putExtra("select_pic_count", select_pic_count);
        startActivityForResult(intent, REQUESTCODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE) {
            // Only a non-null data Intent triggers the relay; resultCode is not checked. When data
            // is null, this activity stays open.
            if (data != null) {
                ArrayList<String> list = data.getStringArrayListExtra("pathList");
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList", list));
                finish();
            }
        }

    }

}
