/*
 * Runs at app launch. It decides whether to fetch fresh configuration, medicine and inbox data,
 * and then which screen to open. onCreate records launch analytics and clears synced data on a
 * language change. It clears the dosage schedule on a background thread and works out which of the
 * three syncs have expired. If data was downloaded before and nothing has expired, it goes
 * straight to the delayed next-screen step. Otherwise it starts a chain where the configuration
 * request leads to the medicine request, which leads to the inbox request. Each callback uses the
 * shared expiry flags and the terms-agreed date to continue, open the lock screen, open the
 * drawer, or open the first enabled launch screen.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.network_layer.ServiceRequester;
import com.pelletix.pfizermedsredesign.network_layer.sync.ConfigurationSync;
import com.pelletix.pfizermedsredesign.network_layer.sync.InboxSync;
import com.pelletix.pfizermedsredesign.network_layer.sync.MedicineSync;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.PermissionHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.locale.LocaleHelper;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity class for options while launching app
 */
public class SplashActivity extends AppCompatActivity{
    /**
     * Each of these is true when DateTimeUtils.isExpired reports the matching last-sync time as
     * expired.
     */
    private boolean needsConfigSync;
    /**
     * Set once in onCreate before any download starts; read by the download callbacks to decide
     * whether to continue after a failure.
     */
    private boolean needsMedicineSync;
    private boolean needsInboxSync;
    private String[] launchScreenKeys = new String[0];
    /**
     * 0 when the terms-agreed preference was never stored. Non-zero sends the user to
     * NavigationDrawerActivity instead of the configured launch screens.
     */
    private long termsAgreedDate;
    private ProgressBar progressBar;

    private void startAndFinish(Intent intent){
        startActivity(intent);
        finish();
    }

    private void downloadConfiguration() {
        ConfigurationSync configurationSync = new ConfigurationSync();
        // On failure, the chain continues to the medicine request only when the configuration sync
        // had expired. Otherwise the lock screen opens.
        configurationSync.setCallback(new ServiceRequester.ResponseCallback() {
            @Override
            public void onSuccess() {
                downloadMedicineAssets();
            }
            @Override
            public void onFailure() {
                if (needsConfigSync){
                    downloadMedicineAssets();
                } else {
                    hideProgress();
                    startAndFinish(new Intent(SplashActivity.this,ConfigrationLockActivity.class));
                }

            }
        }).send(this,getString(R.string.asset),getString(R.string.get_configuration_asset_url));
        // The progress bar is shown after the request is sent; the inbox callbacks and the
        // lock-screen paths hide it.
        showProgress();
    }

    private void downloadMedicineAssets() {
        MedicineSync medicineSync = new MedicineSync();
        medicineSync.setCallback(new ServiceRequester.ResponseCallback() {
            @Override
            public void onSuccess() {
                downloadInboxAssets();
            }

            @Override
            public void onFailure() {
                // Same rule as the configuration step: a failure continues the chain only if the
                // medicine sync had expired.
                if (needsMedicineSync) {
                    downloadInboxAssets();
                } else {
                    hideProgress();
                    startAndFinish(new Intent(SplashActivity.this,ConfigrationLockActivity.class));
                }
            }
        }).send(this, getString(R.string.asset), getString(R.string.get_medicine_asset_url));
    }

    private void downloadInboxAssets() {
        final InboxSync inboxSync = new InboxSync();
        inboxSync.setCallback(new ServiceRequester.ResponseCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                // data_downloaded is set to true only on this path, so a later launch can skip the
                // downloads. The direct jump to the drawer leaves it unchanged.
                if (!needsInboxSync || termsAgreedDate == 0) {
                    PreferenceStore.putPreference("data_downloaded", true);
                    openNextScreenDelayed();
                } else {
                    startAndFinish(new Intent(SplashActivity.this, NavigationDrawerActivity.class));
                }
            }

            @Override
            public void onFailure() {
                // The lock screen opens only when none of the three syncs had expired. Otherwise
                // the app goes on to the drawer or the launch screen.
                if (!needsConfigSync && !needsMedicineSync && !needsInboxSync) {
                    hideProgress();
                    startAndFinish(new Intent(SplashActivity.this,ConfigrationLockActivity.class));
                } else if (termsAgreedDate != 0){
                    startAndFinish(new Intent(SplashActivity.this, NavigationDrawerActivity.class));
                } else {
                    openNextScreenDelayed();
                }

            }
        }).send(this, getString(R.string.asset), getString(R.string.get_inbox_asset_url));
    }

    /**
     * Clears the synced data when a new language service call is pending or the app language has changed
     */
    private void checkLanguageChange() {
        boolean fireLanguageChangeService = (Boolean) PreferenceStore.getPreference("call_new_lang_service", false);

        // The stored and current languages are compared only when no language-change call is
        // pending and language_changed_flag is false. An empty stored language never counts as a
        // change.
        if (!fireLanguageChangeService && !(Boolean) PreferenceStore.getPreference("language_changed_flag", false)) {
            String lastLang = (String) PreferenceStore.getPreference("last_app_language", "");
            String currLang = getString(R.string.current_selected_language);
            if (!TextUtils.isEmpty(lastLang) && !lastLang.equalsIgnoreCase(currLang)) {
                fireLanguageChangeService = true;
            }
        }
        // The stored language is cleared on every launch, so this comparison only fires if
        // something else stores a language again before the next launch.
        PreferenceStore.putPreference("last_app_language", "");
        if (fireLanguageChangeService) {
            PreferenceStore.putPreference("call_new_lang_service", false);
            // Resetting data_downloaded before onCreate reads it means the download chain runs on
            // this launch. The sync times go back to 0 and the old inbox and orphan medicines are
            // deleted.
            PreferenceStore.putPreference("data_downloaded", false);
            PreferenceStore.putPreference("mLastSyncTimeInbox", 0L);
            PreferenceStore.putPreference("mLastSyncTimeMedicine", 0L);
            PreferenceStore.putPreference("mLastSyncTimeConfiguration", 0L);
            MasterMedicineDao.deleteOrphanMedicines();
            new InboxMessageDao().deleteAll();
        }
    }

    private void openNextScreenDelayed() {
        Handler handler = new Handler();
        // Runs after 1000 ms on the Handler of the thread that creates it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults to true, so reminder alarms are rescheduled the first time this runs;
                // the flag is then stored as false.
                boolean isRepetative = (boolean) PreferenceStore.getPreference("isRepetative", true);
                if (isRepetative) {
                    resetReminderAlarms();
                    PreferenceStore.putPreference("isRepetative", false);
                }
                if (termsAgreedDate != 0) {
                    startAndFinish(new Intent(SplashActivity.this, NavigationDrawerActivity.class));
                } else {
                    // With no terms date, the next screen is picked from launchScreenKeys. Those are
                    // loaded in onCreate before any call reaches here.
                    SettingsSync.getInstance().launchFirstEnabled(launchScreenKeys, SplashActivity.this);
                }
                finish();
            }
        }, 1000);
    }

    private void hideProgress() {
        // Called from download callbacks, which touch the view directly, so they are expected to
        // arrive on the UI thread.
        progressBar.setVisibility(View.GONE);
    }

    private void enableTermsScreen(){
        // Stored as true on every launch.
        PreferenceStore.putPreference("termsPrivacy", true);
    }

    private void resetReminderAlarms() {
        ReminderScheduler.getInstance().scheduleRepeating();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The activity's context is wrapped with the saved locale before any resources are read
        // from it.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().sendScreenView("Launching Screen");
        AnalyticsTracker.getInstance().sendEvent(ScreenName.applicationLaunch,UserAction.applicationLaunched,EventLabel.applicationLaunched.toString(),"Launching Screen");
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Must run before data_downloaded is read below, because it may reset that flag and force
        // the downloads.
        checkLanguageChange();

        PermissionHelper.savePermissionState(this);
        PreferenceStore.putPreference("last_selected_menu", "");

        enableTermsScreen();
        // Clearing the dosage schedule runs off the UI thread, and nothing here waits for it to
        // finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReminderScheduler.getInstance().clearDosageSchedule();
            }
        }).start();
        // Loaded before either path starts, because openNextScreenDelayed passes this array to
        // SettingsSync when no terms date is stored.
        launchScreenKeys = getResources().getStringArray(R.array.splash_activity);
        needsConfigSync = DateTimeUtils.isExpired("mLastSyncTimeConfiguration");
        needsInboxSync = DateTimeUtils.isExpired("mLastSyncTimeInbox");
        needsMedicineSync = DateTimeUtils.isExpired("mLastSyncTimeMedicine");
        final Boolean assetsDownloaded = (Boolean) PreferenceStore.getPreference("data_downloaded", false);
        termsAgreedDate = (Long) PreferenceStore.getPreference("terms_agreed_date", (long) 0);
        // The downloads are skipped only when data was downloaded before and all three sync times
        // are still valid.
        if (assetsDownloaded && !needsConfigSync && !needsMedicineSync && !needsInboxSync){
            openNextScreenDelayed();
        } else {
            downloadConfiguration();
        }
        // The time zone is stored only if none is stored yet, as its display name in the US
        // locale.
        if(((String) PreferenceStore.getPreference("lastTimeZone","")).isEmpty()){
            PreferenceStore.putPreference("lastTimeZone",TimeZone.getDefault().getDisplayName(Locale.US));
        }
    }

}
