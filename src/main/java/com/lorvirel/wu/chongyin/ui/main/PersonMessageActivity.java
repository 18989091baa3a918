/*
 * Edits the recipient's name, phone, sex and address, prefilled from UserInfoPref. On confirm it
 * rejects blank fields, saves the values back to the preferences and returns them as a UserMessage
 * with RESULT_OK.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.UserMessage;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.util.GloabalKeys;
import com.lorvirel.wu.chongyin.util.StringUtil;

/**
 * 收件人信息：姓名、电话、性别和地址。保存后下次下单自动带出，并以UserMessage返回给调用的页面
 */
public class PersonMessageActivity extends BaseTitleActivity {
    private EditText name, phone, address;
    private RadioButton male, female;
    private Button confirm;
    private UserInfoPref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_message);
        // Must be set before setUpDatas, which reads the saved values from it.
        pref = UserInfoPref.getInstance(context);
        setUpViews();
        setUpDatas();
        setListenner();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        name = (EditText) findViewById(R.id.order_name);
        phone = (EditText) findViewById(R.id.order_phone);
        address = (EditText) findViewById(R.id.order_address);
        male = (RadioButton) findViewById(R.id.order_radio1);
        female = (RadioButton) findViewById(R.id.order_radio2);
        confirm = (Button) findViewById(R.id.order_confirm);
    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("收件人信息");
        name.setText(pref.getUserName());
        phone.setText(pref.getUserPhone());
        address.setText(pref.getUserAddress());
        // 性别保存为所选按钮的序号："1"为女，其余为男
        if ("1".equals(pref.getUserSex())) {
            female.setChecked(true);
        } else {
            male.setChecked(true);
        }
    }

    @Override
    protected void setListenner() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed values are used for the check and the result, so input of only spaces
                // counts as empty.
                String userName = name.getText().toString().trim();
                String userPhone = phone.getText().toString().trim();
                String userAddress = address.getText().toString().trim();
                if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(userPhone) || StringUtil.isEmpty(userAddress)) {
                    showToastShort("请填写完整的收件人信息");
                    return;
                }
                // sex carries the button's label for display, while the preference stores "1" or
                // "0" to restore the choice.
                String sex = female.isChecked() ? female.getText().toString() : male.getText().toString();
                // putUserAddress receives the untrimmed field text, while putUserAddressFormat
                // receives the trimmed one.
                pref.putUserName(userName)
                        .putUserPhone(userPhone)
                        .putUserSex(female.isChecked() ? "1" : "0")
                        .putUserSexFormat(sex)
                        .putUserAddress(address.getText().toString())
                        .putUserAddressFormat(userAddress);
                UserMessage user = new UserMessage();
                user.setName(userName);
                user.setPhone(userPhone);
                user.setSex(sex);
                user.setAddress(userAddress);
                // The caller reads the record under GloabalKeys.USERMESSAGE, where it travels as a
                // Serializable extra.
                setResult(RESULT_OK, new Intent().putExtra(GloabalKeys.USERMESSAGE, user));
                finish();
            }
        });
    }
}
