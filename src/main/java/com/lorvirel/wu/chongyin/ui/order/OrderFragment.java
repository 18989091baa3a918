/*
 * Shows the current user's orders in a list. Once the view exists, it posts a request built from
 * the stored phone number, and OrderListHandler either parses the JSON reply into the adapter or
 * reveals the empty label. setUpData relies on the list view that setUpView looks up. Tapping a
 * row opens the detail screen with that row's OrderBean. The progress bar appears when the request
 * starts and is hidden on every reply.
 */
package com.lorvirel.wu.chongyin.ui.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.OrderAdapter;
import com.lorvirel.wu.chongyin.base.BasePostDelayFragment;
import com.lorvirel.wu.chongyin.bean.OrderBean;
import com.lorvirel.wu.chongyin.bean.OrderList;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.main.OrderDetail2Activity;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;

public class OrderFragment extends BasePostDelayFragment {
    private TextView     empty;
    private ListView     list;
    private OrderAdapter mAdapter;
    private ProgressBar  mProgressBar;

    @Override
    public void setUpData(Bundle savedInstanceState) {
        mTitle.setText("订单");
        back.setVisibility(View.VISIBLE);
        // The adapter starts with null data. OrderListHandler fills it once the response arrives.
        mAdapter = new OrderAdapter(null, context, R.layout.item_order);
        list.setAdapter(mAdapter);
        setListenner();

    }

    @Override
    public View setUpView(LayoutInflater inflater) {
        // Inflating with a null root means the root layout params are not resolved against a
        // container.
        view = inflater.inflate(R.layout.fragment_order, null);
        super.setUpView(inflater);
        list = (ListView) view.findViewById(R.id.order_list);
        empty = (TextView) view.findViewById(R.id.order_empty);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        return view;
    }

    /**
     * Stores we in the argument bundle under the key "we", so the value survives when the system
     * re-creates the fragment.
     */
    public static OrderFragment newInstance(String we) {
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("we", we);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setListenner() {
        // The clicked position indexes straight into the adapter's data. putSerializable needs
        // OrderBean to be Serializable to travel in the bundle.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is passed under the "order" key, the same text as GloabalKeys.ORDER.
                OrderBean orderBean = mAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", orderBean);
                startActivity(OrderDetail2Activity.class,bundle);
            }
        });
    }

    /**
     * The handler is created here, on the thread that calls loadData, so its replies run on that
     * thread's Looper and may touch views when that thread is the main thread. The reply arrives
     * as a message whose what is one of the three HttpReceiver codes.
     */
    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        RequestParams requestParams = HttpRequestUtil.getOrderSallRequestData(UserInfoPref.getInstance(context).getUserPhone());
        Command command = new CommonCommand(requestParams, "ordersall.do", new OrderListHandler(), context);
        command.executePost();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * msg.what picks the outcome. msg.obj holds the raw JSON on success and the error text on
     * failure.
     */
    class OrderListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden before the switch, so the spinner also clears for a what code that no case
            // handles.
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                // server did not respond
                case HttpReceiver.UNLOAD_ERROR:
                    showToastShort("服务器响应失败");
                    break;
                // data received
                case HttpReceiver.UNLOAD_SUCCESS:
                    // The order-update flag is cleared as soon as any successful reply arrives,
                    // even one with no orders.
                    UserInfoPref.getInstance(context).putOrderUpdate(false);
                    String result = (String) msg.obj;
                    // An anonymous TypeToken subclass keeps the generic type
                    // BaseResult<OrderList>, which a plain class literal would lose, so Gson can
                    // build the nested list.
                    Type type = new TypeToken<BaseResult<OrderList>>() {
                    }.getType();
                    BaseResult<OrderList> orderList = GsonUtils.getInstance().getGson().fromJson(result, type);
                    // Each link is checked in turn. A reply whose data holds a list of size 0
                    // falls to the else branch and shows the empty label instead of touching the
                    // adapter.
                    if (orderList != null && orderList.getData() != null && orderList.getData().getList() != null && orderList
                                                                                                                             .getData()
                                                                                                                             .getList()
                                                                                                                             .size() >
                            0) {
                        mAdapter.notifyDataSetChanged(orderList.getData().getList());
                    } else {
                        empty.setVisibility(View.VISIBLE);
                    }
                    break;
                // request failed with a message
                case HttpReceiver.UNLOAD_FAIL:
                    // toString is called on msg.obj directly, so a failure message must carry a
                    // non-null object.
                    showToastShort(msg.obj.toString());
                    break;
            }
        }
    }
}
