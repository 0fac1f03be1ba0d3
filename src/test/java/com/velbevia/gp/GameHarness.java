package com.velbevia.gp;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorratia.sdk.common.utils.HtsdStaticData;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stubhost.Launcher;
import stubhost.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a phone would, against a fresh stub server on a free port, with every
 * process-wide singleton cleared so each test begins at a cold start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected StubServer server;
    protected MainActivity activity;
    protected EgretNativeAndroid engine;

    @Before
    public void startServer() throws Exception {
        Launcher.coldStart();
        server = StubServer.start(0);
        String domain = "http://127.0.0.1:" + server.port();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString(HtsdStaticData.serverDomain_metadata_key, domain);
        meta.putString("com.dorratia.cdk.paramsUrl", domain + "/cdk/params");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the manifest's launcher activity and lets init finish. */
    protected MainActivity launch() {
        activity = (MainActivity) Launcher.launch();
        engine = activity.nativeAndroid;
        Launcher.settle();
        return activity;
    }

    /** Launches and sends the game's init message. */
    protected MainActivity start() {
        launch();
        js("{\"key\":\"init\"}");
        return activity;
    }

    /** The JS game sends a message; the app's work (looper and network) runs to its end. */
    protected void js(String message) {
        engine.sendFromJS(message);
        Launcher.settle();
    }

    /** The last answer JS received under this key, or null. */
    protected JSONObject answer(String key) {
        for (int i = engine.received.size() - 1; i >= 0; i--) {
            String entry = engine.received.get(i);
            if (!entry.startsWith("sendToJS ")) {
                continue;
            }
            JSONObject json = JSON.parseObject(entry.substring("sendToJS ".length()));
            if (key.equals(json.getString("key"))) {
                return json;
            }
        }
        return null;
    }

    /** How many answers JS received under this key. */
    protected int answers(String key) {
        int count = 0;
        for (String entry : engine.received) {
            if (entry.startsWith("sendToJS ") && entry.contains("\"key\":\"" + key + "\"")) {
                count++;
            }
        }
        return count;
    }

    protected void type(String idName, String text) {
        ((TextView) Launcher.shown(idName)).setText(text);
    }

    /** A player's tap, never sooner than the SDK's 200 ms double-click guard allows. */
    protected void click(String idName) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Launcher.tap(Launcher.shown(idName));
        Launcher.settle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The player logs in with account, password and captcha in the open login dialog. */
    protected void loginInDialog(String name, String password, String captcha) {
        type("login_home_accountTxt", name);
        type("login_home_passwordTxt", password);
        type("login_home_imgCodeTxt", captcha);
        click("login_home_loginBtn");
    }

    /** The game asks for login and the player registers a new account in the login dialog. */
    protected void registerAndLogin(String account, String password) {
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_registerBtn");
        type("register_accountTxt", account);
        type("register_passwordTxt", password);
        type("register_rePasswordTxt", password);
        click("register_registerBtn");
    }
}
