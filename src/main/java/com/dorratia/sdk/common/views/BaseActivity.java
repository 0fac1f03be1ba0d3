/*
 * Base activity that, on creation, removes the window title and status bar, keeps the window open
 * on outside touches, then calls the subclass's initView and then initData.
 */
package com.dorratia.sdk.common.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 所有界面Activity的基类，用来隐藏标题栏和状态栏，并依次初始化界面和数据
 */
public abstract class BaseActivity extends Activity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //点击窗口外部时不关闭
        setFinishOnTouchOutside(false);
        // Runs after the window features are requested, because requestWindowFeature must come
        // before setContentView, which subclasses call here.
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

}
