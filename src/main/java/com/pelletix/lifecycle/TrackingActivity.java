/*
 * Base activity that reports its lifecycle and navigation calls to ActivityTracker, so the tracker
 * can tell when the app moves to the foreground or background. Each finish, back press and
 * start-activity variant sets its mark before calling super, so the flag is in place by the time
 * this activity's onStop runs. Registration follows super.onCreate and removal comes before
 * super.onDestroy. onResume and onStop forward to the tracker after super.
 */
package com.pelletix.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TrackingActivity extends AppCompatActivity {
    @Override
    public void finish() {
        // Marked before super.finish so that the stop which follows is not taken for the app going
        // to background.
        ActivityTracker.markFinishing(this);
        super.finish();
    }

    @Override
    public void finishAffinity() {
        // Sets the same mark as finish; the tracker does not tell the two apart.
        ActivityTracker.markFinishingAffinity(this);
        super.finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Set before super because the default back handling can finish this activity and lead
        // straight to onStop.
        ActivityTracker.markBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.trackActivity(this);
    }

    @Override
    public void onDestroy() {
        // Untracking before super lets the tracker report background when this was the last
        // tracked activity.
        ActivityTracker.untrackActivity(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onAppResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    public void startActivities(Intent[] intents) {
        // The array overloads pass every intent, so a single external intent in the batch leaves
        // the launch unmarked.
        ActivityTracker.markLaunching(this, intents);
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        ActivityTracker.markLaunching(this, intents);
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        ActivityTracker.markLaunching(this, intent);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        // Marked only after super returns true, because a false result means nothing was started,
        // and a leftover launching flag would hide a real background on the next stop.
        boolean result = super.startActivityIfNeeded(intent, requestCode);
        if(result) {
            ActivityTracker.markLaunching(this, intent);
        }
        return result;
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        boolean result = super.startActivityIfNeeded(intent, requestCode, options);
        if(result) {
            ActivityTracker.markLaunching(this, intent);
        }
        return result;
    }
}
