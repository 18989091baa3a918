/*
 * Activity base class that declares the view, data and listener setup steps for subclasses and
 * provides helpers for starting activities with a Bundle or a Serializable extra, for toasts, and
 * for null-or-empty checks. context is set to the activity itself in onCreate. Until then, the
 * start helpers return without doing anything.
 */
package com.lorvirel.wu.chongyin.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.Serializable;
import java.util.Collection;

/**
 * 抽象基类 主要实现了一些通用方法
 * 例如 Intent跳转 ToastLong弹出 ToastShort弹出
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected Toast toast;

    /**
     * Worked out when the object is built, so it holds the simple name of the concrete subclass,
     * not of this base class.
     */
    protected String tag = getClass().getSimpleName();
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this runs, context is null and the guarded startActivity overloads do nothing.
        context = this;
    }

    protected abstract void setUpViews();

    protected abstract void setUpDatas();

    protected abstract void setListenner();

    /**
     * 启动Activity，可附带Bundle
     *
     * @param cls
     * @param bundle
     */
    protected void startActivity(Class<? extends Activity> cls, Bundle bundle) {
        if (null == context || null == cls) return;
        Intent intent = new Intent(context, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivitywithnoBundle(Class<? extends Activity> cls) {
        startActivity(new Intent(context, cls));
    }

    protected void startActivity(Class<? extends Activity> cls, Serializable serValue) {
        if (null == context || null == cls) return;
        Intent intent = new Intent(context, cls);
        // Stores the value under the target class's simple name. The receiving activity must read
        // it with its own simple class name as the key.
        intent.putExtra(cls.getSimpleName(), serValue);
        startActivity(intent);
    }

    /**
     * Toast弹出时间长
     *
     * @param text 内容
     */
    protected void showToastLong(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Toast弹出时间短
     *
     * @param text 内容
     */
    protected void showToastShort(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Treats null the same as an empty collection, so callers don't need a separate null check.
     */
    protected boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    protected boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
