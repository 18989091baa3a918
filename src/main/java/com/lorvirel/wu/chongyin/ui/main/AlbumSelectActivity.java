/*
 * Lets the user pick images from one album in a grid and returns their paths to the caller as
 * "pathList". The caller's "imagelist" extra fills the adapter. The activity is also the adapter's
 * click listener, so one onClick handles preview taps, per-image toggles, the select-all switch
 * and the finish text. selectItem holds the picked items. picSelectCount, seeded from the
 * "select_pic_count" extra, drives the count shown in the labels.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.AlbumSelectAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.ImageItem;
import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 相片选择页面
 */

public class AlbumSelectActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final int IMAGE_COUNT = 20;
    private GridView grid_album;
    /**
     * Picked items in the order they were picked; only read when right_text is clicked.
     */
    private ArrayList<ImageItem> selectItem = new ArrayList<>();
    private AlbumSelectAdapter adapter;
    private Button btn_complete;
    private ArrayList<ImageItem> list;
    private TextView mSelectView;
    /**
     * Static, so all instances share it; setUpViews resets it from the incoming extra each time
     * the activity is created.
     */
    private static int picSelectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        setUpViews();
        setUpDatas();
        setListenner();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mSelectView = (TextView) findViewById(R.id.select_all);
        mSelectView.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        rightText.setVisibility(View.VISIBLE);

        list = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imagelist");
        picSelectCount = getIntent().getIntExtra("select_pic_count", 0);
        grid_album = (GridView) this.findViewById(R.id.grid_album);
        // This activity is passed to the adapter as a click listener; the R.id.image and
        // R.id.isselected cases in onClick handle views that are not wired anywhere in this class.
        adapter = new AlbumSelectAdapter(list, this, R.layout.item_album, ImageLoaderUtil.getInstance().getBitmapUtil(this), this);
        grid_album.setAdapter(adapter);
        adapter.setCurPos(-1);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        // The complete button shows a count only when the starting count is positive.
        if (picSelectCount > 0) {
            btn_complete.setText("完成(" + picSelectCount + "张)");
        }
        grid_album.setOnScrollListener(new PauseOnScrollListener(ImageLoaderUtil.getInstance().getBitmapUtil(this), false, true));

        mSelectView.setText(R.string.select_all);
        // Tag true means the next tap selects all; each tap flips it.
        mSelectView.setTag(true);
    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("相册");
    }

    @Override
    protected void setListenner() {
        btn_complete.setOnClickListener(this);
        rightText.setOnClickListener(this);
        mSelectView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Preview uses a one-element list at position 0; the image path is read from the
            // tapped view's tag.
            case R.id.image:
                ArrayList<String> images = new ArrayList<>();
                images.add((String) v.getTag());
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("images", images);
                bundle.putInt("images_position", 0);
                startActivity(PicShowActivity.class, bundle);
                break;
            case R.id.select_all:
                // Clearing first makes select-all replace any individual picks instead of adding
                // duplicates. For a 12-image list the count becomes 12, the label reads "完成(12张)",
                // the tag turns false, and the text switches to cancel_select_all.
                selectItem.clear();
                boolean tag = ((boolean) mSelectView.getTag());
                if (tag) {
                    selectItem.addAll(list);
                    picSelectCount = list.size();
                } else {
                    selectItem.removeAll(list);
                    picSelectCount = 0;
                }
                rightText.setText("完成(" + picSelectCount + "张)");
                mSelectView.setTag(!tag);
                mSelectView.setText(tag ? R.string.cancel_select_all : R.string.select_all);
                // The old tag value tells the adapter whether every item is now selected.
                adapter.setList(list, tag);
                adapter.notifyDataSetChanged();

                break;
            case R.id.right_text:
                // Collects imagePath of each picked item in pick order; with nothing picked, an
                // empty list is still returned with RESULT_OK.
                ArrayList<String> path = new ArrayList<>();
                for (int i = 0; i < selectItem.size(); i++) {
                    path.add(selectItem.get(i).imagePath);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("pathList", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.isselected:
                // The checkbox view's tag holds its adapter position.
                int postion = (int) v.getTag();
                ImageItem item = adapter.getItem(postion);

                // item.size must parse as an int or this throws NumberFormatException. Below
                // 300000 a warning toast is shown, but the toggle still proceeds.
                if (Integer.parseInt(item.size) < 300000) {
                    showToastShort("图片少于300K可能会不清晰，色彩灿在偏差");
                }

                // The view's selected state decides the direction. Deselecting removes the item
                // and decrements the count; selecting adds it and increments, so a count of 3
                // becomes 4.
                if (v.isSelected()) {
                    adapter.putSelect(item, false);
                    v.setSelected(false);
                    picSelectCount--;
                    if (selectItem.contains(item)) {
                        selectItem.remove(item);
                    }
                } else {
                    adapter.putSelect(item, true);
                    selectItem.add(item);
                    v.setSelected(true);
                    picSelectCount++;
                }
                // The running count is shown on the right-hand text.
                rightText.setText("完成(" + picSelectCount + "张)");

                break;
            default:
                break;
        }
    }

}
