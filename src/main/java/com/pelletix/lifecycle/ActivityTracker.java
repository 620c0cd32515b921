/*
 * Decides whether the app as a whole went to the foreground or background by keeping flags for
 * each activity and notifying registered listeners. Activities register on create and unregister
 * on destroy. Back press, finishing and in-app launch marks are set before an activity stops, and
 * onActivityStopped reads those marks and then clears them. A stop with no mark counts as leaving
 * the app, while a resume reports foreground only when the shared static inForeground flag is
 * false.
 */
package com.pelletix.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityTracker {
    /**
     * Keyed by activity instance; an entry exists from trackActivity until untrackActivity.
     */
    private static final HashMap<Activity, ActivityState> activityStates = new HashMap<>();
    private static final List<ForegroundListener> listeners = new ArrayList<>();
    private static boolean inForeground = false;

    /**
     * Because inForeground starts false, the first resume fires onForeground; later resumes are
     * ignored until a background dispatch clears the flag.
     */
    static void onAppResumed() {
        if (!inForeground) {
            dispatchForeground();
        }
    }

    static void trackActivity(Activity activity) {
        activityStates.put(activity, new ActivityState());
    }

    /**
     * Marks a launch only when every intent names a component declared in this app. An implicit
     * intent, or any external target such as one internal intent plus one browser intent, sets
     * hasOuter and leaves the flag unset, so the stop that follows reports background.
     */
    static void markLaunching(Activity activity, Intent... intents) {
        boolean hasInner = false;
        boolean hasOuter = false;

        for(Intent intent: intents) {
            if (intent.getComponent() != null && isDeclaredActivity(activity, intent.getComponent().getClassName())) {
                hasInner = true;
            } else {
                hasOuter = true;
            }
        }
        ActivityState state = activityStates.get(activity);
        if (state != null && hasInner && !hasOuter) {
            state.launching = true;
        }
    }

    public static void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    private static boolean isDeclaredActivity(Context context, String className) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        boolean matches = false;
        for (ActivityInfo activityInfo : packageInfo.activities) {
            if (activityInfo.name.equals(className)) matches = true;
        }
        return matches;
    }

    private static void dispatchForeground() {
        inForeground = true;
        for(ForegroundListener listener: listeners) {
            listener.onForeground();
        }
    }

    /**
     * The flags are cleared after each stop, so a mark applies to one stop only.
     */
    static void onActivityStopped(Activity activity) {
        ActivityState state = activityStates.get(activity);
        if (state != null) {
            if(!(state.backPressed || state.launching || state.finishing || activity.isChangingConfigurations())) dispatchBackground();
            state.backPressed = false;
            state.launching = false;
            state.finishing = false;
        }
    }

    private static void dispatchBackground() {
        inForeground = false;
        for(ForegroundListener listener: listeners) {
            listener.onBackground();
        }
    }

    /**
     * Leaving the last activity by back press suppresses background in onStop, so background is
     * reported here once the map is empty, unless a configuration change is recreating the
     * activity.
     */
    static void untrackActivity(Activity activity) {
        activityStates.remove(activity);
        if(!activity.isChangingConfigurations() && activityStates.size() == 0) dispatchBackground();
    }

    static void markBackPressed(Activity activity) {
        ActivityState state = activityStates.get(activity);
        if(state != null) state.backPressed = true;
    }

    static void markFinishing(Activity activity) {
        ActivityState state = activityStates.get(activity);
        if(state != null) state.finishing = true;
    }

    static void markFinishingAffinity(Activity activity) {
        ActivityState state = activityStates.get(activity);
        if(state != null) state.finishing = true;
    }

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    private static class ActivityState {
        private boolean backPressed = false, launching = false, finishing = false;
    }
}
