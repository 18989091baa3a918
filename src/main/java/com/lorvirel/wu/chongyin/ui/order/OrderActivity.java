/*
 * Hosts the my-orders screen by placing an OrderFragment into the order_detail container.
 */
package com.lorvirel.wu.chongyin.ui.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvirel.wu.chongyin.R;

/**
 * 我的订单，页面内容由OrderFragment提供
 */
public class OrderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.order_detail, OrderFragment.newInstance("order"))
                    .commit();
        }
    }
}
