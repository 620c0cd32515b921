package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.lifecycle.TrackingActivity;
import com.pelletix.pfizermedsredesign.RecallAlertRegistrar;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;

/**
 * Base of the app's screens: shows the layout from getLayoutId with its toolbar as the action bar,
 * sends analytics, and runs the recall check each time a screen resumes.
 */
public abstract class BaseActivity extends TrackingActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Overlay and intro layouts have no toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new RecallAlertRegistrar().startRecallAlerts(this);
    }

    /**
     * Sets the Title for Toolbar
     *
     * @param title Title to show in Toolbar
     */
    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected void trackScreen(String screenName) {
        AnalyticsTracker.getInstance().sendScreenView(screenName);
    }

    protected void trackEvent(ScreenName category, UserAction action, String label, String screenName) {
        AnalyticsTracker.getInstance().sendEvent(category, action, label, screenName);
    }
}
