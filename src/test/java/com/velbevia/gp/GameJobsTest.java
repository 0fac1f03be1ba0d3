/*
 * Tests drive the app through GameHarness the way the JS game and a player would, then check what
 * came back. They read the JS answers, the SDK and channel log lines, the Firebase event list, the
 * intents the activity started, and the SDK's static state. Each test begins from a cold start
 * with a fresh stub server. Tests that read server-provided parameters must call awaitParams
 * first, because those parameters arrive on a background thread after launch.
 */
package com.velbevia.gp;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubhost.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 11-20: the game's JS messages through SDKMsgTool, the cdk and the channel. */
public class GameJobsTest extends GameHarness {
    /**
     * A complete role as the game reports it, sent as a JSON object. The role-report tests make it
     * incomplete by text replacement: they empty the name, drop roleLevel or blank vipGrade.
     */
    private static final String ROLE = "{\"openId\":\"o1\",\"areaId\":\"7\",\"areaName\":\"S7\",\"roleId\":\"r1\","
            + "\"roleName\":\"Hero\",\"roleLevel\":12,\"moneyNum\":300,\"vipGrade\":\"3\",\"familyID\":\"f1\",\"familyName\":\"Clan\"}";

    /** A JS message whose data is JSON text, as the game sends it. */
    public static String msg(String key, String data) {
        // The data goes in as a string, so it is serialised as quoted, escaped JSON text rather
        // than a nested object.
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("data", data);
        return json.toJSONString();
    }

    /** Log lines of a tag that start with the prefix. */
    public static List<String> logs(String tag, String prefix) {
        // ShadowLog keeps every log call made during the test, so this also returns lines logged
        // before the current step.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .filter(text -> text.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Waits for AppsFlyer to answer the listener of an event (it does so on its own thread). */
    public static void awaitAppsflyer(String event) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s. The space after the event name keeps a
        // longer name with the same start from matching.
        for (int i = 0; i < 500 && logs("HTSD_SDK", "appsflyerEvent eventName:" + event + " ").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Reached after the loop either found the line or ran out of rounds, so this fails only on
        // the timeout.
        assertFalse("AppsFlyer event " + event, logs("HTSD_SDK", "appsflyerEvent eventName:" + event + " ").isEmpty());
    }

    /** Waits until the aggregator params, fetched on a thread at launch, have reached the channel. */
    private void awaitParams() throws Exception {
        // Reads the private channel of the DorratiaHwOpenSDK singleton by reflection, then its
        // customerServiceUrl, which stays null until the params are applied.
        Field field = DorratiaHwOpenSDK.class.getDeclaredField("channel");
        field.setAccessible(true);
        Object channel = field.get(DorratiaHwOpenSDK.getInstance());
        Field url = channel.getClass().getDeclaredField("customerServiceUrl");
        url.setAccessible(true);
        // Idling the main looper each round lets posted work run that hands the params over. After
        // about 10 s the loop ends without failing, and the test's own assertion reports the
        // problem.
        for (int i = 0; i < 500 && url.get(channel) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String openedUrl() {
        // getNextStartedActivity consumes the intent, so a second call sees the next launch and
        // not the same one again.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("browser opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private int safeHeight() {
        // The framework's status bar height, which is the value getSafeHeight answers are expected
        // to carry.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(id);
    }

    @Test
    public void job01_initAnsweredOnceGameSaysInit() {
        // Launch alone finishes SDK init but must not answer init until the game asks.
        launch();
        assertEquals("SDK inited with the manifest's SN_GAME_ID", 1001, HtsdHwOpenSDK.getGameId());
        assertEquals("LOCAL_LAUNCH_CODE", HtsdHwOpenSDK.getLaunchCode());
        assertEquals("engine and SDK ready, game not yet", 0, answers("init"));
        js("{\"key\":\"init\"}");
        assertEquals(1, answers("init"));
    }

    @Test
    public void initWaitsForWhicheverComesLast() {
        // Set after the harness's cold start has cleared SDKMsgTool, so the value survives into
        // launch.
        SDKMsgTool.isInit = true; // the game said init before the SDK finished
        launch();
        assertEquals("SDK last: its init success answers", 1, answers("init"));
        // Each of isState and sdkInit is switched off in turn while the other flags are true; an
        // answer comes only when all three are set.
        SDKMsgTool.isState = false;
        js("{\"key\":\"init\"}");
        assertEquals("engine not ready: no answer", 1, answers("init"));
        SDKMsgTool.isState = true;
        SDKMsgTool.sdkInit = false;
        js("{\"key\":\"init\"}");
        assertEquals("SDK not ready: no answer", 1, answers("init"));
        SDKMsgTool.sdkInit = true;
        js("{\"key\":\"init\"}");
        assertEquals(2, answers("init"));
    }

    @Test
    public void job11_roleReportReachesChannel() {
        start();
        // Here type sits at the top level and data is an object, unlike the msg() form.
        js("{\"key\":\"gameReport\",\"type\":2,\"data\":" + ROLE + "}");
        List<String> reports = logs("[DorratiaOpenSDK]", "report:reportType=2,roleInfo:");
        assertEquals(1, reports.size());
        String role = reports.get(0);
        // snOpenId is null because ROLE has none, while roleTurnup=1 appears although ROLE gives
        // no such field.
        assertTrue(role, role.contains("openId=o1, snOpenId=null, areaId=7, areaName=S7, roleId=r1, roleName=Hero, roleLevel=12"));
        assertTrue(role, role.contains("moneyNum=300, vipGrade=3, familyID=f1, familyName=Clan, roleTurnup=1"));
        assertFalse("type 2 carries a creation time", role.contains("createTime=null"));
    }

    @Test
    public void roleReportNeedsNameAndFieldsAndStampsOnlyCreation() {
        start();
        // Four reports go out: a complete type 3, then type 2 with an empty name, a missing
        // roleLevel and a blank vipGrade. Only the first reaches the channel.
        js("{\"key\":\"gameReport\",\"type\":3,\"data\":" + ROLE + "}");
        js("{\"key\":\"gameReport\",\"type\":2,\"data\":" + ROLE.replace("Hero", "") + "}");
        js("{\"key\":\"gameReport\",\"type\":2,\"data\":" + ROLE.replace("\"roleLevel\":12,", "") + "}");
        js("{\"key\":\"gameReport\",\"type\":2,\"data\":" + ROLE.replace("\"vipGrade\":\"3\"", "\"vipGrade\":\"\"") + "}");
        List<String> reports = logs("[DorratiaOpenSDK]", "report:");
        assertEquals("only the complete, named role is reported", 1, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("report:reportType=3,"));
        // Type 3 carries no creation time, in contrast with the type 2 report in job11.
        assertTrue(reports.get(0), reports.get(0).contains("createTime=null"));
    }

    @Test
    public void job12_eventSentByTableNameUnknownDropped() throws Exception {
        start();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // Unknown and empty table names are dropped. Firebase is checked right away, and AppsFlyer
        // is checked at the end, because it logs on its own thread.
        js(msg("adjustUpload", "{\"event\":\"no_such_event\"}"));
        js(msg("adjustUpload", "{\"event\":\"\"}"));
        assertTrue(firebase.loggedEvents.isEmpty());
        js(msg("adjustUpload", "{\"event\":\"register\"}"));
        awaitAppsflyer("complete_registration");
        // The table name register is sent to both Firebase and AppsFlyer as complete_registration.
        assertEquals(Arrays.asList("complete_registration"), firebase.loggedEvents);
        assertEquals(1, logs("HTSD_SDK", "appsflyerEvent eventName:complete_registration ").size());
        assertTrue("unknown id not sent", logs("HTSD_SDK", "appsflyerEvent eventName:no_such_event").isEmpty());
    }

    @Test
    public void job13_switchAccountLogsOut() {
        start();
        registerAndLogin("switcher1", "password1");
        assertEquals(0, answer("login").getJSONObject("data").getIntValue("retCode"));
        js("{\"key\":\"switchaccount\"}");
        // A switch answers 0 under switchaccount, logs the SDK out, sends no logout answer and
        // leaves isSwitching false.
        assertEquals(0, answer("switchaccount").getIntValue("data"));
        assertNull("SDK logged out", HtsdHwOpenSDK.getAccountInfo());
        assertNull("reported as a switch, not a logout", answer("logout"));
        assertFalse(SDKMsgTool.isSwitching);
    }

    @Test
    public void job14_logoutAnswersLogoutThenSafeHeight() {
        start();
        registerAndLogin("leaver01", "password1");
        int before = engine.received.size();
        js("{\"key\":\"logout\"}");
        assertNull(HtsdHwOpenSDK.getAccountInfo());
        // Only the messages sent after the logout: exactly two, logout first and then
        // getSafeHeight.
        List<String> got = engine.received.subList(before, engine.received.size());
        assertEquals(2, got.size());
        assertTrue(got.get(0), got.get(0).contains("\"key\":\"logout\""));
        assertEquals(0, answer("logout").getIntValue("data"));
        assertEquals(safeHeight(), answer("getSafeHeight").getJSONObject("data").getIntValue("safeHeight"));
    }

    @Test
    public void job15_safeHeightIsStatusBarHeight() {
        start();
        js("{\"key\":\"getSafeHeight\"}");
        int height = answer("getSafeHeight").getJSONObject("data").getIntValue("safeHeight");
        assertTrue(height > 0);
        assertEquals(safeHeight(), height);
    }

    @Test
    public void job16_cleanDeletesGameCache() throws Exception {
        start();
        // A file one folder deep checks that the cache folder is removed with its contents.
        File nested = new File(UpdateProxy.rootPath, "res/a.bin");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), new byte[]{1, 2});
        js("{\"key\":\"clean\"}");
        assertFalse(new File(UpdateProxy.rootPath).exists());
        // The answer is the bare key with no data field.
        assertEquals("{\"key\":\"clean\"}", answer("clean").toJSONString());
    }

    @Test
    public void job17_customerServiceOpensParamsUrl() throws Exception {
        // Set before start so the params fetched at launch carry this URL. my_center and
        // call_center both open it in a browser.
        server.settings.put("customerServiceUrl", "https://help.example.org/cs?game=1");
        start();
        awaitParams();
        js("{\"key\":\"my_center\"}");
        assertEquals("https://help.example.org/cs?game=1", openedUrl());
        js("{\"key\":\"call_center\"}");
        assertEquals("https://help.example.org/cs?game=1", openedUrl());
    }

    @Test
    public void job18_fanPageOpensAttentionUrl() throws Exception {
        // Set before start. showFocus and openFaceBookUrl both open the attention URL.
        server.settings.put("attentionUrl", "https://fans.example.org/page");
        start();
        awaitParams();
        js("{\"key\":\"showFocus\"}");
        assertEquals("https://fans.example.org/page", openedUrl());
        js("{\"key\":\"openFaceBookUrl\"}");
        assertEquals("https://fans.example.org/page", openedUrl());
    }

    @Test
    public void job19_gamePaySwitchFromParams() throws Exception {
        start();
        awaitParams();
        // The stub server's settings are left untouched here; the switch arrives with the params.
        js("{\"key\":\"isGamePay\"}");
        assertEquals(Boolean.TRUE, answer("isGamePay").getBoolean("data"));
    }

    @Test
    public void job20_backKeyExitDialog() {
        start();
        int before = engine.received.size();
        activity.onBackPressed();
        Launcher.settle();
        assertEquals("Exit the game?", ((TextView) Launcher.find("alert_dialog_msgTxt")).getText().toString());
        click("alert_dialog_cancelBtn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(engine.exited);
        // Cancel only closes the dialog: the engine keeps running and JS receives nothing.
        assertEquals("cancel sends nothing", before, engine.received.size());

        activity.onBackPressed();
        Launcher.settle();
        // An array, so the anonymous SecurityManager can record the exit status.
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException that records the status. The empty
        // checkPermission lets every other check pass, including restoring the manager below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            click("alert_dialog_confirmBtn");
            // Reached only if confirming did not call System.exit.
            fail("confirm must end the process");
        } catch (SecurityException expected) {
            // System.exit was reached and stopped here
        } finally {
            // Restored even on failure, so later code runs under the previous manager.
            System.setSecurityManager(previous);
        }
        // The engine is marked exited and the SDK's activity cleared before the exit status 0 is
        // reached.
        assertTrue(engine.exited);
        assertEquals(0, status[0]);
        assertNull("SDK torn down", HtsdHwOpenSDK.getActivity());
    }
}
