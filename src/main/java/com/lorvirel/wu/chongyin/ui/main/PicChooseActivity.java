/*
 * Lets the user gather image paths for an order and then hand them on. The album button opens
 * AlbueActivity for a result, and the returned paths are appended to the images list that also
 * backs the grid adapter. Long-pressing an item puts the adapter into a delete mode. In that mode,
 * item buttons with an Integer tag route to onClick and remove paths, and the title's right text
 * leaves the mode. Outside that mode, the right text opens a notice dialog whose confirm button
 * sends the images and the order to OrderPublishActivity. Tapping an item previews the list in
 * PicShowActivity from that position.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.PicAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;
import com.lorvirel.wu.chongyin.widget.ZaopianNoticeDialog;

import java.util.ArrayList;

public class PicChooseActivity extends BaseTitleActivity implements View.OnClickListener{
	
	private LinearLayout linear;

	private GridView mList;
	
	private Button almun;
	
	private ZaopianNoticeDialog dialog;
	
	private PicAdapter mAdapter;
	
	private ArrayList<String> images;
	
	private static final int REQUESTCODE = 11001;
	
	private Order order;
	
	public PicChooseActivity() {
		// The list is created once and shared with the adapter, so adding to or removing from it
		// changes the grid after a notify call.
		images = new ArrayList<String>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_choose);
		setUpViews();
		setUpDatas();
		setListenner();
	}
	
	@Override
	protected void setUpViews() {
		super.setUpViews();
		linear = (LinearLayout) findViewById(R.id.choose_linear);
		mList = (GridView) findViewById(R.id.choose_list);
		almun = (Button) findViewById(R.id.choose_confirm);
	}
	
	@Override
	protected void setUpDatas() {
		mTitle.setText("照片选择");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("下一步");
		// An intent without an order extra makes this activity throw, so callers must always pass
		// one.
		order = (Order) getIntent().getExtras().getSerializable("order");
		if(null == order){
			throw new IllegalArgumentException("order 不能为空!");
		}
		// The activity itself is the click listener; onClick treats any view other than the dialog
		// confirm button as an item delete button.
		mAdapter = new PicAdapter(images, context, R.layout.item_add_pic, ImageLoaderUtil.getInstance().getBitmapUtil(context),this);
		mList.setAdapter(mAdapter);
	}
	
	@Override
	protected void setListenner() {
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In delete mode the right text only leaves that mode; otherwise it needs at least
				// one image before showing the dialog.
				if(mAdapter.isLongPreed()){
					rightText.setText("下一步");
					mAdapter.setLongPreed(false);
					mAdapter.notifyDataSetChanged();
				}else{
					if(images.size() < 1){
						showToastShort("请选择一张照片");
					}else{
						dialog = new ZaopianNoticeDialog(context);
						dialog.show();
						dialog.setOnClick(PicChooseActivity.this);
					}
				}
			}
		});
		
		almun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count from this activity's own intent is forwarded unchanged, and it
				// defaults to 0 when absent.
				int count = getIntent().getIntExtra("select_pic_count", 0);
				Intent intent = new Intent(context,AlbueActivity.class);
				intent.putExtra("select_pic_count",count);
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
				mAdapter.setLongPreed(true);
				mAdapter.notifyDataSetChanged();
				rightText.setText("完成");
				// Returning true consumes the long press, so the item click does not also open the
				// preview.
				return true;
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("images", images);
				bundle.putInt("images_position", position);
				startActivity(PicShowActivity.class,bundle);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only album results with RESULT_OK count, so a cancelled pick leaves the list unchanged.
		if(resultCode == RESULT_OK && requestCode == REQUESTCODE){
			if(null == data)
				return;
			ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
			
			// Paths accumulate across picks: two existing images plus three returned give five.
			images.addAll(pathList);
			if(images.size() > 0){
				linear.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged(images);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dialog_confirm){
			dialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("images", images);
			bundle.putSerializable("order", order);
			startActivity(OrderPublishActivity.class,bundle);
		}else{
			// delete button of a grid item; its tag holds the item position
			int position = (Integer)v.getTag();
			// Unboxing the tag to int selects remove(int index) rather than remove(Object), so tag
			// 0 drops the first path.
			images.remove(position);
			mAdapter.notifyDataSetChanged();
			// Once the last image is gone, the placeholder returns and delete mode is reset so the
			// right text acts as the next step again.
			if(images.size() == 0){
				linear.setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);
				mAdapter.setLongPreed(false);
				rightText.setText("下一步");
			}
		}
	}
}
