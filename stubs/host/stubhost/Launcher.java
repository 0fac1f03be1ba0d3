/*
 * Host launcher: stands in for the phone. It starts the stub server (StubServer) on the port the
 * manifest names, boots Robolectric as the Android host, launches the app's launcher activity through
 * the manifest, and then plays the player and the JS game from standard input:
 *   {...}                          a message from the JS game, handed to the interface MainActivity registered
 *   type ID TEXT / click ID        set text on / tap the view with that resource id name (topmost window holding it)
 *   back                           the back key on the top window
 *   result CODE ok|cancel [k=v..]  ends the activity the app started for a result with that request code
 * After each line it lets the main looper and pending network calls finish, then prints what the JS game
 * received, the latest toast and the texts of the views in the top window. End of input ends the program.
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dorratia.sdk.http.HttpClient;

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
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {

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

    /** Ends the activity started for a result with that request code, as the screen's user would. */
    public static void answer(Activity activity, int requestCode, boolean ok, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.requestCode == requestCode) {
                shadow.receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                return;
            }
        }
        throw new IllegalArgumentException("no activity started for result " + requestCode);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private String lastToast;

        @Test
        public void run() throws Exception {
            Activity activity = launch();
            EgretNativeAndroid engine = engineOf(activity);
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            int seen = 0;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    act(activity, engine, line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
                for (; seen < engine.received.size(); seen++) {
                    System.out.println("JS got: " + engine.received.get(seen));
                }
                printScreen();
            }
        }

        private void act(Activity activity, EgretNativeAndroid engine, String line) {
            String[] words = line.split(" ", 3);
            if (line.startsWith("{")) {
                engine.sendFromJS(line);
            } else if (words[0].equals("type") && words.length == 3) {
                ((TextView) find(words[1])).setText(words[2]);
            } else if (words[0].equals("click")) {
                tap(find(words[1]));
            } else if (words[0].equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else if (words[0].equals("result") && words.length >= 3) {
                String[] rest = words[2].split(" ");
                Intent data = new Intent();
                for (int i = 1; i < rest.length; i++) {
                    String[] kv = rest[i].split("=", 2);
                    data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                answer(activity, Integer.decode(words[1]), rest[0].equals("ok"), rest[0].equals("ok") ? data : null);
            } else {
                System.out.println("? unknown command");
            }
        }

        private void printScreen() {
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
            }
            lastToast = toast;
            String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
            if (names.length > 0) {
                StringBuilder screen = new StringBuilder("screen:");
                texts(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]), screen);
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
