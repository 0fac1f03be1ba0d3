package com.dorratia.sdk;

import android.app.Application;

/**
 * The manifest's application class. It keeps the Application so the SDK can reach it through
 * getApplication() without a Context at hand.
 */
public class HtsdHwApplication extends Application {

    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }
}
