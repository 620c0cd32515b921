/*
 * Drives the settings screen opened from the navigation drawer and checks what each row does. The
 * notification switch decides whether a reminder notification is posted, and the analytics switch
 * decides whether hits are logged. Terms opens without its agree button, rate us and invite build
 * view and send intents, and the language row stores the choice or restarts the process. The
 * optional rows hide when new configuration attributes are applied. Every test starts from
 * settings(), works dialogs through ShadowDialog's latest dialog, and reads launched screens from
 * the application shadow's queue of started intents.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.alarmUtils.AlarmReceiver;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.GASettingsActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.SplashActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.TermsAndPrivacyActivity;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

/** Issue 10: the settings screen from the drawer, on the stand-in server's configuration. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServedAppTest {
    /**
     * Application context, used for system services and for string lookups in assertions.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the settings item through InboxTest.drawer on the inherited host. The returned
     * activity is the one the tests search for row views and click on.
     */
    private Activity settings() {
        return InboxTest.drawer(host, R.string.navigation_menu_settings);
    }

    /**
     * 'which' is a DialogInterface button constant such as BUTTON_POSITIVE. Only the most recent
     * dialog is pressed, so this must follow straight after the click that opens it. A latest
     * dialog that is not an AlertDialog fails the cast.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.settle();
    }

    private Intent started() {
        AppHost.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificationsAndAnalyticsOptOut() {
        Activity drawer = settings();
        Switch notifications = drawer.findViewById(R.id.switch_settings_notifications);
        // Off comes before on because the posted-notification count is read cumulatively. Off must
        // leave 0, then on must give exactly 1. In the other order, the notification posted while
        // on would still be counted after switching off.
        for (boolean on : new boolean[] {false, true}) {
            notifications.setChecked(on);
            // A fresh receiver with an empty intent is called directly, so only the switch state
            // just set differs between the two rounds.
            new AlarmReceiver().onReceive(app, new Intent());
            AppHost.settle();
            assertEquals(on ? 1 : 0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        }

        // The analytics row opens a separate activity whose switch starts checked.
        Activity ga = host.tap(R.id.ll_settings_ga);
        assertTrue(ga instanceof GASettingsActivity);
        Switch gaSwitch = ga.findViewById(R.id.switch_ga_settings);
        assertTrue(gaSwitch.isChecked());
        // The log is cleared before each event so only that event's output is inspected. A
        // GoogleAnalytics log entry is expected exactly when the switch is on.
        for (boolean on : new boolean[] {true, false}) {
            gaSwitch.setChecked(on);
            ShadowLog.clear();
            AnalyticsTracker.getInstance().sendEvent(ScreenName.settings, UserAction.tapInvite, "label", "Settings Screen");
            assertEquals(on, !ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());
        }
    }

    @Test
    public void termsRateUsAndInvite() {
        Activity drawer = settings();
        Activity terms = host.tap(R.id.ll_settings_terms);
        assertTrue(terms instanceof TermsAndPrivacyActivity);
        // Opened from settings, the terms screen hides its agree button.
        assertEquals(View.GONE, terms.findViewById(R.id.btn_i_agree).getVisibility());
        // Finishing the terms screen and following returns the host to the drawer activity, which
        // the next clicks use.
        terms.finish();
        host.follow();

        drawer.findViewById(R.id.ll_settings_rate_us).performClick();
        // Rate us only opens a confirmation dialog. No activity starts until the positive button
        // is pressed.
        assertNull(started());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://localhost:8089/media/rate.html", rate.getDataString());

        drawer.findViewById(R.id.ll_settings_invite).performClick();
        // Invite starts a chooser, and the send intent itself travels in its EXTRA_INTENT extra.
        Intent invite = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(app.getString(R.string.invite_email_subject), invite.getStringExtra(Intent.EXTRA_SUBJECT));
        // The invite text embeds the app's version name and the same link the rate us row opens.
        assertEquals("I use Meds to keep track of my medicines and reminders. App version " + AppUtils.getVersionName(app)
                + ". Get it here: http://localhost:8089/media/rate.html", invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void changeLanguage() throws Exception {
        Activity drawer = settings();
        // The language row asks for confirmation first. Pressing positive opens the selector
        // dialog read below.
        drawer.findViewById(R.id.ll_settings_language).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView languages = selector.findViewById(R.id.lv_language_selector_dialog);
        // The configuration offers exactly one language.
        assertEquals(1, languages.getCount());
        assertEquals("English", languages.getItemAtPosition(0).toString());
        languages.performItemClick(null, 0, 0);
        assertNull(started()); // the language shown already: no restart
        // The flag and the code are stored even though no restart happens. The preference keys are
        // used exactly as spelled here.
        assertTrue((Boolean) PreferenceStore.getPreference("language_changed_flag", false));
        assertEquals("en", PreferenceStore.getPreference("current_selected_lanugage_code", ""));
        // Picking a language closes the selector.
        assertFalse(selector.isShowing());

        // Another language restarts the app: the process ends (intercepted, as the system would) and the launcher starts anew
        SecurityManager system = System.getSecurityManager();
        // Array cell so the anonymous manager can write the exit code. The value -1 remains only
        // if exit is never attempted.
        int[] status = {-1};
        // checkPermission is emptied so that installing and later restoring the manager are not
        // refused. checkExit records the code and throws, which keeps the JVM running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        try {
            // The SecurityException raised by checkExit lands in the empty catch, so the test
            // continues after the exit attempt.
            AppUtils.restartApp(drawer);
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run under the original manager whatever
            // restartApp throws.
            System.setSecurityManager(system);
        }
        // restartApp must exit with status 0.
        assertEquals(0, status[0]);
        Intent restart = started();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Starting the restart intent through the host ends in the drawer activity.
        assertTrue(host.start(restart) instanceof NavigationDrawerActivity);
    }

    /** The optional rows follow the configuration; rate us also needs an http link. */
    @Test
    public void rowsFollowConfiguration() throws Exception {
        Activity drawer = settings();
        // Row ids listed in the same order as the expected visibilities in shown.
        int[] rows = {R.id.ll_settings_language, R.id.ll_settings_invite, R.id.ll_settings_ga, R.id.ll_settings_rate_us};
        for (int row : rows) assertEquals(View.VISIBLE, drawer.findViewById(row).getVisibility());
        // Trace of the attributes: language false and invite '0' hide their rows, and
        // googleAnalytics 1 shows its row. The androidRateAppId value is a market link, not an
        // http link, so rate us hides. That gives GONE, GONE, VISIBLE, GONE.
        SettingsSync.getInstance().applyAttributes(new JSONObject(
                "{attributes: {language: false, invite: '0', googleAnalytics: 1, androidRateAppId: 'market://details?id=x'}}"));
        ((NavigationDrawerActivity) drawer).selectMenuItem(drawer.getString(R.string.navigation_menu_today));
        ((NavigationDrawerActivity) drawer).selectMenuItem(drawer.getString(R.string.navigation_menu_settings));
        // The screen is left for Today and reselected before this settle, so the settings view is
        // rebuilt from the new attributes.
        AppHost.settle();
        int[] shown = {View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < rows.length; i++) assertEquals(shown[i], drawer.findViewById(rows[i]).getVisibility());
    }
}
