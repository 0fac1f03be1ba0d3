/*
 * Stand-in for the Egret native engine (org.egret.egretnativeandroid.EgretNativeAndroid), which runs the
 * JS game. It also plays the JS game: sendFromJS hands a message to the interface the app registered, and
 * every callExternalInterface (what JS receives) is kept in `received` and printed.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {

    /** The JS-to-native interface: receives each message that JS sends. */
    public interface JsInterface {
        void callback(String message);
    }

    /** What JS received, in order: "name text" for each callExternalInterface. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** True once exitGame was called. */
    public volatile boolean exited = false;

    private final FrameLayout rootLayout;
    private JsInterface jsInterface;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    /** The view the game draws in. */
    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    /** JS sends a message to the registered interface. */
    public void sendFromJS(String message) {
        System.out.println("[js] -> " + message);
        if (jsInterface == null) {
            System.out.println("[js] no interface registered");
            return;
        }
        jsInterface.callback(message);
    }

    /** Native sends text to JS. */
    public void callExternalInterface(String name, String text) {
        received.add(name + " " + text);
        System.out.println("[js] <- " + name + " " + text);
    }

    public void exitGame() {
        exited = true;
        System.out.println("[js] exitGame");
    }
}
