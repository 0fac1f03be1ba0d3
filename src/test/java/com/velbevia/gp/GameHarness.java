package com.velbevia.gp;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.analytics.HtsdAppsflyerAnalytics;
import com.dorratia.sdk.analytics.HtsdFirebaseAnalytics;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.utils.HtsdStaticData;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.login.thirdlogin.FacebookManager;
import com.dorratia.sdk.login.thirdlogin.GoogleSignManager;
import com.dorratia.sdk.pay.googleplay.GooglePlayManager;
import com.dorratia.sdk.utils.SharedPreferencesHelper;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        coldStart();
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

    /** Clears the static state a new process would not have; saved preferences stay. */
    protected static void coldStart() throws Exception {
        for (Field field : SDKMsgTool.class.getDeclaredFields()) {
            clear(field);
        }
        clear(DorratiaHwOpenSDK.class, "instance");
        clear(HtsdHwOpenSDK.class, "instance");
        clear(GooglePlayManager.class, "instance");
        clear(GoogleSignManager.class, "instance");
        clear(FacebookManager.class, "instance");
        clear(FacebookManager.class, "mFaceBookCallBack");
        clear(HtsdUrlConst.class, "currDomain");
        clear(HtsdUrlConst.class, "customDomain");
        clear(SharedPreferencesHelper.class, "instance");
        clear(HtsdAppsflyerAnalytics.class, "instance");
        clear(HtsdFirebaseAnalytics.class, "instance");
        clear(ToastUtil.class, "mToast");
        clear(ToastUtil.class, "txt");
        clear(HtsdUtils.class, "lastClickTime");
        clear(AccessToken.class, "current");
        clear(LoginManager.class, "instance");
        clear(FirebaseAnalytics.class, "instance");
        clear(GoogleSignIn.class, "lastSignedInAccount");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        clear(type.getDeclaredField(name));
    }

    private static void clear(Field field) throws IllegalAccessException {
        int mod = field.getModifiers();
        if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
            return;
        }
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == boolean.class) {
            field.setBoolean(null, false);
        } else if (type == long.class) {
            field.setLong(null, 0);
        } else if (!type.isPrimitive()) {
            field.set(null, null);
        }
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
        ((TextView) Launcher.find(idName)).setText(text);
    }

    /** A player's tap, never sooner than the SDK's 200 ms double-click guard allows. */
    protected void click(String idName) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Launcher.tap(Launcher.find(idName));
        Launcher.settle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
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
