/*
 * Shows a list of recommendation links fetched from "column.do" and opens a tapped link in the
 * web-view screen. The steps match the product screen: views, then an empty adapter, then the
 * click listener, then a parameterless POST. RecommendHandler reads the reply as a flat string
 * map, not a list. From the pairs name1/url1 through name4/url4 it builds four RecommendItem rows
 * and hands them to the adapter. Clicks check the tapped item's URL before opening it.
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
import com.lorvirel.wu.chongyin.adapter.RecommendAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.RecommendItem;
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
 * 推荐详情
 */
public class RecommendActivity extends BaseTitleActivity {

  private RecommendAdapter mAdapter;
  private ListView mListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_recommend);

    setUpViews();
    setUpDatas();
    setListenner();

    loadData();
  }

  @Override
  protected void setUpViews() {
    super.setUpViews();
    mListView = (ListView) findViewById(R.id.recommend_list);
  }

  @Override
  protected void setUpDatas() {
    // setUpViews must have run first, because this uses mTitle and mListView.
    mTitle.setText(R.string.home_title_4);
    // The rows reuse the product item layout.
    mAdapter = new RecommendAdapter(new ArrayList<>(), context, R.layout.item_product);
    mListView.setAdapter(mAdapter);
  }

  @Override
  protected void setListenner() {
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecommendItem m = mAdapter.getItem(position);
        // A null item or URL is rejected first, so the prefix checks below can call startsWith
        // safely.
        if (m == null || m.getUrl() == null) {
          showToastShort("加载的网页不存在或者不正确");
          return;
        }

        if ((!m.getUrl().startsWith("http://")) && (!m.getUrl()
            .startsWith("https://")) && (!m.getUrl().startsWith("www."))) {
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

          startWebViewActivity(url, m.getTitle());
        } catch (Exception e) {
          e.printStackTrace();
          showToastShort("网址不正确");
        }
      }
    });
  }

  private void loadData() {
    // RecommendHandler closes this dialog when any reply arrives.
    showLoadingDialog();
    Command command = new CommonCommand(HttpRequestUtil.noParamsRequest(), "column.do",
        new RecommendHandler(), context);
    command.executePost();
  }

  class RecommendHandler extends Handler {

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The dialog is hidden before the switch, so every reply code closes it.
      hideLoadingDialog();
      switch (msg.what) {
        case HttpReceiver.UNLOAD_SUCCESS:
          String results = (String) msg.obj;
          // The payload is a flat string map, not a typed bean.
          Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
          }.getType();
          BaseResult<HashMap<String, String>> result =
              GsonUtils.getInstance().getGson().fromJson(results, types);
          // Only a status of exactly "0" counts as success; a null result or missing status shows
          // the no-response message.
          if (result == null || result.getStatus() == null || (!result.getStatus().equals("0"))) {
            showToastShort(getString(R.string.server_no_response));
            break;
          }
          // If data is null, the adapter keeps its current rows.
          if (result.getData() != null) {
            List<RecommendItem> listData = new ArrayList<>();
            // Exactly four rows are always built, for indexes 1 to 4. A missing nameN or urlN key
            // gives null, because HashMap.get returns null, so that row is later rejected on click
            // by the null-URL check.
            for (int i = 1; i <= 4; i++) {
              RecommendItem item = new RecommendItem(result.getData().get("name" + i),
                  result.getData().get("url" + i));
              listData.add(item);
            }
            // The adapter's contents are replaced with the four new rows.
            mAdapter.notifyDataSetChanged(listData);
          }
          break;
        case HttpReceiver.UNLOAD_ERROR:
          showToastShort(getString(R.string.server_no_response));
          break;
        case HttpReceiver.UNLOAD_FAIL:
          showToastShort(msg.obj.toString());
          break;
      }
    }
  }
}
