/*
 * Drives the Today dashboard, My Meds, the medication profile and their sub-screens on medicines
 * entered through the app's own add form or saved directly with SaveMedicationTask. One server
 * serves the whole class, on copied data extended with seven documents and seven videos for
 * medicine 105. Each test begins in a new process with an empty database. Tests pass intro and
 * terms through start(), add medicines with add() or saveCourse(), then inspect views through
 * text(), rows() and row(), and stored doses through DosageDao. Reminders are set at 23:59 today,
 * so dueDose() and alarms() find doses and alarms by that exact time.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.MoodDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.DosageScheduler;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;
import com.pelletix.pfizermedsredesign.network_layer.MedsDownloadFileManager;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AddMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.BrightCoveActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ContactUsActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.EnterMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.LogInjectionSiteActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.MedicationProfileActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ProductInformationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.RefillDosageActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ViewAllDosageActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ViewAllVideoListActivity;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

/** Issue 7: Today, My Meds and the medication profile, on medicines added through the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayTest {
    /**
     * One day in milliseconds, used to shift dates and agreement times by whole days.
     */
    private static final long DAY = 86400000L;
    /**
     * Drives launches, taps and dialogs for the whole test.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /** Doses get a 23:59 reminder; its alarm exists only while that time is ahead. */
    private final long due = DateTimeUtils.withTime(System.currentTimeMillis(), 23, 59, 0, 0);

    /** The stand-in data, with seven documents and seven videos for Velunor (105) to reach the profile's "view all". */
    @BeforeClass
    public static void server() throws Exception {
        // A single data copy for the class, since no test edits the server's files.
        Path dir = AppHost.copyData();
        StringBuilder docs = new StringBuilder(), videos = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            docs.append(i > 1 ? "," : "").append("{\"contentTitle\": \"Leaflet ").append(i).append("\", \"contentType\": \"2\", \"contentURL\": \"http://localhost:8089/media/guide.html\"}");
            videos.append(i > 1 ? "," : "").append("{\"title\": \"Video ").append(i).append("\", \"url\": \"630105000000").append(i).append("\"}");
        }
        Path meds = dir.resolve("meds/medicine/en_AU.json");
        // Inserts both arrays right after the matching dinNumber field. If that text is absent the
        // file is written back unchanged. Reading and writing here use the platform default
        // charset.
        Files.write(meds, new String(Files.readAllBytes(meds)).replace("\"dinNumber\": \"02450105\",",
                "\"dinNumber\": \"02450105\", \"document\": [" + docs + "], \"videoURL\": [" + videos + "],").getBytes());
        AppHost.startServer(dir);
    }

    @AfterClass
    public static void stop() throws Exception {
        AppHost.stopServer();
    }

    @Before
    public void freshDatabase() {
        // A new process for each test, so no database rows or preferences carry over between
        // tests.
        AppHost.newProcess();
    }

    // ---- the jobs, from the drawer

    @Test
    public void todayShowsTheDayAndMovesBetweenDays() throws Exception {
        start();
        // With no doses yet, the empty-state button opens medication entry.
        assertTrue(host.tap(R.id.imgBtn_no_dosage) instanceof EnterMedicationActivity);
        host.current().finish();
        host.follow();
        PreferenceStore.putPreference("terms_agreed_date", DateTimeUtils.startOfToday() - 2 * DAY);
        // Medicine 105 for two days starting two days ago gives doses two days ago and yesterday,
        // none today.
        saveCourse(host.start(addIntent("105")), -2, 2);
        host.follow();
        // Medicine 101: dose 2, 7 in total, 4 times a day.
        add("101", 2, 7, 4);
        long now = System.currentTimeMillis();
        // Minutes since midnight pick the greeting: 181 to 720 is morning, 721 to 1020 afternoon,
        // the rest evening. For example, 14:00 is minute 840, which gives afternoon.
        int minute = (int) ((now - DateTimeUtils.startOfToday()) / 60000);
        assertEquals(app.getString(minute >= 181 && minute <= 720 ? R.string.good_morning : minute >= 721 && minute <= 1020
                ? R.string.good_afternoon : R.string.good_evening), text(R.id.txv_status));
        assertEquals(DateTimeUtils.formatDate(now, 101), text(R.id.txv_date));
        // The maximum shown is today's four doses.
        assertEquals("4", text(R.id.text_view_max_value));
        assertEquals(app.getResources().getQuantityString(R.plurals.dashboard_total_medicine, 4, 4), text(R.id.txv_medicine_status));
        // Three rows show while four doses are due, and the view-all link is shown.
        assertEquals(3, rows(R.id.med_detail_recyclerView));
        assertTrue(host.current().findViewById(R.id.txv_view_all).isShown());
        assertFalse(host.current().findViewById(R.id.img_partial_dose).isShown());
        // The right arrow is disabled on today.
        assertFalse(host.current().findViewById(R.id.img_right_arrow).isEnabled());

        // Yesterday shows only medicine 105's single dose.
        host.tap(R.id.img_left_arrow);
        assertEquals(DateTimeUtils.formatDate(now - DAY, 101), text(R.id.txv_date));
        assertEquals(1, rows(R.id.med_detail_recyclerView));
        assertTrue(host.current().findViewById(R.id.img_right_arrow).isEnabled());
        // Mood buttons are disabled on past days.
        assertFalse(host.current().findViewById(R.id.emotion_good).isEnabled());
        assertTrue(host.current().findViewById(R.id.img_left_arrow).isEnabled());
        // The second left tap reaches the agreement day, where the left arrow is disabled.
        host.tap(R.id.img_left_arrow);
        assertFalse(host.current().findViewById(R.id.img_left_arrow).isEnabled());
        // Two right taps bring the view back to today.
        host.tap(R.id.img_right_arrow);
        host.tap(R.id.img_right_arrow);
        assertEquals(3, rows(R.id.med_detail_recyclerView));
        assertFalse(host.current().findViewById(R.id.img_right_arrow).isEnabled());

        // Choosing good then bad on the same day leaves one mood row, holding the last choice.
        host.tap(R.id.emotion_good);
        host.tap(R.id.emotion_bad);
        assertEquals(1, new MoodDao().selectAll().size());
        assertEquals("BAD", MoodDao.getMoodForDate(now).getMoodType());
        // Leaving Today and returning restores the stored mood on the buttons.
        host.drawer(R.string.navigation_menu_my_meds);
        host.drawer(R.string.navigation_menu_today);
        assertTrue(((RadioButton) host.current().findViewById(R.id.emotion_bad)).isChecked());
    }

    @Test
    public void takesAndUntakesADoseWithItsAlarm() {
        start();
        // Medicine 101: dose 1, 6 in total, 3 times a day.
        add("101", 1, 6, 3);
        // Whether the 23:59 alarm should exist is decided once, from the time now.
        boolean ahead = System.currentTimeMillis() < due;
        assertEquals(ahead ? 1 : 0, alarms());
        // Taking the first row's dose marks the 23:59 dose taken and removes its alarm.
        take(0);
        assertNotEquals(0, dueDose().getTakenTime());
        assertEquals(0, alarms());
        assertEquals(app.getResources().getQuantityString(R.plurals.dashboard_total_medicine, 2, 2), text(R.id.txv_medicine_status));
        // After the take, the same dose sits at position 2; tapping it there clears the taken time
        // and restores the alarm.
        take(2);
        assertEquals(0, dueDose().getTakenTime());
        assertEquals(ahead ? 1 : 0, alarms());
        assertEquals(app.getResources().getQuantityString(R.plurals.dashboard_total_medicine, 3, 3), text(R.id.txv_medicine_status));

        // Medicine 103, dose 1, 5 in total, once a day. Taking its dose opens the injection site
        // screen.
        add("103", 1, 5, 1);
        take(0);
        assertTrue(host.current() instanceof LogInjectionSiteActivity);
        // The injection screen's dose id belongs to the medicine just added.
        assertEquals(new UserMedicineDao().findLatest().getUserMedicineId(),
                DosageDao.getDosageById(host.current().getIntent().getIntExtra("dosage_id_key", 0)).getUserMedicineId());
    }

    @Test
    public void partialDosesAndAllDosesOfADay() {
        start();
        // Agreement backdated one day, with a one-day 105 course starting yesterday.
        PreferenceStore.putPreference("terms_agreed_date", DateTimeUtils.startOfToday() - DAY);
        saveCourse(host.start(addIntent("105")), -1, 1);
        host.follow();
        // Medicine 101 needs two doses of 2 today, but 3 in total cannot cover both, so the
        // partial-dose marker shows.
        add("101", 2, 3, 2);
        assertTrue(host.current().findViewById(R.id.img_partial_dose).isShown());
        host.tap(R.id.img_left_arrow);
        // Yesterday has no partial dose.
        assertFalse(host.current().findViewById(R.id.img_partial_dose).isShown());
        host.tap(R.id.img_right_arrow);
        // The marker opens the refill screen, listing one medicine.
        assertTrue(host.tap(R.id.img_partial_dose) instanceof RefillDosageActivity);
        assertEquals(1, rows(R.id.refill_detail_recyclerView));
        host.current().finish();
        host.follow();

        add("105", 1, 4, 2);
        assertFalse(host.current().findViewById(R.id.img_partial_dose).isShown());
        // View all lists today's four doses: two of 101 and two of 105.
        assertTrue(host.tap(R.id.txv_view_all) instanceof ViewAllDosageActivity);
        assertEquals(4, rows(R.id.rv_view_all_dosage));
        // Taking from the view-all list asks for confirmation. Negative leaves 5 untaken:
        // yesterday's 105 dose plus today's four. Positive then leaves 4.
        take(3);
        host.dialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, untaken());
        take(3);
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, untaken());
        host.current().finish();
        host.follow();
        // Back on Today, three doses remain.
        assertEquals(app.getResources().getQuantityString(R.plurals.dashboard_total_medicine, 3, 3), text(R.id.txv_medicine_status));
    }

    @Test
    public void myMedsListsActiveAndCompletedAndCapsAdding() {
        start();
        Activity form = host.start(addIntent("105"));
        // A two-day course that began two days ago is complete, so it goes to the completed tab.
        saveCourse(form, -2, 2);
        host.follow();
        add("101", 1, 30, 1);
        host.drawer(R.string.navigation_menu_my_meds);
        // Only medicine 101 is active.
        assertEquals(1, rows(R.id.active_medication_recycler_view));
        ((TabLayout) host.current().findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppHost.settle();
        assertEquals(1, rows(R.id.complete_medication_recycler_view));
        row(R.id.complete_medication_recycler_view, 0).performClick();
        // A completed row opens its profile with type_medication set to 3.
        assertEquals(3, host.follow().getIntent().getIntExtra("type_medication", 0));
        assertEquals("Velunor 250 mg Capsules", text(R.id.txv_medication_name));
        host.current().finish();
        host.follow();
        row(R.id.active_medication_recycler_view, 0).performClick();
        host.follow();
        assertEquals("Zentrova 20 mg Tablets", text(R.id.txv_medication_name));
        host.current().finish();
        host.follow();
        // Below the cap, the add menu opens medication entry.
        shadowOf(host.current()).clickMenuItem(R.id.menu_add);
        assertTrue(host.follow() instanceof EnterMedicationActivity);
        host.current().finish();
        host.follow();

        form = host.start(addIntent("105"));
        // Fourteen more courses saved through the same form bring the medicine count up to the
        // point where adding is refused.
        for (int i = 0; i < 14; i++) saveCourse(form, 0, 1);
        // Drops the screens the repeated saves queued, so follow() returns to the drawer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        host.follow();
        shadowOf(host.current()).clickMenuItem(R.id.menu_add);
        assertEquals(app.getString(R.string.medication_limit_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.drawer(R.string.navigation_menu_today);
        // Reset so the latest dialog checked next is the one Today opens.
        ShadowAlertDialog.reset();
        shadowOf(host.current()).clickMenuItem(R.id.menu_add);
        assertEquals(app.getString(R.string.medication_limit_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No screen was started, so the drawer is still current.
        assertTrue(host.follow() instanceof NavigationDrawerActivity);
    }

    @Test
    public void profileShowsTheMedicineAndActs() throws Exception {
        start();
        add("101", 1, 30, 1);
        Intent download;
        // Walks the started services until the download manager's intent turns up.
        do download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!download.getComponent().getClassName().equals(MedsDownloadFileManager.class.getName()));
        // The service is built and started by hand because Robolectric records startService calls
        // without running the service.
        Robolectric.buildService(MedsDownloadFileManager.class, download).create().get().onStartCommand(download, 0, 1);
        // Polls up to 250 times at 20 ms, about five seconds, until the thumbnail path is stored.
        for (int i = 0; i < 250 && TextUtils.isEmpty(MasterMedicineDao.findFirstById("101").getLocalThumbnail()); i++) Thread.sleep(20);
        row(R.id.med_detail_recyclerView, 0).findViewById(R.id.img_med).performClick();
        Activity profile = host.follow();
        assertTrue(profile instanceof MedicationProfileActivity);
        assertEquals("Tablets taken by mouth, counted in pills.", text(R.id.txv_medication_scientific_name));
        // The remaining-pill format filled with 30 of 30.
        assertEquals(String.format(app.getString(R.string.remaining_hyphen), 30, 30), text(R.id.txv_pill_rem_counter));
        // Medicine 101 has two documents and one video in the unedited data.
        assertEquals(2, rows(R.id.product_detail_recyclerView));
        assertEquals(1, rows(R.id.video_detail_recyclerView));
        // Settles up to 100 times until the type image holds a bitmap. Its width must equal the
        // 72dp dimension in pixels.
        for (int i = 0; i < 100 && !(((android.widget.ImageView) profile.findViewById(R.id.img_medication_type)).getDrawable() instanceof BitmapDrawable); i++) AppHost.settle();
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.dimen_72dp),
                ((BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.img_medication_type)).getDrawable()).getBitmap().getWidth());

        // Every source reports a one-hour duration, 3600000 ms, so playback does not finish during
        // the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        host.tap(R.id.img_med_audio);
        // The player is read from the activity's private mediaPlayer field by reflection.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(profile, "mediaPlayer").isPlaying());
        host.tap(R.id.img_med_audio);

        row(R.id.video_detail_recyclerView, 0).performClick();
        assertEquals("6301010000001", host.follow().getIntent().getStringExtra("videoId"));
        assertTrue(host.current() instanceof BrightCoveActivity);
        host.current().finish();
        host.follow();
        assertTrue(host.tap(R.id.rlbtn_report_adverse_event) instanceof ContactUsActivity);
        host.current().finish();
        host.follow();

        // Take now on the profile takes the 23:59 dose, hides its own button and removes the
        // alarm.
        host.tap(R.id.rlbtn_take_now);
        assertNotEquals(0, dueDose().getTakenTime());
        assertFalse(profile.findViewById(R.id.rlbtn_take_now).isShown());
        assertEquals(0, alarms());

        // Edit opens the add form. Stop reminders with a positive answer marks the medicine
        // inactive.
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        Activity edit = host.follow();
        assertTrue(edit instanceof AddMedicationActivity);
        shadowOf(edit).clickMenuItem(R.id.menu_stop_reminders);
        AppHost.settle();
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new UserMedicineDao().findLatest().isActive());
    }

    @Test
    public void profileListsShowThreeThenSixThenAll() {
        start();
        // Medicine 105 carries the seven documents and seven videos added in server().
        add("105", 1, 30, 1);
        row(R.id.med_detail_recyclerView, 0).findViewById(R.id.img_med).performClick();
        host.follow();
        assertEquals(3, rows(R.id.product_detail_recyclerView));
        assertEquals(3, rows(R.id.video_detail_recyclerView));
        // View all stays hidden while the lists show three items; after expanding to six, it
        // appears.
        assertFalse(host.current().findViewById(R.id.rl_btn_view_all).isShown());
        host.tap(R.id.rl_btn_view_less_more);
        host.tap(R.id.rl_btn_view_videos_less_more);
        assertEquals(6, rows(R.id.product_detail_recyclerView));
        assertEquals(6, rows(R.id.video_detail_recyclerView));
        assertTrue(host.tap(R.id.rl_btn_view_all) instanceof ProductInformationActivity);
        // The full lists show all seven items.
        assertEquals(7, rows(R.id.product_information_recycler_view));
        host.current().finish();
        host.follow();
        assertTrue(host.tap(R.id.rl_btn_view_all_videos) instanceof ViewAllVideoListActivity);
        assertEquals(7, rows(R.id.rv_view_all_video_list));
        row(R.id.rv_view_all_video_list, 0).performClick();
        // The first video's id comes from i = 1 in server().
        assertEquals("6301050000001", host.follow().getIntent().getStringExtra("videoId"));
    }

    // ---- helpers

    private Activity start() {
        // Goes through intro and terms and returns the drawer activity the agree tap opens.
        host.launch();
        host.tap(R.id.btn_intro);
        return host.tap(R.id.btn_i_agree);
    }

    private Intent addIntent(String masterId) {
        // Builds the same extras the add form gets when a master medicine is chosen, with an empty
        // UserMedicine to fill.
        return new Intent(app, AddMedicationActivity.class).putExtra("master_medicine", MasterMedicineDao.findFirstById(masterId))
                .putExtra("is_pfizer_medicine", true).putExtra("userMedicine", new UserMedicine());
    }

    /** Adds a master medicine through the add form: dose and count, every day perDay times from today, a 23:59 reminder. */
    private void add(String masterId, int dose, int total, int perDay) {
        // The start-day dialog is accepted as offered, which the helper's comment describes as
        // today.
        Activity add = host.start(addIntent(masterId));
        ((TextView) add.findViewById(R.id.medication_dosage)).setText(String.valueOf(dose));
        ((TextView) add.findViewById(R.id.total_medication_count)).setText(String.valueOf(total));
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_every_day));
        host.pick(R.id.how_many_times_per_day, String.valueOf(perDay));
        add.findViewById(R.id.select_day_to_start).performClick();
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        // Adds one reminder time, 23:59, on the reminders screen and saves it.
        Activity reminders = host.tap(R.id.parent_set_reminders);
        reminders.findViewById(R.id.btn_add_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.tap(R.id.save_reminders);
        // The reminders result is delivered to the add form by hand, because Robolectric does not
        // pass activity results between activities on its own.
        shadowOf(add).receiveResult(reminders.getIntent(), shadowOf(reminders).getResultCode(), shadowOf(reminders).getResultIntent());
        // Saves the medicine with its doses and reminder.
        host.tap(R.id.add_medications);
    }

    /**
     * A course of one capsule a day for 'days' days from 'fromDay' (days from today), saved as the add form saves it.
     * The form allows no past start: a course lies in the past only after days have passed.
     */
    private void saveCourse(Activity form, int fromDay, int days) {
        // The first dose falls at 00:01 on the day fromDay away; for example, fromDay -2 gives
        // 00:01 two days ago.
        Date start = new Date(DateTimeUtils.withTime(System.currentTimeMillis(), 0, 1, 0, 0) + fromDay * DAY);
        String everyDay = app.getString(R.string.frequency_every_day);
        ArrayList<Dosage> dosages = new DosageScheduler(everyDay, 1, days, start, 1, 0, 0, 0, "105", 0, -1, -1).getDosages();
        UserMedicine medicine = new UserMedicine();
        medicine.setMedicineName("Velunor 250 mg Capsules");
        medicine.setMedicineId("105");
        medicine.setType(1);
        medicine.setFrequency(FrequencyHelper.getInstance().getFrequencyCode(everyDay));
        medicine.setNumberOfFrequencyPerDay(1);
        medicine.setDoseQuantity(1);
        // Total pills equal the day count, so one pill a day lasts exactly the course.
        medicine.setTotalPills(days);
        medicine.setStartDate(dosages.get(0).getDosageDate());
        // End date is the last of the 'days' dosages, so days must be at least 1.
        medicine.setEndDate(dosages.get(days - 1).getDosageDate());
        medicine.setIsActive(1);
        new SaveMedicationTask(form, dosages, medicine, new ArrayList<>(), false, app.getString(R.string.not_applicable_refill), null).execute();
        // Settled so the save task has finished before the caller continues.
        AppHost.settle();
    }

    /** Taps the take button of a dose on the current screen's dose list. */
    private void take(int position) {
        // View all and Today use different list ids for their dose rows.
        int list = host.current() instanceof ViewAllDosageActivity ? R.id.rv_view_all_dosage : R.id.med_detail_recyclerView;
        row(list, position).findViewById(R.id.btn_med_take).performClick();
        host.follow();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private int rows(int list) {
        return ((RecyclerView) host.current().findViewById(list)).getAdapter().getItemCount();
    }

    private android.view.View row(int list, int position) {
        // The row must already be laid out for its view holder to exist.
        return ((RecyclerView) host.current().findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private Dosage dueDose() {
        // Returns the first dose reminded at 23:59 today, or null when none is stored.
        for (Dosage dosage : new DosageDao().selectAll()) if (dosage.getReminderTime() == due) return dosage;
        return null;
    }

    private int untaken() {
        int count = 0;
        // Counts untaken doses dated before tomorrow's start, so past days and today count and
        // later days do not.
        for (Dosage dosage : new DosageDao().selectAll()) if (dosage.getTakenTime() == 0 && dosage.getDosageDate() < DateTimeUtils.startOfToday() + DAY) count++;
        return count;
    }

    /** Dose alarms set for the 23:59 reminder. */
    private int alarms() {
        int count = 0;
        // Counts only alarms set for exactly 23:59 today; any other alarm is ignored.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (alarm.triggerAtTime == due) count++;
        return count;
    }
}
