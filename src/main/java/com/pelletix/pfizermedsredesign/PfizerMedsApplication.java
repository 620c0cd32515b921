/*
 * Application subclass that keeps a static context and a foreground flag fed by ActivityTracker
 * callbacks. At startup it sets up boot and alarm receivers, the database, recall checking and
 * analytics. RecallManager.init here must come before any recall check, since RecallManager throws
 * without a context. The base context can be wrapped with a saved locale when the language flag is
 * set.
 */
package com.pelletix.pfizermedsredesign;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.lifecycle.ActivityTracker;
import com.pelletix.net.api.JsonApiClient;
import com.pelletix.net.model.RecallManager;
import com.pelletix.pfizermedsredesign.alarmUtils.AlarmDeviceBootReceiver;
import com.pelletix.pfizermedsredesign.alarmUtils.AlarmReceiver;
import com.pelletix.pfizermedsredesign.alarmUtils.NotificationClickReceiver;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.pelletix.pfizermedsredesign.locale.LocaleHelper;
import com.pelletix.pfizermedsredesign.ui.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AlertActivity;

public class PfizerMedsApplication extends Application implements ActivityTracker.ForegroundListener {

    /**
     * Both are static so code without a context can reach them; appContext starts as the base
     * context and becomes the application itself in onCreate.
     */
    private static Context appContext;
    private static boolean inForeground;

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Assigned before the saved language flag is read; onCreate later replaces it with the
        // application object.
        appContext = context;
        if ((Boolean) PreferenceStore.getPreference("language_changed_flag", false))
            context = LocaleHelper.applySavedLocale(context);
        super.attachBaseContext(context);
        // Runs after super.attachBaseContext, once the base context is attached.
        MultiDex.install(this);
    }

    @Override
    public void onForeground() {
        // Called through the ActivityTracker listener registered in onCreate.
        inForeground = true;
    }

    @Override
    public void onBackground() {
        inForeground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O onward these receivers are also registered at runtime; such registrations
        // last only while the process lives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter bootFilter = new IntentFilter();
            bootFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            registerReceiver(new AlarmDeviceBootReceiver(), bootFilter);
            registerReceiver(new AlarmReceiver(), new IntentFilter());
            registerReceiver(new NotificationClickReceiver(), new IntentFilter());
        }
        appContext = this;
        // Creates the WebView provider once at startup and releases the view at once.
        new WebView(this).destroy();
        ActivityTracker.addListener(this);
        DatabaseManager.init(new DatabaseHelper(appContext));

        // Must run before any RecallManager call. The threshold passed equals the stored 15-day
        // default, and the service URL is built from two string resources.
        RecallManager.init(this, AlertActivity.class, new JsonApiClient(
                "status.example",
                String.format(getString(R.string.recall_service_url), getString(R.string.recall_service_country_code))
        ), 1296000000L);
        //Analytics Startup
        AnalyticsTracker.getInstance().init(this,
                getString(R.string.ADOBE_CONFIG_FILE_NAME));
    }
}
