/*
 * Builds the home tab: a title and address line showing the same styled text, a list of entries
 * served by HomeAdapter, and a banner filled from the server. setUpView inflates the layout, finds
 * the views and starts the banner request. setUpData then styles the title, installs the adapter
 * and attaches listeners, so it needs the views that setUpView found. Requests go through
 * CommonCommand, and results come back as Handler messages keyed by HttpReceiver codes, which are
 * parsed with Gson into BaseResult wrappers. List clicks open activities or a web page depending
 * on the row and on which side was tapped.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.HomeAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleFragment;
import com.lorvirel.wu.chongyin.bean.BannerBean;
import com.lorvirel.wu.chongyin.bean.MerchandisList;
import com.lorvirel.wu.chongyin.bean.Merchandise;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lorvirel.wu.chongyin.widget.BannerView;

import java.lang.reflect.Type;
import java.util.List;

public class HomeFragment extends BaseTitleFragment {

    private ListView mList;
    private  TextView mAddressInfo;

    private HomeAdapter mAdapter;
    private BannerView mBannerView;

    @Override
    public void setUpData(Bundle savedInstanceState) {
        mTitle.setText(addressInfo());
        // The cast requires mTitle's parent to be a RelativeLayout; the rule is added to the
        // params object the title already holds.
        RelativeLayout.LayoutParams titleParams=(RelativeLayout.LayoutParams)mTitle.getLayoutParams();
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        back.setVisibility(View.GONE);
        // The adapter is created with a null first argument; setListenner, called next, needs this
        // instance to exist.
        mAdapter=new HomeAdapter(null,context, R.layout.item_fragment_main);
        mList.setAdapter(mAdapter);
        setListenner();
    }

    /**
     * Styles the address string: white throughout, with the first four characters bold at 16dp and
     * the rest at 14dp. For a 10-character string, 0–4 is bold 16dp and 4–10 is 14dp. A string
     * shorter than four characters makes setSpan throw IndexOutOfBoundsException.
     */
    private SpannableString addressInfo(){
        SpannableString span = new SpannableString(getString(R.string.address_info));

        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(14, true), 4, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }


    @Override
    public View setUpView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_main, null);
        super.setUpView(inflater);
        mList=(ListView)view.findViewById(R.id.home_list);
        mAddressInfo=(TextView)view.findViewById(R.id.address_info);
        mAddressInfo.setText(addressInfo());
        mBannerView = (BannerView)view.findViewById(R.id.banner_view);
        // The banner request starts here, and its handler calls mBannerView.init, so mBannerView
        // must be assigned before this call.
        loadBanner();
        return view;
    }

    /**
     * The string is stored under the key "we" in the fragment arguments, so it is kept when the
     * fragment is recreated.
     */
    public static HomeFragment newInstance(String we) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("we", we);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setListenner() {
        // The callback gives the row and which half was tapped. Row 0 opens PicChongyingActivity
        // (left) or ProductActivity (right). Row 1 opens a web page (left) or RecommendActivity
        // (right). Any other position does nothing.
        mAdapter.setItemClick(new HomeAdapter.ItemClick() {
            @Override
            public void click(int position,boolean isLeft) {
                  switch (position){
                      case 0:
                          if(isLeft){
                              startActivitywithnoBundle(PicChongyingActivity.class);
                          }else{
                              startActivitywithnoBundle(ProductActivity.class);
                          }
                          break;
                      case 1:
                          if(isLeft){
                              // The title is names[position + 1], which is names[2] for row 1, so
                              // the adapter's names array must hold at least three entries.
                              startWebViewActivity("http://203.0.113.1/jc/shoot.html",mAdapter.names[position + 1]);
                          }else{
                              startActivitywithnoBundle(RecommendActivity.class);
                          }
                          break;
                  }
            }
        });

        // A banner tap opens that item's URL in the web view with an empty title.
        mBannerView.setOnItemClickListener(new BannerView.OnItemClickListener() {
            @Override
            public void onClick(BannerBean bean) {
                startWebViewActivity(bean.getUrl(),"");
            }
        });


    }

    /**
     * Posts "banner.do" with no parameters; the response arrives in BannerHandler on the thread
     * that created the handler.
     */
    private void loadBanner(){
        Command command = new CommonCommand(HttpRequestUtil.noParamsRequest(), "banner.do",
                new BannerHandler(), context);
        command.executePost();
    }

    /**
     * The loading dialog is shown before the request. MyProductHandler hides it on every message
     * code, so each outcome dismisses it.
     */
    private void loadData() {
        showLoadingDialog();
        Command command = new CommonCommand(HttpRequestUtil.noParamsRequest(), "connect.do",
                new MyProductHandler(), context);
        command.executePost();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Auto-scroll starts here and stops in onDestroyView, which keeps it tied to the view's
        // lifetime; the null checks cover a view that was never set up.
        if(mBannerView!=null){
            mBannerView.startAuto();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mBannerView!=null){
            mBannerView.stopAuto();
        }
    }

    /**
     * Reacts only to UNLOAD_SUCCESS. Any other code leaves the banner uninitialized without
     * telling the user.
     */
    class BannerHandler extends  Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    String results = (String) msg.obj;
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson can
                    // build a List of BannerBean instead of raw maps.
                    Type type = new TypeToken<BaseResult<List<BannerBean>>>() {
                    }.getType();
                    BaseResult<List<BannerBean>> result = GsonUtils.getInstance().getGson()
                            .fromJson(results, type);
                    if (result != null && result.getData()!=null) {
                        mBannerView.init(result.getData());
                    }
                    break;
            }
        }
    }

    /**
     * Hides the loading dialog before looking at the code. A success with status "0" and a
     * non-empty list opens the first item's URL, titled names[3]. Status "0" with a missing or
     * empty list does nothing. Any other status, or a body that parses to null, shows a toast.
     */
    class MyProductHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingDialog();
            switch (msg.what) {
                case HttpReceiver.UNLOAD_ERROR:
                    showToastShort("服务器响应失败");
                    break;
                case HttpReceiver.UNLOAD_SUCCESS:
                    String results = (String) msg.obj;
                    Type type = new TypeToken<BaseResult<MerchandisList>>() {
                    }.getType();
                    BaseResult<MerchandisList> result = GsonUtils.getInstance().getGson()
                            .fromJson(results, type);
                    if (result != null) {
                        String status = result.getStatus();
                        if (status != null && status.equals("0")) {
                            if(result.getData()!=null&&result.getData().getList()!=null&&result.getData().getList().size()>0){
                                Merchandise m=result.getData().getList().get(0);
                                startWebViewActivity(m.getUrl(),mAdapter.names[3]);
                            }
                        } else {
                            showToastShort("服务器响应失败");
                        }
                    } else {
                        showToastShort("服务器响应失败");
                    }
                    break;
                case HttpReceiver.UNLOAD_FAIL:
                    // For UNLOAD_FAIL, msg.obj is shown as text, so it must be non-null.
                    showToastShort(msg.obj.toString());
                    break;
            }
        }
    }


}
