/*
 * Builds the order confirmation screen from an Order and a list of image paths passed as intent
 * extras, wrapping each path in an ImageBean with a default copy count and showing a running
 * price. setUpDatas computes the starting price. The delivery spinner then adds or removes a flat
 * 10 on each change, and the quantity dialog rebuilds the whole price through caculateTotalMoney,
 * which re-applies the 10 when express delivery is selected. totalMoney keeps the number and the
 * money TextView keeps its text, and every price change updates both. On confirm, the order is
 * filled with the contact details, delivery and payment codes and the shown total, then passed to
 * PicUploadActivity.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.OrderPublishAdapter;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.bean.UserMessage;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;
import com.lorvirel.wu.chongyin.util.StringUtil;
import com.lorvirel.wu.chongyin.widget.PicNumModifyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderPublishActivity extends BaseTitleActivity {
    private ListView mListView;
    private OrderPublishAdapter mAdapter;
    private Order order;
    private ArrayList<String> paths;
    private ArrayList<ImageBean> images;
    private Button confirm;
    private Spinner yunsong, payment;
    private TextView money;

    private TextView message;

    /**
     * Index of the delivery spinner item last seen: 0 is store pickup, 1 is express.
     * caculateTotalMoney also reads it to decide on the surcharge.
     */
    private int selectposition = 0;
    /**
     * Only set here; it is written into the order as a string on confirm and checked against the
     * amount limit.
     */
    private int selectPay = 1;
    /**
     * Numeric total kept beside the money text; the confirm button's limit check reads it rather
     * than the text.
     */
    private double totalMoney = 0;
    /**
     * Created on the first list click and reused for every later row.
     */
    private PicNumModifyDialog dialog;

    private UserInfoPref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_publish);
        // Loaded before setUpDatas, which reads the saved user fields from it.
        pref = UserInfoPref.getInstance(context);
        // Views must be found before setUpDatas fills them and before setListenner attaches to
        // them.
        setUpViews();
        setUpDatas();
        setListenner();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        message = (TextView) findViewById(R.id.order_message);
        yunsong = (Spinner) findViewById(R.id.game_recharge_sgame);
        payment = (Spinner) findViewById(R.id.order_pay);
        money = (TextView) findViewById(R.id.order_money);
        mListView = (ListView) findViewById(R.id.order_list);
        confirm = (Button) findViewById(R.id.order_confirm);
    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("订单提交");
        // The "order" extra is required; the screen cannot start without it.
        order = (Order) getIntent().getExtras().getSerializable("order");
        if (order == null) {
            throw new IllegalArgumentException("order 不能为空!");
        }
        // The "images" extra must also be present, because the loop below calls size() on it.
        paths = getIntent().getExtras().getStringArrayList("images");
        List<String> datas = new ArrayList<String>();
        datas.add("到店自取");
        // Item order matters: index 0 is pickup and index 1 is the 10-yuan express option,
        // matching selectposition and the ±10 logic in the spinner listener.
        datas.add("快递10元");
        yunsong.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_spinner_item, datas));

        List<String> datasPayment = new ArrayList<String>();
        datasPayment.add("在线支付");
        payment.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_spinner_item, datasPayment));
        images = new ArrayList<>();
        // Each path gets a 1-based rename number and a default count of 8 for two-inch orders,
        // otherwise 1; three paths give reNames 1, 2 and 3.
        for (int i = 0; i < paths.size(); i++) {
            ImageBean bean = new ImageBean();
            bean.setUrl(paths.get(i));
            bean.setReName(i + 1);
            bean.setNum(order.isTwoCun() ? 8 : 1);
            images.add(bean);
        }
        order.setImages(images);
        mAdapter = new OrderPublishAdapter(images, context, R.layout.item_order_pic,
                ImageLoaderUtil.getInstance().getBitmapUtilSmall(context), order);

        mListView.setAdapter(mAdapter);
        // Album orders charge a flat order.getMoney() whatever the image count. Other orders
        // charge once per image, so 4 images at 2.5 show "10.0"; the default 8 copies of a
        // two-inch image count as one sheet.
        if (order.isAlbumType()) {
            money.setText(String.format(Locale.US, "%.1f", order.getMoney()));
            totalMoney = order.getMoney();
        } else {
            money.setText(String.format(Locale.US, "%.1f", order.getImages().size() * order.getMoney()));
            totalMoney = order.getImages().size() * order.getMoney();
        }

        // Contact line is prefilled only when all four saved fields are non-empty; otherwise it
        // stays blank and confirm asks the user to fill it in.
        if (!StringUtil.isEmpty(pref.getUserName()) && !StringUtil.isEmpty(pref.getUserPhone())
                && !StringUtil.isEmpty(pref.getUserSexFormat()) && !StringUtil.isEmpty(pref.getAddressFormat())) {
            UserMessage user = new UserMessage();
            user.setSex(pref.getUserSexFormat());
            user.setAddress(pref.getAddressFormat());
            user.setName(pref.getUserName());
            user.setPhone(pref.getUserPhone());
            message.setText(user.getName() + "  " + user.getPhone());
            order.setMessage(user);
        }

    }

    @Override
    protected void setListenner() {
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonMessageActivity.class);
                // Request code 100 is what onActivityResult matches to take the returned contact.
                startActivityForResult(intent, 100);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both visible text and a UserMessage on the order, which are set together
                // here or in onActivityResult.
                if (TextUtils.isEmpty(message.getText().toString()) || order.getMessage() == null) {
                    showToastShort("请填写您的个人信息");
                    return;
                }
                //当前限制最大金额
                if (totalMoney >= 30 && selectPay == 0) {
                    Toast.makeText(OrderPublishActivity.this, R.string.money_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The total is stored as the displayed text, so it keeps the last format used: one
                // decimal from setup or delivery, two after a quantity change.
                order.setTotalMoney(money.getText().toString());
                order.setImages(images);
                // Delivery code "0" means pickup and "1" means express.
                if (selectposition == 0) {
                    order.setYunsong("0");
                } else {
                    order.setYunsong("1");
                }
                order.setPayment(selectPay + "");
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                startActivity(PicUploadActivity.class, bundle);
            }
        });

        yunsong.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only when the index really changes, so the first callback after setAdapter,
                // at position 0 with selectposition 0, adds nothing. Switching 0→1 turns "10.0"
                // into "20.0" and totalMoney from 10 to 20.
                if (selectposition != position && position == 0) {
                    totalMoney = totalMoney - 10.00;
                    money.setText(String.format(Locale.US, "%.1f", Float.parseFloat(money.getText().toString()) - 10.00f));
                } else if (selectposition != position && position == 1) {
                    totalMoney = totalMoney + 10.00;
                    money.setText(String.format(Locale.US, "%.1f", Float.parseFloat(money.getText().toString()) + 10.00f));
                }
                // Recorded after the adjustment so later caculateTotalMoney calls see the current
                // delivery choice.
                selectposition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        payment.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Row position maps straight into images because the adapter was built from this
                // same list.
                final ImageBean bean = images.get(position);
                if (dialog == null)
                    dialog = new PicNumModifyDialog(context);
                dialog.show();
                dialog.setNumText(bean.getNum() + "");
                dialog.setSelect();
                // The listener is replaced on each row click, so the shared dialog always acts on
                // the latest bean and position.
                dialog.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty and "0" are rejected; any other text goes to Integer.parseInt.
                        if (TextUtils.isEmpty(dialog.getNumText())) {
                            showToastShort("请输入数量");
                            return;
                        } else if (dialog.getNumText().equals("0")) {
                            showToastShort("数量不能为0");
                            return;
                        } else {
                            dialog.dismiss();
                            bean.setNum(Integer.parseInt(dialog.getNumText()));
                            // Removing and re-adding the same, already updated bean keeps its
                            // index while the adapter is told to refresh.
                            images.remove(position);
                            images.add(position, bean);
                            mAdapter.notifyDataSetChanged();
                            // Recomputed from every image instead of adjusted, so the express
                            // surcharge comes back from selectposition.
                            totalMoney = caculateTotalMoney(images, order);
                            money.setText(String.format(Locale.US, "%.2f", caculateTotalMoney(images, order)));
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 replaces the contact, using the UserMessage under
        // "USER_MESSAGE".
        if (requestCode == 100 && resultCode == RESULT_OK) {
            UserMessage user = (UserMessage) data.getSerializableExtra("USER_MESSAGE");
            message.setText(user.getName() + "  " + user.getPhone());
            order.setMessage(user);
        }
    }

    /**
     * 计算订单总金额
     */
    private double caculateTotalMoney(ArrayList<ImageBean> images, Order order) {
        // An empty or null list gives 0 with no delivery fee added.
        if (images == null || images.size() == 0) {
            return 0;
        }
        int totalNum = 0;
        double totalMoney;
        for (int i = 0; i < images.size(); i++) {
            ImageBean bean = images.get(i);
            // Two-inch orders are priced per sheet of 8: up to 8 copies is one sheet, more is
            // ceil(num/8), so 20 copies give 2 plus remainder 4, making 3 sheets, and 16 give 2.
            // Other orders count every copy.
            if (order.isTwoCun()) {
                if (bean.getNum() <= 8) {
                    totalNum = totalNum + 1;
                } else {
                    totalNum = totalNum + (bean.getNum() % 8 == 0 ? (bean.getNum() / 8) : (bean.getNum() / 8 + 1));
                }
            } else {
                totalNum = totalNum + bean.getNum();
            }
        }

        // Flat price for albums; otherwise for example copies 3 and 2 at 1.5 give 5 × 1.5 = 7.5,
        // and 17.5 with express.
        totalMoney = order.isAlbumType() ? order.getMoney() : totalNum * order.getMoney();
        //  如果选择快递 增加10元
        if (selectposition != 0) {
            totalMoney = totalMoney + 10.0;
        }
        return totalMoney;

    }

    /**
     * Sums the num of every ImageBean, so counts 8 and 3 give 11; an empty list gives 0.
     */
    public static int getImageNum(ArrayList<ImageBean> images) {
        int total = 0;
        for (int j = 0; j < images.size(); j++) {
            ImageBean imageBean = images.get(j);
            total = imageBean.getNum() + total;
        }
        return total;
    }

}
