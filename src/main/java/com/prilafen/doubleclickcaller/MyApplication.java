/*
 * Builds the analytics agent with MainActivity.FLURRY_TAG when the process starts. It also keeps
 * one static, process-wide flag of whether MainActivity is visible. The flag starts false and is
 * true only between activityResumed and the next activityPaused or activityDestroyed.
 */
package com.prilafen.doubleclickcaller;

import android.app.Application;

import com.flurry.android.FlurryAgent;

/**
 * Starts analytics and keeps whether MainActivity is on screen, which MyReceiver reads.
 */
public class MyApplication extends Application {

    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder().build(this, MainActivity.FLURRY_TAG);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityDestroyed() {
        activityVisible = false;
    }
}
