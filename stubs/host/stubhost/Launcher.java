/*
 * Host launcher: stands in for the phone. It starts the stub server (StubServer) on the port the
 * manifest names, boots Robolectric as the Android host, backs the picture gallery (Gallery), launches
 * the app's launcher activity through the manifest, and then plays the player and the JS game from
 * standard input:
 *   {...}                          a message from the JS game, handed to the interface MainActivity registered
 *   type ID TEXT / click ID        set text on / tap the shown view with that resource id name (topmost window holding it)
 *   back                           the back key on the top window
 *   result CODE ok|cancel [k=v..]  ends the activity the app started for a result with that request code
 *   permission CODE grant|deny     answers the app's permission request with that request code
 *   restart                        ends the app's process (saved preferences stay) and starts it again
 * After each line it lets the main looper and pending network calls finish, then prints what the JS game
 * received, the screens the app opened, its permission requests, the latest toast and the texts of the
 * views in the top window. End of input ends the program.
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.analytics.HtsdAppsflyerAnalytics;
import com.dorratia.sdk.analytics.HtsdFirebaseAnalytics;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.http.HttpClient;
import com.dorratia.sdk.login.thirdlogin.FacebookManager;
import com.dorratia.sdk.login.thirdlogin.GoogleSignManager;
import com.dorratia.sdk.pay.googleplay.GooglePlayManager;
import com.dorratia.sdk.utils.SharedPreferencesHelper;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velbevia.gp.SDKMsgTool;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {
    /** The screens the app started for a result that have not answered yet. */
    private static final List<ShadowActivity.IntentForResult> waiting = new ArrayList<>();
    /** The action of the phone's permission prompt, which Activity.requestPermissions starts. */
    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.port", "18080"));
        StubServer server = StubServer.start(port);
        int failures = new JUnitCore().run(Session.class).getFailureCount();
        server.stop();
        System.exit(failures == 0 ? 0 : 1);
    }

    /** Starts the manifest's launcher activity, as the phone's home screen would. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(main, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for the SDK's network calls until nothing is left to do. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpClient.executorService;
        int quiet = 0;
        for (int i = 0; i < 250 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with the resource id name in the topmost window that holds one. */
    public static View find(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0 && id != 0; i--) {
            View view = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName);
    }

    /** The view, if it is shown to the player; a hidden view cannot be typed in or tapped. */
    public static View shown(String idName) {
        View view = find(idName);
        if (!view.isShown()) {
            throw new IllegalArgumentException("view " + idName + " is not shown");
        }
        return view;
    }

    /** The root view of the window on top, which the back key and the screen print act on. */
    public static View topWindow() {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            if (root.getVisibility() == View.VISIBLE) {
                return root;
            }
        }
        return null;
    }

    /** The back key: pressed and released on the window on top. */
    public static void back() {
        View top = topWindow();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A tap: the view's click listener, or a touch down and up for a view that reads touches itself. */
    public static void tap(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The activities the app started since the last call, oldest first (request code -1 without a result).
     * The phone's permission prompt is left out: a permission request is answered on its own.
     */
    public static List<ShadowActivity.IntentForResult> opened(Activity activity) {
        LinkedList<ShadowActivity.IntentForResult> opened = new LinkedList<>();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (!PERMISSION_PROMPT.equals(started.intent.getAction())) {
                opened.addFirst(started);
            }
        }
        for (ShadowActivity.IntentForResult each : opened) {
            if (each.requestCode >= 0) {
                waiting.add(each);
            }
        }
        return opened;
    }

    /** Ends the latest activity started for a result with that request code, as the screen's user would. */
    public static void answer(Activity activity, int requestCode, boolean ok, Intent data) {
        opened(activity);
        for (int i = waiting.size() - 1; i >= 0; i--) {
            if (waiting.get(i).requestCode == requestCode) {
                Intent started = waiting.remove(i).intent;
                shadowOf(activity).receiveResult(started, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                return;
            }
        }
        throw new IllegalArgumentException("no activity started for result " + requestCode);
    }

    /** The app's process ends: its windows go, its static state is cleared; saved preferences stay. */
    public static void endProcess(Activity old) throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        old.getWindowManager().removeViewImmediate(old.getWindow().getDecorView());
        coldStart();
    }

    /** Ends the app's process and starts it again from the manifest's launcher activity. */
    public static Activity restart(Activity old) throws Exception {
        endProcess(old);
        return launch();
    }

    /** Clears the static state a new process would not have. */
    public static void coldStart() throws Exception {
        waiting.clear();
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

    /** The phone's picture gallery: the media store's images, kept as files in a folder. */
    public static class Gallery extends ContentProvider {
        private final Map<Long, File> pictures = new HashMap<>();
        private File folder;
        private long lastId;

        @Override
        public boolean onCreate() {
            try {
                folder = Files.createTempDirectory("gallery").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = ++lastId;
            pictures.put(id, new File(folder, id + ".jpg"));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File picture = pictures.get(ContentUris.parseId(uri));
            if (picture == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.parseMode(mode));
        }

        /** A picture is saved once its writer clears the pending mark. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            File picture = pictures.get(ContentUris.parseId(uri));
            if (picture == null) {
                return 0;
            }
            if (Integer.valueOf(0).equals(values.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
                System.out.println("gallery: picture saved (" + picture.length() + " bytes) " + picture);
            }
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            File picture = pictures.remove(ContentUris.parseId(uri));
            return picture != null && picture.delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private Activity activity;
        private EgretNativeAndroid engine;
        private int seen;
        private ShadowActivity.PermissionsRequest asked;
        private boolean answered;
        private String lastToast;

        @Test
        public void run() throws Exception {
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
            activity = launch();
            engine = engineOf(activity);
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    act(line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle();
                for (; seen < engine.received.size(); seen++) {
                    System.out.println("JS got: " + engine.received.get(seen));
                }
                printOpened();
                printScreen();
            }
        }

        private void act(String line) throws Exception {
            String[] words = line.split(" ", 3);
            if (line.startsWith("{")) {
                engine.sendFromJS(line);
            } else if (words[0].equals("type") && words.length == 3) {
                ((TextView) shown(words[1])).setText(words[2]);
            } else if (words[0].equals("click") && words.length == 2) {
                tap(shown(words[1]));
            } else if (words[0].equals("back")) {
                back();
            } else if (words[0].equals("result") && words.length >= 3) {
                String[] rest = words[2].split(" ");
                Intent data = new Intent();
                for (int i = 1; i < rest.length; i++) {
                    String[] kv = rest[i].split("=", 2);
                    data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                answer(activity, Integer.decode(words[1]), rest[0].equals("ok"), rest[0].equals("ok") ? data : null);
            } else if (words[0].equals("permission") && words.length == 3) {
                permit(Integer.decode(words[1]), words[2].equals("grant"));
            } else if (line.equals("restart")) {
                activity = restart(activity);
                engine = engineOf(activity);
                seen = 0;
            } else {
                System.out.println("? unknown command");
            }
        }

        /** Answers the app's open permission request as the phone's prompt does: a grant is given to the app first. */
        private void permit(int requestCode, boolean grant) {
            if (asked == null || answered || asked.requestCode != requestCode) {
                throw new IllegalArgumentException("no permission request " + requestCode);
            }
            answered = true;
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions, results);
        }

        /** Prints the screens the app started and the permission it asked for since the last line. */
        private void printOpened() {
            for (ShadowActivity.IntentForResult started : opened(activity)) {
                Intent intent = started.intent;
                String what = intent.getAction() != null ? intent.getAction() : String.valueOf(intent.getComponent());
                if (intent.getDataString() != null) {
                    what += " " + intent.getDataString();
                }
                System.out.println((started.requestCode >= 0 ? "opened for result " + started.requestCode : "opened") + ": " + what);
            }
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            if (last != null && last != asked) {
                asked = last;
                answered = false;
                System.out.println("permission asked " + last.requestCode + ": " + String.join(" ", last.requestedPermissions));
            }
        }

        private void printScreen() {
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
            }
            lastToast = toast;
            View top = topWindow();
            if (top != null) {
                StringBuilder screen = new StringBuilder("screen:");
                texts(top, screen);
                System.out.println(screen);
            }
        }

        private static void texts(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + "=";
                out.append(" [").append(id).append(((TextView) view).getText()).append(']');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        private static EgretNativeAndroid engineOf(Activity activity) throws IllegalAccessException {
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType() == EgretNativeAndroid.class) {
                    field.setAccessible(true);
                    return (EgretNativeAndroid) field.get(activity);
                }
            }
            throw new IllegalStateException("no engine in " + activity);
        }
    }
}
