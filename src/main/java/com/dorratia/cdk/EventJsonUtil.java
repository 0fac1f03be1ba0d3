package com.dorratia.cdk;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Looks game event ids up in the event table shipped in the app's assets
 * (dorratia_events.json: {"eventId": "eventName", ...}).
 */
public class EventJsonUtil {
    private static final String EVENT_FILE = "dorratia_events.json";
    private static JSONObject events;

    /**
     * The event for id, null for an unknown id or when the table cannot be read.
     */
    public static GameEvent getGameEventById(String id) {
        JSONObject table = getEvents();
        if (table == null || id == null || !table.has(id)) {
            return null;
        }
        return new GameEvent(table.optString(id));
    }

    private static synchronized JSONObject getEvents() {
        Application application = DorratiaHwOpenSDK.getInstance().application;
        if (events == null && application != null) {
            try (InputStream in = application.getAssets().open(EVENT_FILE)) {
                events = new JSONObject(DorratiaHwOpenSDK.readText(in));
            } catch (Exception e) {
                Log.e("[DorratiaOpenSDK]", "read " + EVENT_FILE + " error:" + e.getMessage());
            }
        }
        return events;
    }
}
