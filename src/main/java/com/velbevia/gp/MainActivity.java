/*
 * Hosts the Egret native engine. onCreate prepares the game cache directory, creates the engine,
 * routes every message from the game's JS to SDKMsgTool.msgHandler, shows a centered progress
 * spinner, and starts SDK setup through SDKMsgTool after setting its static fields. Activity
 * results and permission results are forwarded to DorratiaHwOpenSDK, and the back key is handed to
 * SDKMsgTool.exit.
 */
package com.velbevia.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorratia.cdk.DorratiaHwOpenSDK;

import java.io.File;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 游戏主界面：白鹭引擎宿主，JS 消息交给 SDKMsgTool 处理
 */
public class MainActivity extends Activity {
    public EgretNativeAndroid nativeAndroid;
    private ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 游戏缓存目录
        File cacheDir = new File(getCacheDir(), "game");
        cacheDir.mkdirs();
        // Set before the engine is created; other game code reads the folder from
        // UpdateProxy.rootPath.
        UpdateProxy.rootPath = cacheDir.getAbsolutePath();

        nativeAndroid = new EgretNativeAndroid(this);
        nativeAndroid.setExternalInterface(new EgretNativeAndroid.JsInterface() {
            @Override
            public void callback(String message) {
                // Each JS message arrives here and is passed on together with this activity and
                // the engine.
                SDKMsgTool.msgHandler(message, MainActivity.this, nativeAndroid);
            }
        });
        setContentView(nativeAndroid.getRootFrameLayout());
        // 加载界面，登录时移除
        loadingView = new ProgressBar(this);
        nativeAndroid.getRootFrameLayout().addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        SDKMsgTool.nativeAndroid = nativeAndroid;
        SDKMsgTool.isState = true;
        SDKMsgTool.initSdk(this, new DorratiaInitCallback() {
            @Override
            public void initSuccess(int code) {
                Log.i("MainActivity", "initSuccess:" + code);
            }
        });
    }

    /**
     * Posts the removal to the UI thread, so it may be called from a background thread such as an
     * SDK callback.
     */
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAndroid.getRootFrameLayout().removeView(loadingView);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the activity by
        // itself; SDKMsgTool.exit handles it.
        SDKMsgTool.exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DorratiaHwOpenSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DorratiaHwOpenSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
