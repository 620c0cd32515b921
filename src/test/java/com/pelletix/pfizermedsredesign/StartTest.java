/*
 * Runs the app from launch against a server started on a per-test copy of the data files. It
 * checks start-up routing, data syncs, the drawer, recall answers, configuration value parsing,
 * analytics hits and request callbacks. Each test shapes the server's answers by editing files in
 * its copy through edit(), or by deleting them. drawerItems() and select() find drawer entries by
 * name, and logged() searches captured log output for analytics hits.
 */
package com.pelletix.pfizermedsredesign;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.data_model.DrawerItems;
import com.pelletix.pfizermedsredesign.data_model.InboxMessage;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.network_layer.ServiceRequester;
import com.pelletix.pfizermedsredesign.network_layer.sync.ConfigurationSync;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AlertActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ConfigrationLockActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.GASettingsActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.IntroActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.TermsAndPrivacyActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DrawerItemAdapter;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.DashboardFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.SettingsFragment;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Launch, first run, drawer, recall check, configuration and analytics against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.TaskShadow.class)
public class StartTest {
    /**
     * Application used for string lookups and as the context for direct sync requests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Directory of this test's data copy; changing files here changes what the server returns.
     */
    private Path data;

    /**
     * A fresh copy for every test, so edits and deletions made by one test never reach another.
     */
    @Before
    public void serve() throws Exception {
        data = AppHost.copyData();
        AppHost.startServer(data);
    }

    /**
     * Stops the server after each test; tests that already stopped it call this again.
     */
    @After
    public void stop() throws Exception {
        AppHost.stopServer();
    }

    /**
     * Replacements come in pairs: even index is the old text, the next index the new one. For
     * example, ("\"inbox\": true", "\"inbox\": false") turns inbox off. String.replace changes
     * every occurrence, and text not found leaves the file unchanged. An odd count fails with
     * ArrayIndexOutOfBoundsException.
     */
    private void edit(String file, String... replacements) throws Exception {
        Path path = data.resolve(file);
        String text = new String(Files.readAllBytes(path), UTF_8);
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        Files.write(path, text.getBytes(UTF_8));
    }

    /**
     * Names are read from the adapter's items rather than from rendered rows, so entries scrolled
     * out of view still count.
     */
    private static List<String> drawerItems(Activity drawer) {
        DrawerItemAdapter adapter = (DrawerItemAdapter) ((ListView) drawer.findViewById(R.id.drawer_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((DrawerItems) adapter.getItem(i)).getName());
        return names;
    }

    /**
     * The row view is built from the adapter because performItemClick passes it on to the
     * listener. A name not in the drawer gives index -1, which getView rejects. Returns the
     * fragment in the navigation container after following.
     */
    private static Object select(AppHost host, String item) {
        ListView list = (ListView) host.current().findViewById(R.id.drawer_list);
        int position = drawerItems(host.current()).indexOf(item);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        host.follow();
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.navigation_fragment_container);
    }

    /**
     * True when any log under the tag contains every part. With no logs under the tag it is false.
     * With no parts, any log at all matches, because allMatch on an empty stream is true.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains));
    }

    @Test
    public void launchSyncsConfigurationMedicinesAndInboxThenOpensIntro() {
        // The first launch with the server up opens the intro after configuration, the master
        // medicine list and the inbox are synced.
        assertTrue(new AppHost().launch() instanceof IntroActivity);
        assertEquals("help@localhost", PreferenceStore.getPreference("emailUs", ""));
        assertEquals(true, PreferenceStore.getPreference("inbox", false));
        assertEquals(true, PreferenceStore.getPreference("data_downloaded", false));
        assertEquals("Zentrova 20 mg Tablets", MasterMedicineDao.findFirstById("101").getMedicineName());
        assertEquals(6, new MasterMedicineDao().selectAll().size());
        List<String> inbox = new ArrayList<>();
        for (InboxMessage message : new InboxMessageDao().selectAll()) inbox.add(message.getHeading() + "/" + message.getMedicineId());
        // Each message is rendered as heading/medicine id, in the order the DAO returns them; 0
        // marks the message not tied to a medicine.
        assertEquals("[Welcome/0, Zentrova/101]", inbox.toString());
    }

    @Test
    public void firstLaunchWithoutServerLocksUntilRetryLaunchesAgain() throws Exception {
        // With the server stopped before the first launch, no configuration arrives and the lock
        // screen shows.
        AppHost.stopServer();
        AppHost host = new AppHost();
        assertTrue(host.launch() instanceof ConfigrationLockActivity);
        assertTrue(host.text().contains(app.getString(R.string.label_lock_message)));
        // The server returns on the same data, so retrying from the lock screen completes the
        // sync.
        AppHost.startServer(data);
        assertTrue(host.tap(R.id.btn_retry) instanceof IntroActivity);
    }

    @Test
    public void firstRunAgreesToTermsIntoTodayAndLaterLaunchesOpenTheDrawer() {
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.tap(R.id.btn_intro) instanceof TermsAndPrivacyActivity);
        assertTrue(host.text().contains(app.getString(R.string.terms_and_privacy_text)));
        assertTrue(host.tap(R.id.btn_i_agree) instanceof NavigationDrawerActivity);
        assertTrue(((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(R.id.navigation_fragment_container) instanceof DashboardFragment);
        // The agreement is stored as the start of today, not the exact moment of tapping.
        assertEquals(DateTimeUtils.startOfToday(), PreferenceStore.getPreference("terms_agreed_date", 0L));
        // The agree tap is logged as one hit carrying category, action and label.
        assertTrue(logged("GoogleAnalytics", "category=Terms and Privacy", "action=Tap on I Agree button", "label=I Agree button tapped"));

        select(host, "Settings");
        assertTrue(host.tap(R.id.ll_settings_terms) instanceof TermsAndPrivacyActivity);
        assertTrue(host.text().contains(app.getString(R.string.terms_and_privacy_text)));
        // Reopened from settings, the agree button is hidden.
        assertEquals(View.GONE, host.current().findViewById(R.id.btn_i_agree).getVisibility());
        // Once terms are agreed, a fresh launch skips the intro and opens the drawer.
        assertTrue(new AppHost().launch() instanceof NavigationDrawerActivity);
    }

    @Test
    public void drawerSwitchesScreensAndShowsTheItemsTheConfigurationEnables() throws Exception {
        // A stored agreement date makes the launch go straight to the drawer.
        PreferenceStore.putPreference("terms_agreed_date", DateTimeUtils.startOfToday());
        AppHost host = new AppHost();
        host.launch();
        assertEquals("[Today, Inbox, My meds, History, Contact us, Settings]", drawerItems(host.current()).toString());
        // Screens are visited from last to first, so each selection moves away from the current
        // screen and the run ends on Today.
        String[] screens = {"Settings", "Contact us", "History", "My meds", "Inbox", "Today"};
        String[] fragments = {"SettingsFragment", "ContactUsFragment", "HistoryFragment", "MedicationListFragment", "InboxFragment", "DashboardFragment"};
        for (int i = 0; i < screens.length; i++) assertEquals(fragments[i], select(host, screens[i]).getClass().getSimpleName());

        // Turns inbox and contactUs off and replaces the file's fixed timestamp with one an hour
        // ago, so the file reads as recently changed.
        edit("meds/configuration/config_AU.json", "\"inbox\": true", "\"inbox\": false", "\"contactUs\": true", "\"contactUs\": false",
                "2024-06-01T08:00:00.000Z", Instant.now().minusSeconds(3600).toString());
        // The last configuration sync is set two days back, so the next launch fetches the edited
        // file.
        PreferenceStore.putPreference("mLastSyncTimeConfiguration", System.currentTimeMillis() - 2 * 86400000L);
        // Inbox and Contact us drop out of the drawer.
        assertEquals("[Today, My meds, History, Settings]", drawerItems(new AppHost().launch()).toString());
    }

    @Test
    public void configurationValuesDecideFirstScreenAndEnabledKeys() throws Exception {
        // Values of mixed types. introScreen "0" is off, so launch skips the intro for terms.
        // inbox 1 and contactUs "1" are on, and bodyMapping "yes" is off. emailUs and callUs keep
        // the file's values and come back as enabled.
        edit("meds/configuration/config_AU.json", "\"introScreen\": true", "\"introScreen\": \"0\"", "\"inbox\": true", "\"inbox\": 1",
                "\"contactUs\": true", "\"contactUs\": \"1\"", "\"bodyMapping\": true", "\"bodyMapping\": \"yes\"");
        assertTrue(new AppHost().launch() instanceof TermsAndPrivacyActivity);
        List<String> keys = new ArrayList<>();
        // notifyEnabled passes only the enabled keys to the consumer, in the order asked.
        SettingsSync.getInstance().notifyEnabled(new String[]{"introScreen", "inbox", "contactUs", "bodyMapping", "emailUs", "callUs"}, keys::add);
        assertEquals("[inbox, contactUs, emailUs, callUs]", keys.toString());
        // An empty array for callUs counts as disabled.
        SettingsSync.getInstance().applyAttributes(new JSONObject("{attributes: {callUs: []}}"));
        keys.clear();
        SettingsSync.getInstance().notifyEnabled(new String[]{"callUs"}, keys::add);
        assertTrue(keys.isEmpty());
    }

    @Test
    public void recallAnswersOpenAlertsAndBackClosesTheApp() throws Exception {
        // Deleting the recall answer makes the launch stop on the lock screen.
        Path answer = data.resolve("recall/AU.json");
        String valid = new String(Files.readAllBytes(answer), UTF_8);
        Files.delete(answer);
        assertTrue(new AppHost().launch() instanceof ConfigrationLockActivity);

        // Four answers: the unchanged file, recalled set, decommissioned set, and the version text
        // 1.0.0 changed to 1.0.1. Index 0 of titles and bodies is never read, because the
        // unchanged answer leads to the intro.
        String[] answers = {valid, valid.replace("\"recalled\": false", "\"recalled\": true"),
                valid.replace("\"decommissioned\": false", "\"decommissioned\": true"), valid.replace("1.0.0", "1.0.1")};
        int[] titles = {0, R.string.title_recalled, R.string.title_decommissioned, R.string.title_version_conflict};
        int[] bodies = {0, R.string.body_recalled, R.string.body_decommissioned, R.string.body_version_conflict};
        for (int i = 0; i < answers.length; i++) {
            Files.write(answer, answers[i].getBytes(UTF_8));
            AppHost host = new AppHost();
            Activity screen = host.launch();
            if (i == 0) {
                assertTrue(screen instanceof IntroActivity);
                continue;
            }
            assertTrue(screen instanceof AlertActivity);
            // The alert screen's text holds the title and body joined by a newline.
            assertTrue(host.text().contains(app.getString(titles[i]) + "\n" + app.getString(bodies[i])));
            // Back from the alert leaves no activity, so the app closes.
            assertNull(host.back());
        }
    }

    @Test
    public void analyticsReachGoogleAndAdobeUntilTheUserOptsOut() throws Exception {
        PreferenceStore.putPreference("terms_agreed_date", DateTimeUtils.startOfToday());
        AppHost host = new AppHost();
        host.launch();
        com.adobe.mobile.Config.setDebugLogging(true); // the library then logs each hit it queues
        select(host, "Settings");
        assertTrue(host.tap(R.id.ll_settings_ga) instanceof GASettingsActivity);
        assertTrue(logged("GoogleAnalytics", "screen=Google Analytics Screen", "type=screenview"));
        // Adobe hits are awaited by polling because they appear in the log later than the tap that
        // caused them.
        awaitAdobe("pagename=Google%20Analytics%20Screen");

        // Turning the switch off sends one last hit with the Off label.
        host.tap(R.id.switch_ga_settings); // opting out is itself still tracked
        assertTrue(logged("GoogleAnalytics", "label=Google Analytics option tapped : Off"));
        awaitAdobe("option%20tapped%20%3A%20Off");
        // Cleared so the checks below see only what happens after opting out.
        ShadowLog.clear();
        host.back();
        select(host, "My meds");
        // A final action is tracked as a marker; once it appears, any earlier hit would have been
        // queued too. Exactly one queued request after the clear then shows that opening My meds
        // sent nothing to Adobe.
        com.adobe.mobile.Analytics.trackAction("end", null);
        awaitAdobe("AMACTION%3Aend");
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("ADBMobile").stream().filter(log -> log.msg.contains("Request Queued")).count());
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, then asserts once more so a timeout fails
     * as an assertion.
     */
    private static void awaitAdobe(String part) throws InterruptedException {
        for (int i = 0; i < 200 && !logged("ADBMobile", "Request Queued", part); i++) Thread.sleep(50);
        assertTrue(logged("ADBMobile", "Request Queued", part));
    }

    @Test
    public void requestsReportFailureOnTheMainThread() throws Exception {
        // One entry per failure callback, true when it ran on the main looper.
        List<Boolean> onMain = new ArrayList<>();
        ServiceRequester.ResponseCallback callback = new ServiceRequester.ResponseCallback() {
            public void onSuccess() {
            }

            public void onFailure() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        // The file goes before its directory because Files.delete refuses a non-empty directory.
        // With the server still up, the request then fails on a missing resource.
        Files.delete(data.resolve("meds/configuration/config_AU.json"));
        Files.delete(data.resolve("meds/configuration"));
        new ConfigurationSync().setCallback(callback).send(app, app.getString(R.string.asset), app.getString(R.string.get_configuration_asset_url));
        AppHost.settle();
        // The second request fails because the server is down, a different failure from the first.
        AppHost.stopServer();
        new ConfigurationSync().setCallback(callback).send(app, app.getString(R.string.asset), app.getString(R.string.get_configuration_asset_url));
        AppHost.settle();
        // Both failures must reach the callback, and both on the main thread.
        assertEquals("[true, true]", onMain.toString());
    }
}
