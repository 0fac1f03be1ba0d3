/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): prints each event
 * and keeps its name in `loggedEvents`; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Names of the events logged, in order. */
    public final List<String> loggedEvents = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        System.out.println("[firebase] " + name + " " + params);
    }
}
