/*
 * Album template picker that turns a template choice and optional extra pages into an Order.
 * onCreate posts a request to album.do, and AlbumPriceHandler stores the returned "price". The
 * list shows 60 locally generated templates, and tapping a row moves the adapter's current
 * selection. uploadPic checks the price and the extra-page input, totals the money, and starts
 * PicChooseActivity with the Order in a Bundle. checkTemplate opens a web page with sample
 * templates.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.TemplateAdapter;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.bean.TemplateBean;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册模板选择页面
 */
public class AlbumTemplateActivity extends Activity {
    private ImageView mBackView;
    private TextView mTitleView;

    private ListView mTemplateListView;
    private TemplateAdapter mAdapter;
    /**
     * Opened by checkTemplate in WebViewActivity, titled with the tapped view's text.
     */
    private String mCheckTemplateUrl = "https://shop.example/category-1216371322.htm?spm=a1z10.5-c.w4010-18473349.7.UpXzVs&search=y&catName=%CF%E0%B2%E1%D6%C6%D7%F7#bd";
    private CheckBox mAddPageCheck;
    private EditText mAddPageEt;
    /**
     * Charge per extra page: 4 extra pages add 4 × 25 = 100.
     */
    private static final int PER_PAGE_PRICE = 25;

    /**
     * Stays empty until the price reply arrives; uploadPic treats empty as an error and closes the
     * screen.
     */
    private String albumPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_template);
        // The request is sent before the views are built; the reply arrives later through the
        // handler.
        getAlbumPrice();
        init();
    }

    private void init() {
        mBackView = (ImageView) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mTemplateListView = (ListView) findViewById(R.id.template_list_view);
        mAddPageCheck = (CheckBox) findViewById(R.id.add_page_check);
        mAddPageEt = (EditText) findViewById(R.id.add_page_et);

        mAdapter = new TemplateAdapter(getTemplateData(), this, R.layout.item_template);
        mTemplateListView.setAdapter(mAdapter);
        mTemplateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the already-selected row does nothing. Item clicks are delivered on the
                // UI thread, so runOnUiThread runs the update at once.
                if (position != mAdapter.getCurrentSelect()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setCurrentSelect(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });

        mTitleView.setText(R.string.select_template);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The checkbox state is only read when uploadPic runs.
        mAddPageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    /**
     * Builds 60 templates. For i = 0 the id is "01" and the title is title_template with 1; for i
     * = 59 the id is "60".
     */
    private List<TemplateBean> getTemplateData() {
        List<TemplateBean> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            TemplateBean bean = new TemplateBean(intFormat(i+1),String.format(getString(R.string.title_template),i+1));
            data.add(bean);
        }
        return data;
    }

    public void checkTemplate(View view) {
        startWebViewActivity(mCheckTemplateUrl, ((TextView) view).getText().toString());
    }

    public void uploadPic(View view) {
        // An empty price (reply not yet received, failed, or without "price") shows a toast and
        // finishes the activity.
        if(TextUtils.isEmpty(albumPrice)){
            Toast.makeText(this,R.string.template_price_error,Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int addPagePrice = 0;
        if (mAddPageCheck.isChecked()) {
            if (TextUtils.isEmpty(mAddPageEt.getText().toString())) {
                Toast.makeText(this, R.string.add_page_num_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // The text must parse as an int, or this throws NumberFormatException.
            int addPageNum = Integer.parseInt(mAddPageEt.getText().toString());
            if (addPageNum == 0) {
                Toast.makeText(this, R.string.add_page_num_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The count must be non-zero and even. For example, 3 is rejected with the format
            // message.
            if (addPageNum % 2 != 0) {
                Toast.makeText(this, R.string.add_page_num_error_format, Toast.LENGTH_SHORT).show();
                return;
            }
            addPagePrice = addPageNum *PER_PAGE_PRICE;
        }
        Order order = new Order();
        order.setIsAlbumType(true);
        // The total is the server price plus extra pages; price "199" with 4 extra pages gives
        // 299.0.
        order.setMoney(Double.parseDouble(albumPrice)+addPagePrice);
        // Id and title come from the adapter's current template; the ids run "01" to "60".
        order.setAlbumTemplate(mAdapter.getCurrentTemplate().getId());
        order.setAlbumDesc(mAdapter.getCurrentTemplate().getTitle());
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        startActivity(PicChooseActivity.class, bundle);
    }

    /**
     * Pads 1 to 9 to two digits: 7 gives "07", and 12 gives "12".
     */
    public String intFormat(int i) {
        if (i < 10) {
            return String.format("0%d", i);
        }
        return String.valueOf(i);
    }

    /**
     * A null class is ignored, and the bundle's extras are copied only when a bundle is given.
     */
    protected void startActivity(Class<? extends Activity> cls, Bundle bundle) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    private void getAlbumPrice() {
        Command command = new CommonCommand(HttpRequestUtil.noParamsRequest(), "album.do", new AlbumPriceHandler(), this);
        command.executePost();
    }

    /**
     * Only UNLOAD_SUCCESS is parsed, with msg.obj as the JSON string decoded into a string map;
     * other codes leave albumPrice empty.
     */
    class AlbumPriceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    String results = (String) msg.obj;
                    Type type = new TypeToken<BaseResult<HashMap<String, String>>>() {
                    }.getType();
                    BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson().fromJson(results, type);
                    if (result != null && result.getData() != null) {
                        // A missing "price" key stores null, which TextUtils.isEmpty also treats
                        // as empty, so uploadPic still rejects it.
                        albumPrice = result.getData().get("price");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same "url" and "title" extra keys as the home screen.
     */
    private void startWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
