/*
 * Home screen that shows a server-loaded banner and opens the app's other screens. onCreate sets
 * the layout, wires the banner view, posts a request to banner.do whose reply arrives in
 * BannerHandler, and builds the contact dialog. The public methods taking a single View each open
 * one destination. Banner items and the message button open WebViewActivity with "url" and "title"
 * extras.
 */
package com.lorvirel.wu.chongyin.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.BannerBean;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.ui.main.AlbumTemplateActivity;
import com.lorvirel.wu.chongyin.ui.main.PicChongyingActivity;
import com.lorvirel.wu.chongyin.ui.main.RecommendActivity;
import com.lorvirel.wu.chongyin.ui.main.WebViewActivity;
import com.lorvirel.wu.chongyin.ui.me.MyActivity;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lorvirel.wu.chongyin.widget.AppDialog;
import com.lorvirel.wu.chongyin.widget.BannerView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 主页面
 */
public class HomePageActivity extends Activity {


    /**
     * Built once in onCreate; contactUs only shows it, so it depends on onCreate having run.
     */
    private AppDialog callPhoneDialog;
    private BannerView mBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // init must run before loadBanner, because BannerHandler calls mBannerView.init when the
        // reply arrives.
        init();
        loadBanner();

        // ACTION_DIAL opens the dialer with the call_phone number filled in; it does not place the
        // call itself.
        initDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.call_phone)));
                startActivity(call);
            }
        });

    }

    private void initDialog(DialogInterface.OnClickListener onClickListener) {

        // The message is call_tips formatted with the phone number. The one listener passed here
        // is the dialing listener supplied by onCreate.
        callPhoneDialog = new AppDialog
                .Builder(this)
                .message(String.format(getString(R.string.call_tips), getString(R.string.call_phone)))
                .cancelable(true)
                .negative(R.string.confirm)
                .neutral(R.string.cancel)
                .onClickListener(onClickListener)
                .create();
        callPhoneDialog.isCancelClick = false;
    }

    private void init() {
        mBannerView = (BannerView) findViewById(R.id.banner_view);
        mBannerView.setOnItemClickListener(new BannerView.OnItemClickListener() {
            @Override
            public void onClick(BannerBean bean) {
                // Banner taps open the bean's URL with an empty title.
                startWebViewActivity(bean.getUrl(), "");
            }
        });
    }

    private void loadBanner() {
        // POST with no parameters; the response is delivered to BannerHandler as a Message.
        Command command = new CommonCommand(HttpRequestUtil.noParamsRequest(), "banner.do", new BannerHandler(), this);
        command.executePost();
    }

    /**
     * 照片冲印
     *
     * @param view
     */
    public void chongyin(View view) {
        startActivityWithNoBundle(PicChongyingActivity.class);
    }

    /**
     * 相册制作
     *
     * @param view
     */
    public void albumCreate(View view) {
        startActivityWithNoBundle(AlbumTemplateActivity.class);
    }

    /**
     * 打开网页，标题取按钮文字
     *
     * @param view
     */
    public void message(View view) {
        // The title is the tapped view's text, so this handler must be attached to a TextView or
        // the cast throws ClassCastException.
        startWebViewActivity("http://203.0.113.10/jc/shoot.html", ((TextView) view).getText().toString());
    }

    /**
     * 生活
     *
     * @param view
     */
    public void life(View view) {
        startActivityWithNoBundle(RecommendActivity.class);
    }

    /**
     * 联系我们
     *
     * @param view
     */
    public void contactUs(View view) {
        callPhoneDialog.show();
    }

    /**
     * 个人中心
     *
     * @param view
     */
    public void myInfo(View view) {
        startActivityWithNoBundle(MyActivity.class);
    }

    /**
     * Starts the target with a plain explicit Intent carrying no extras.
     */
    private void startActivityWithNoBundle(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Passes the URL and title as string extras under the keys "url" and "title".
     */
    private void startWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Only messages with what UNLOAD_SUCCESS are parsed, and msg.obj must then be the JSON string.
     * Any other code leaves the banner untouched.
     */
    class BannerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    String results = (String) msg.obj;
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson can
                    // build a BaseResult holding a List of BannerBean.
                    Type type = new TypeToken<BaseResult<List<BannerBean>>>() {
                    }.getType();
                    BaseResult<List<BannerBean>> result = GsonUtils.getInstance().getGson().fromJson(results, type);
                    // A null parse result or null data leaves the banner as it was.
                    if (result != null && result.getData() != null) {
                        mBannerView.init(result.getData());

                    }
                    break;
                default:
                    break;
            }
        }
    }
}
