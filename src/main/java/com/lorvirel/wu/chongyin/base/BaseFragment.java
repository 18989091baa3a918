/*
 * Fragment base class that sets up the view and data in a fixed order and offers shared helpers
 * for starting activities, showing toasts and a loading dialog. onCreate caches the host activity
 * in context. onCreateView asks the subclass for its view and keeps it in view. onActivityCreated
 * then calls setUpData and setListenner, in that order. The helpers all depend on context, so they
 * only work after onCreate has run.
 */
package com.lorvirel.wu.chongyin.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvirel.wu.chongyin.widget.LoadingDialog;

import java.io.Serializable;

/**
 * fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Host activity, taken in onCreate. It stays null before that.
     */
    protected Activity context;
    /**
     * Created on first use and then reused for every later show and hide.
     */
    protected LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }


    /**
     * Holds whatever setUpView returned, so subclasses can reach their root view later.
     */
    public View view;

    protected abstract View setUpView(LayoutInflater inflater);

    protected abstract void setUpData(Bundle savedInstanceState);

    protected abstract void setListenner();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = setUpView(inflater);
        return view;
    }

    /**
     * Data setup runs before listeners are attached, so listeners can rely on loaded data. Both
     * run after onCreateView has filled view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpData(savedInstanceState);

        setListenner();
    }

    /**
     * 启动Activity，可附带Bundle
     *
     * @param cls
     * @param bundle
     */
    protected void startActivity(Class<? extends Activity> cls, Bundle bundle) {
        // Returns without doing anything if the fragment has no activity yet or no target class
        // was given.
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
        // The extra is keyed by the target class's simple name. For example, a value sent to a
        // class named DetailActivity is stored under "DetailActivity", so the receiver must read
        // it with that key.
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

    protected void showLoadingDialog() {
        // Builds the dialog only once, so repeated calls show the same instance.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();
    }

    /**
     * Does nothing if no dialog was ever shown.
     */
    protected void hideLoadingDialog() {
        if (dialog != null)
            dialog.cancel();
    }

}
