/*
 * Loads the merchandise list from the server and shows it in a list, where tapping a row opens
 * that item's web address in the web-view screen. onCreate calls its steps in a fixed order: find
 * the list view, attach an empty adapter, add the click listener, then send a parameterless POST
 * to "product.do". The result comes back to MyProductHandler, which hides the loading dialog and
 * parses the JSON as BaseResult<MerchandisList>. When the status is "0" and the list is not empty,
 * the handler swaps the data into the same adapter the click listener reads from.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.ProductAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.MerchandisList;
import com.lorvirel.wu.chongyin.bean.Merchandise;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProductActivity extends BaseTitleActivity {

  private ListView mlistView;
  private ProductAdapter adpter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_product);

    // setUpDatas attaches the adapter to mlistView, so the view must be looked up first.
    setUpViews();
    setUpDatas();
    setListenner();
    // The request goes out last, so the adapter the handler fills already exists.
    loadData();
  }

  @Override protected void setUpViews() {
    super.setUpViews();
    mlistView = (ListView) findViewById(R.id.home_list);

  }

  @Override
  protected void setUpDatas() {
    mTitle.setText("商品零售");
    // The list starts empty and is only filled when the server answers successfully.
    adpter = new ProductAdapter(new ArrayList<>(), context, R.layout.item_product);
    mlistView.setAdapter(adpter);
  }

  @Override protected void setListenner() {
    mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Merchandise m = adpter.getItem(position);
        if (m == null || m.getUrl() == null || ((!m.getUrl().startsWith("http://")) && (!m.getUrl()
            .startsWith("https://")) && (!m.getUrl().startsWith("www.")))) {
          showToastShort("加载的网页不存在或者不正确");
          return;
        }
        try {
          String url;
          if (m.getUrl().startsWith("www.")) {
            url = "http://" + m.getUrl();
          } else {
            url = m.getUrl();
          }

          startWebViewActivity(url, m.getName());
        } catch (Exception e) {
          e.printStackTrace();
          showToastShort("网址不正确");
        }
      }
    });
  }

  private void loadData() {
    // The dialog is closed in MyProductHandler.handleMessage.
    showLoadingDialog();
    Command command = new CommonCommand(HttpRequestUtil.noParamsRequest(), "product.do",
        new MyProductHandler(), context);
    command.executePost();
  }

  class MyProductHandler extends Handler {

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The dialog is hidden before the switch, so every reply code closes it, including codes the
      // switch does not handle.
      hideLoadingDialog();
      switch (msg.what) {
        case HttpReceiver.UNLOAD_SUCCESS:
          String results = (String) msg.obj;
          Type types = new TypeToken<BaseResult<MerchandisList>>() {
          }.getType();
          BaseResult<MerchandisList> result =
              GsonUtils.getInstance().getGson().fromJson(results, types);
          // Success needs the status string to be exactly "0"; a null parse result, a missing
          // status or any other value shows the failure toast.
          if (result == null || result.getStatus() == null || (!result.getStatus().equals("0"))) {
            showToastShort("服务器响应失败");
            break;
          }
          // A missing or empty list leaves the adapter's current rows unchanged rather than
          // clearing them.
          if (result.getData() != null && result.getData().getList() != null
              && result.getData().getList().size() > 0) {

            adpter.notifyDataSetChanged(result.getData().getList());
          }
          break;
        case HttpReceiver.UNLOAD_ERROR:
          showToastShort("服务器响应失败");
          break;
        case HttpReceiver.UNLOAD_FAIL:
          // For UNLOAD_FAIL, the message object's text is shown as it is.
          showToastShort(msg.obj.toString());
          break;
      }
    }
  }
}
