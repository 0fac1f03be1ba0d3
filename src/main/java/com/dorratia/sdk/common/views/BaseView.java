/*
 * Base page: a LinearLayout that inflates one layout resource into mainView, adds it as its only
 * child sized by viewLayoutParams, and listens for clicks.
 */
package com.dorratia.sdk.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 所有页面的基类，一个BaseView就是一个页面
 */
public abstract class BaseView extends LinearLayout implements View.OnClickListener{

    protected View mainView;

    public BaseView(Context context, int mainViewId) {
        super(context);
        // Inflating with a null parent ignores the layout root's own layout attributes, so the
        // params from viewLayoutParams apply instead.
        mainView = LayoutInflater.from(context).inflate(mainViewId, null);
        addView(mainView, viewLayoutParams(context));
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized; by default the page fills its parent.
     */
    protected LayoutParams viewLayoutParams(Context context) {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    //删除对象回调
    public void onBack() {
        this.mainView = null;
    }

    /**
     * 是否可以退出当前页面，若为 true 时， 销毁当前页面并返回上一个页面
     */
    public boolean canPop() {
        return true;
    }

    protected abstract void initView(Context context);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onResume() {

    }
}
