/*
 * Drives the medicine screens end to end under Robolectric through the AppHost inherited from
 * ServedAppTest, which gives every test a new app process against the served data. The first group
 * of tests taps views and follows the activity each tap opens, covering search, adding, editing,
 * reminders, stopping, notifications, alarm re-arming and media download. The second group checks
 * the rules behind those jobs directly: dose scheduling, form validation order, refill mapping and
 * the medicine limit. Helpers at the end compose the taps; addZentrova runs the whole add flow,
 * including the round trip through the reminders screen. Alarm and notification counts depend on
 * the wall clock, so dosesAhead is worked out when each test instance is built.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.Reminder;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.ReminderDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.DosageScheduler;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;
import com.pelletix.pfizermedsredesign.network_layer.MedsDownloadFileManager;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AddMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.EnterMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.EnterMedsOverlayActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ReminderActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.AddNonTrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.TrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.AddTrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Issue 6: find, add, edit, refill, reminders, stop, notifications and media download of a medicine. */
@RunWith(RobolectricTestRunner.class)
public class MedicinesTest extends ServedAppTest {
    /**
     * Used both as search text and as the expected saved name, and searched upper-cased as well,
     * so the catalogue lookup must ignore case. Its catalogue id, "101", is asserted in several
     * tests and names the downloaded thumbnail file.
     */
    private static final String ZENTROVA = "Zentrova 20 mg Tablets";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The second reminder time that addZentrova sets, so it must equal the reminder time of the
     * first day's second dose (dosages.get(1)).
     */
    private final long doseTime = DateTimeUtils.withTime(System.currentTimeMillis(), 23, 59, 0, 0);
    /** Only today's doses still ahead are armed (ReminderScheduler): of Zentrova's 12:00 and 23:59 doses, those not yet past. */
    private final int dosesAhead = (System.currentTimeMillis() < DateTimeUtils.withTime(System.currentTimeMillis(), 12, 0, 0, 0) ? 1 : 0)
            + (System.currentTimeMillis() < doseTime ? 1 : 0);

    /** The framework's clock (DateUtils.isToday) at the real time the app's Calendar code reads. */
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    // ---- the jobs, from the app's screens

    @Test
    public void findsMedicine() {
        // Each user-job test starts from the entry screen reached through the intro and agreement
        // taps.
        Activity enter = enterScreen();
        AutoCompleteTextView input = enter.findViewById(R.id.actv_enter_medication);
        // Typing first and then opening the dropdown checks that the open popup list follows a
        // later, narrower filter, not just the adapter.
        input.setText("ion");
        AppHost.settle();
        input.showDropDown();
        input.setText("zen");
        AppHost.settle();
        // "zen" narrows the suggestions to one row, which is then clicked.
        assertEquals(1, input.getAdapter().getCount());
        // the dropdown's list follows the filtered suggestions (2, then 1)
        assertEquals(1, ReflectionHelpers.<ListPopupWindow>getField(input, "mPopup").getListView().getCount());
        // Building the row view from the adapter and clicking it fires the row's own click
        // listener, the same path a user's tap takes.
        input.getAdapter().getView(0, null, (android.view.ViewGroup) input.getParent()).performClick();
        Activity add = host.follow();
        assertTrue(add instanceof AddMedicationActivity);
        // The catalogue medicine travels to the add screen as the parcelable "master_medicine"
        // extra.
        assertEquals("101", ((MasterMedicine) add.getIntent().getParcelableExtra("master_medicine")).getMedicineId());
        // Finishing the add screen must lead back to the entry screen, not elsewhere.
        add.finish();
        assertTrue(host.follow() instanceof EnterMedicationActivity);

        // An empty search is refused in place: the exact class check fails if any other screen
        // opens, and a toast with the minimum-length message is shown.
        assertTrue(search("").getClass() == EnterMedicationActivity.class);
        assertEquals(app.getString(R.string.enter_medicine_value_less_than_min), ShadowToast.getTextOfLatestToast());
        add = search(ZENTROVA.toUpperCase());
        assertEquals(ZENTROVA, ((MasterMedicine) add.getIntent().getParcelableExtra("master_medicine")).getMedicineName());
        // The flag marks a catalogue match; its default of false means only an explicit true
        // passes.
        assertTrue(add.getIntent().getBooleanExtra("is_pfizer_medicine", false));
        add.finish();
        host.follow();

        // A name not in the catalogue raises a dialog first; its negative button continues with
        // the typed name as the user's own medicine.
        search("Home remedy");
        add = dialogButton(R.id.tv_dialog_negative);
        assertEquals("Home remedy", ((MasterMedicine) add.getIntent().getParcelableExtra("master_medicine")).getMedicineName());
        // The default here is true, so the assertion proves the extra was set to false rather than
        // left out.
        assertFalse(add.getIntent().getBooleanExtra("is_pfizer_medicine", true));
        add.finish();
        host.follow();

        // The help overlay opens from the entry screen and its close button returns there.
        assertTrue(host.tap(R.id.iv_enterBarcode_help) instanceof EnterMedsOverlayActivity);
        assertTrue(host.tap(R.id.imgBtn_closeEnter) instanceof EnterMedicationActivity);
    }

    @Test
    public void addsTrackableMedicineWithReminderAndRefillAlert() {
        // addZentrova ends on the dashboard: with reminders already set, saving needs no
        // confirming dialog.
        Activity drawer = addZentrova();
        assertTrue(drawer instanceof NavigationDrawerActivity);
        UserMedicine saved = new UserMedicineDao().findLatest();
        assertEquals(ZENTROVA, saved.getMedicineName());
        assertEquals("101", saved.getMedicineId());
        // Two doses a day, as picked in addZentrova.
        assertEquals(2, saved.getNumberOfFrequencyPerDay());
        assertEquals(9, saved.getRefillCount());
        ArrayList<Dosage> dosages = new DosageDao().selectAll();
        // 30 tablets at one tablet a dose give 30 doses: 15 days of two doses each.
        assertEquals(30, dosages.size());
        assertEquals(doseTime, dosages.get(1).getReminderTime());
        ArrayList<Reminder> reminders = new ReminderDao().selectAll();
        // One reminder for each time (12:00 and 23:59) plus the refill reminder, which is the
        // third.
        assertEquals(3, reminders.size());
        // 40 % left of 30 doses: the refill reminder falls on the 18th dose's day (index ceil(30 * 60 / 100)), at 10:00
        assertEquals(DateTimeUtils.withTime(dosages.get(18).getDosageDate(), 10, 0, 0, 0), reminders.get(2).getReminderTime());
        List<ScheduledAlarm> alarms = medicineAlarms();
        // The refill alarm is always armed, plus one alarm for each of today's dose times still
        // ahead, so this holds at any hour the test runs.
        assertEquals(1 + dosesAhead, alarms.size());
        assertTrue(alarms.stream().anyMatch(a -> a.triggerAtTime == reminders.get(2).getReminderTime()));
    }

    @Test
    public void addsNonTrackableMedicineSwappingForms() {
        enterScreen();
        search("Calming lotion");
        Activity add = dialogButton(R.id.tv_dialog_negative);
        // A custom medicine opens the trackable form first; choosing topical cream swaps in the
        // non-trackable form, and the swap works in both directions.
        assertTrue(form(add) instanceof AddTrackableMedicationFragment);
        host.pick(R.id.select_medication_type, app.getString(R.string.medication_type_topical_cream));
        assertTrue(form(add) instanceof AddNonTrackableMedicationFragment);
        host.pick(R.id.select_medication_type, app.getString(R.string.medication_type_tablet));
        assertTrue(form(add) instanceof AddTrackableMedicationFragment);
        host.pick(R.id.select_medication_type, app.getString(R.string.medication_type_topical_cream));
        assertTrue(form(add) instanceof AddNonTrackableMedicationFragment);
        // For the non-trackable form the amount list gives a course length in days, not a tablet
        // count.
        host.pick(R.id.medication_dosage_list, app.getString(R.string.ten_days));
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_weekly));
        pickToday();
        host.tap(R.id.add_medications);
        // The negative button of the confirming dialog saves without opening the reminders screen
        // and returns to the dashboard.
        assertTrue(host.dialog(DialogInterface.BUTTON_NEGATIVE) instanceof NavigationDrawerActivity);
        UserMedicine saved = new UserMedicineDao().findLatest();
        assertEquals("Calming lotion", saved.getMedicineName());
        // A custom medicine carries the id "-1" rather than a catalogue id.
        assertEquals("-1", saved.getMedicineId());
        // The ten-day course is stored as the total, so a non-trackable course counts one dose a
        // day.
        assertEquals(10, saved.getTotalPills());
        ArrayList<Dosage> dosages = new DosageDao().selectAll();
        assertEquals(10, dosages.size());
        // Weekly doses are seven days apart; dividing by a day in milliseconds and rounding
        // absorbs a daylight-saving hour.
        assertEquals(7, Math.round((dosages.get(1).getDosageDate() - dosages.get(0).getDosageDate()) / 86400000.0));
    }

    @Test
    public void editsFromProfileAndRefillOfferCountingTodaysDoses() {
        addZentrova();
        ArrayList<Dosage> dosages = new DosageDao().selectAll();
        // Marks the first dose as taken now, so the edit form must count one tablet fewer.
        dosages.get(0).setTakenTime(System.currentTimeMillis());
        DosageDao.updateDosage(dosages.get(0));
        RecyclerView today = host.current().findViewById(R.id.med_detail_recyclerView);
        // Tapping the image on Today's first row opens that medicine's profile, whose edit menu
        // opens the edit form.
        today.getChildAt(0).findViewById(R.id.img_med).performClick();
        Activity profile = host.follow();
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        Activity edit = host.follow();
        assertTrue(form(edit) instanceof TrackableMedicationFragment);
        // When editing, the name and type are locked; only the schedule can change.
        assertFalse(edit.findViewById(R.id.medication_name).isEnabled());
        assertFalse(edit.findViewById(R.id.select_medication_type).isEnabled());
        // 30 tablets less the one dose taken leave 29.
        assertEquals("29", ((TextView) edit.findViewById(R.id.total_medication_count)).getText().toString());
        pickToday();
        assertTrue(host.tap(R.id.add_medications) instanceof NavigationDrawerActivity);
        // Saving an edit updates the medicine in place instead of adding a second one.
        assertEquals(1, new UserMedicineDao().selectAll().size());
        // 2 a day, one taken today: today keeps one dose to take
        assertEquals(1, new DosageDao().selectAll().stream().filter(d -> d.isActive() && d.getTakenTime() == 0
                && DateTimeUtils.withTime(d.getDosageDate(), 0, 0, 0, 0) == DateTimeUtils.withTime(0L, 0, 0, 0, 0)).count());

        // From the dashboard's entry button, searching a medicine already saved offers a dialog
        // whose positive button opens the edit form with the name filled in.
        host.tap(R.id.imgBtn_no_dosage);
        search(ZENTROVA);
        edit = dialogButton(R.id.tv_dialog_positive);
        assertTrue(form(edit) instanceof TrackableMedicationFragment);
        assertEquals(ZENTROVA, ((TextView) edit.findViewById(R.id.medication_name)).getText().toString());
    }

    @Test
    public void remindersScreenAddsChangesAndRemovesTimes() {
        UserMedicine weekly = new UserMedicine();
        weekly.setType(2);
        // The frequency is stored as the code FrequencyHelper maps the display string to, so the
        // screen is fed the same code the forms would save.
        weekly.setFrequency(com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper.getInstance()
                .getFrequencyCode(app.getString(R.string.frequency_weekly)));
        host.start(new Intent(app, ReminderActivity.class).putExtra("userMedicine", weekly).putExtra("medicineName", "X"));
        // A weekly medicine allows only one reminder time, so a second add is refused with the
        // exceeds toast.
        addTime(8, 0);
        host.current().findViewById(R.id.btn_add_time).performClick();
        assertEquals(app.getString(R.string.error_reminders_exeeds), ShadowToast.getTextOfLatestToast());

        UserMedicine daily = new UserMedicine();
        daily.setType(2);
        daily.setNumberOfFrequencyPerDay(3);
        daily.setFrequency(com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper.getInstance()
                .getFrequencyCode(app.getString(R.string.frequency_every_day)));
        // Three doses a day: up to three times can be added.
        Activity screen = host.start(new Intent(app, ReminderActivity.class).putExtra("userMedicine", daily));
        addTime(20, 0);
        addTime(8, 0);
        // Adding the same time twice is refused with its own toast, leaving two times in the list.
        addTime(8, 0);
        assertEquals(app.getString(R.string.error_same_reminders), ShadowToast.getTextOfLatestToast());
        ListView list = screen.findViewById(R.id.list_reminder);
        shadowOf(screen).clickMenuItem(R.id.menu_edit_reminders);
        // Lets queued work run after the menu switches the list into edit mode, before its rows
        // are clicked.
        AppHost.settle();
        // In edit mode a row click opens a time picker for that row; this one is moved to 21:30.
        list.performItemClick(null, 1, 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The row's edit control marks it, and the delete menu removes it, leaving only the
        // changed time.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        shadowOf(screen).clickMenuItem(R.id.menu_delete_reminders);
        host.pick(R.id.select_amount_relative, app.getString(R.string.twenty_per));
        host.tap(R.id.save_reminders);
        Intent result = shadowOf(screen).getResultIntent();
        // The reminders screen answers with result code 101 and returns the refill choice as a
        // string and the times as a parcelable list; addZentrova passes this same pair back to the
        // add screen.
        assertEquals(101, shadowOf(screen).getResultCode());
        assertEquals(app.getString(R.string.twenty_per), result.getStringExtra("refillData"));
        ArrayList<com.pelletix.pfizermedsredesign.data_model.ReminderListItem> times = result.getParcelableArrayListExtra("reminderData");
        assertEquals(1, times.size());
        assertEquals(21, times.get(0).getHours());
        assertEquals(30, times.get(0).getMinutes());
    }

    @Test
    public void stopsMedicine() {
        addZentrova();
        host.tap(R.id.imgBtn_no_dosage);
        search(ZENTROVA);
        Activity edit = dialogButton(R.id.tv_dialog_positive);
        // Before stopping, the alarms are the refill alarm plus today's remaining doses.
        assertEquals(1 + dosesAhead, medicineAlarms().size());
        shadowOf(edit).clickMenuItem(R.id.menu_stop_reminders);
        AppHost.settle();
        // Confirming the stop dialog marks the medicine inactive, cancels its alarms and leaves
        // today with no untaken doses, which the DAO reports as null.
        assertTrue(host.dialog(DialogInterface.BUTTON_POSITIVE) instanceof NavigationDrawerActivity);
        assertFalse(new UserMedicineDao().findLatest().isActive());
        assertEquals(0, medicineAlarms().size());
        assertTrue(DosageDao.getUntakenDosagesForDate(System.currentTimeMillis()) == null);
    }

    @Test
    public void remindersNotifyAndOpenTheApp() throws Exception {
        addZentrova();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending each alarm's pending intent directly stands in for the alarm going off, so the
        // receiver runs as it would at the set time.
        for (ScheduledAlarm alarm : medicineAlarms()) alarm.operation.send();
        AppHost.settle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1 + dosesAhead, posted.size());
        // The refill notification is posted last, because medicineAlarms keeps the order in which
        // alarms were scheduled.
        assertTrue(text(posted.get(posted.size() - 1)).equals(app.getString(R.string.refill_notification_message, ZENTROVA)));
        // With no dose left today, the only notification is the refill one, so the dose message is
        // checked only when a dose alarm fired.
        if (dosesAhead > 0) assertEquals(app.getString(R.string.notification_message, ZENTROVA), text(posted.get(0)));

        // Tapping a notification starts the app's launcher activity in a new task, as it must when
        // fired from outside any activity.
        posted.get(0).contentIntent.send();
        AppHost.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        notifications.cancelAll();
        // With the notifications preference off, the same alarms fire but nothing is posted.
        PreferenceStore.putPreference("show_notifications_pref_key", false);
        for (ScheduledAlarm alarm : medicineAlarms()) alarm.operation.send();
        AppHost.settle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void dailyRefreshAndBootRearmAlarms() throws Exception {
        addZentrova();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Clears every alarm so that only what the boot receiver sets up can be counted
        // afterwards.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        // After boot the first scheduled alarm is the daily refresh, repeating once a day.
        ScheduledAlarm daily = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        daily.operation.send();
        // The refresh re-arms alarms off the main thread, so the test settles up to 100 times
        // until the dose alarms show up.
        for (int i = 0; i < 100 && medicineAlarms().size() < dosesAhead; i++) AppHost.settle();
        // The refresh arms only today's remaining dose alarms; the refill alarm is not counted
        // back.
        assertEquals(dosesAhead, medicineAlarms().size());
        // dose 2038 in week 11 and dose 2039 in week 10 of the same month: two alarms, not one
        assertNotEquals(ReminderScheduler.combineTimeKey(11, 2, 2026, 2038), ReminderScheduler.combineTimeKey(10, 2, 2026, 2039));
    }

    @Test
    public void downloadsMediaAfterSave() throws Exception {
        enterScreen();
        search(ZENTROVA);
        // One tablet a dose, 20 tablets, every other day: a schedule whose count the later edit
        // changes.
        type(R.id.medication_dosage, "1");
        type(R.id.total_medication_count, "20");
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_every_other_day));
        pickToday();
        host.tap(R.id.add_medications);
        // "OK" opens the reminders; back on the form the count is changed before saving
        host.dialog(DialogInterface.BUTTON_POSITIVE).finish();
        host.follow();
        // The second save must use the changed count: ten tablets give ten doses.
        type(R.id.total_medication_count, "10");
        host.tap(R.id.add_medications);
        host.dialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10, new DosageDao().selectAll().size());
        // Saving a catalogue medicine starts the media download service with this intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MedsDownloadFileManager.class.getName(), start.getComponent().getClassName());
        // A one-element array, because the anonymous receiver can only write through an
        // effectively final reference.
        boolean[] refreshed = new boolean[1];
        // Registered before the service starts, so the refresh broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new android.content.IntentFilter("RefreshProfileData"));
        // Robolectric builds the service with the saved intent; onStartCommand is called by hand
        // and must put the service in the foreground.
        MedsDownloadFileManager service = Robolectric.buildService(MedsDownloadFileManager.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Waits at most 250 rounds of 20 ms, about five seconds, idling the main looper each round
        // so the local broadcast gets delivered.
        for (int i = 0; i < 250 && !refreshed[0]; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(refreshed[0]);
        MasterMedicine stored = MasterMedicineDao.findFirstById("101");
        // The stored thumbnail path must point at a file as long as "101_thumbnail" in the app's
        // files directory; only the lengths are compared.
        assertEquals(new File(app.getFilesDir(), "101_thumbnail").length(), new File(stored.getLocalThumbnail()).length());
        assertTrue(new File(stored.getLocalProductImage()).length() > 0);
        assertTrue(new File(stored.getAudioUrlLocal()).length() > 0);
    }

    // ---- the rules the jobs rest on

    @Test
    public void schedulesDosesByFrequencyPauseAndStart() {
        // Starting three days ahead at 09:00 keeps every dose out of today, so the taken-today
        // argument has no effect on these schedules.
        Date start = new Date(DateTimeUtils.withTime(System.currentTimeMillis(), 9, 0, 0, 0) + 3 * 86400000L);
        // every day, 2 a day, 2 tablets a dose, 7 tablets: 2+2 / 2+1 (partial)
        List<Dosage> daily = new DosageScheduler(app.getString(R.string.frequency_every_day), 2, 7, start, 2, 0, 0, 0, "101", 0, -1, -1).getDosages();
        // Seven tablets at two a dose give 2, 2, 2 and a last dose of the one tablet left: four
        // doses, the last marked partial.
        assertEquals(4, daily.size());
        assertEquals(start.getTime(), daily.get(0).getDosageDate());
        // The fourth dose falls on the second day; the one-hour tolerance covers a daylight-saving
        // change.
        assertEquals(start.getTime() + 86400000L, daily.get(3).getDosageDate(), 3600000L);
        assertEquals(1, daily.get(3).getIsPartial());
        assertEquals(1, daily.get(3).getPillPerDose());
        // The argument after the start date is the daily dose count; with 0 every dose gets its
        // own slot, one tablet each, every seven days.
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_weekly), 1, 3, start, 0, 0, 0, 0, "1", 0, -1, -1).getDosages()), "0,7,14");
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_every_other_day), 1, 3, start, 0, 0, 0, 0, "1", 0, -1, -1).getDosages()), "0,2,4");
        // The custom frequency uses the next argument as its step in days: 5 gives 0, 5, 10.
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_cutom), 1, 3, start, 0, 5, 0, 0, "1", 0, -1, -1).getDosages()), "0,5,10");
        // Monthly steps are a fixed 30 days here.
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_monthly), 1, 2, start, 0, 0, 0, 0, "1", 0, -1, -1).getDosages()), "0,30");
        // bi-weekly from a Monday with Thursday as its second day; from a Thursday back to Monday
        Calendar monday = Calendar.getInstance();
        monday.setTime(start);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // With Monday and Thursday as its two days, the schedule repeats the Monday-to-Thursday
        // gap each week: 0, 3, 7, 10.
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_bi_weekly), 1, 4, monday.getTime(), 0, 0, Calendar.MONDAY, Calendar.THURSDAY, "1", 0, -1, -1).getDosages()), "0,3,7,10");
        monday.add(Calendar.DAY_OF_MONTH, 3);
        // Starting on Thursday reverses the gaps: 4 days to Monday, then 3 to Thursday: 0, 4, 7,
        // 11.
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_bi_weekly), 1, 4, monday.getTime(), 0, 0, Calendar.THURSDAY, Calendar.MONDAY, "1", 0, -1, -1).getDosages()), "0,4,7,11");
        // a pause: 2 days on, 3 days off
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_every_day), 1, 4, start, 1, 0, 0, 0, "1", 0, 2, 3).getDosages()), "0,1,5,6");
        // non-trackable courses count days, not tablets
        assertEquals(days(new DosageScheduler(app.getString(R.string.frequency_every_other_day), 3, 0, start, 0, 0, 0, 0, "1", 0, -1, -1).buildDosages()), "0,2,4");
        // a start today with a dose taken shortens the first day
        Date now = new Date();
        assertEquals(3, new DosageScheduler(app.getString(R.string.frequency_every_day), 1, 4, now, 2, 0, 0, 0, "1", 1, -1, -1).getDosages().stream()
                .filter(d -> d.getDosageDate() != now.getTime()).count());
    }

    @Test
    public void formsRefuseInvalidInput() {
        enterScreen();
        search("Home remedy");
        dialogButton(R.id.tv_dialog_negative);
        // Each save is expected to fail on exactly one rule; fixing it brings up the next, so the
        // sequence pins down the order in which the form validates.
        save(R.string.error_select_medication_type);
        host.pick(R.id.select_medication_type, app.getString(R.string.medication_type_tablet));
        save(R.string.error_valid_medication_dosages);
        // A dose of zero tablets counts as no dose.
        type(R.id.medication_dosage, "0");
        save(R.string.error_valid_medication_dosages);
        type(R.id.medication_dosage, "2");
        // A total of 1 is below the 2-tablet dose, so the count is refused.
        type(R.id.total_medication_count, "1");
        save(R.string.error_medication_count);
        type(R.id.total_medication_count, "20");
        save(R.string.error_select_frequency);
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_every_day));
        // Every day needs a times-a-day choice before the start date is checked.
        save(R.string.error_select_every_day_frequency);
        host.pick(R.id.how_many_times_per_day, "2");
        save(R.string.error_select_start_end_date);
        // Bi-weekly needs a second weekday besides the start day.
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_bi_weekly));
        pickToday();
        save(R.string.error_please_select_one_more_day);
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_weekly));
        // Turning the pause on without on and off durations is refused.
        host.current().findViewById(R.id.switch_pause_break).performClick();
        save(R.string.error_on_duration);
        // The name is checked only after the schedule, so a two-letter name is rejected at this
        // point.
        type(R.id.medication_name, "ab");
        save(R.string.enter_medicine_value_less_than_min);

        // The non-trackable form needs a course duration; the name is retyped so it passes again.
        host.pick(R.id.select_medication_type, app.getString(R.string.medication_type_topical_cream));
        type(R.id.medication_name, "Home remedy");
        save(R.string.error_valid_medication_duration);
    }

    @Test
    public void savingMapsRefillAlertToItsDose() {
        // Only the dashboard's activity is needed, as the context for SaveMedicationTask.
        host.launch();
        Activity activity = host.current();
        // trackable: 20 % left of 10 doses -> the 9th dose (day 8); non-trackable: 2 days left of 10, 2 a day -> dose 16 (day 7)
        assertEquals(8, refillDose(activity, 2, 1, 10, R.string.twenty_per));
        assertEquals(7, refillDose(activity, 15, 2, 10, R.string.two_days_left));
        // Not applicable saves no refill reminder, which refillDose reports as -1.
        assertEquals(-1, refillDose(activity, 2, 1, 10, R.string.not_applicable_refill));
        // 3 days, fewer than the 5 days left the alert asks for: the first dose's day
        assertEquals(0, refillDose(activity, 15, 2, 3, R.string.five_days_left));
    }

    @Test
    public void refusesMoreThanFifteenMedicines() {
        host.launch();
        host.tap(R.id.btn_intro);
        host.tap(R.id.btn_i_agree);
        // Fills the store straight through the DAO with 15 active medicines that end tomorrow,
        // reaching the limit without the forms.
        for (int i = 0; i < 15; i++) {
            UserMedicine medicine = new UserMedicine();
            medicine.setMedicineName("Medicine " + i);
            medicine.setMedicineId("-1");
            medicine.setIsActive(1);
            medicine.setEndDate(System.currentTimeMillis() + 86400000L);
            new UserMedicineDao().insert(medicine);
        }
        host.tap(R.id.imgBtn_no_dosage);
        search(ZENTROVA);
        // A 16th medicine is refused with the limit dialog, and the user stays on the entry
        // screen.
        assertEquals(app.getString(R.string.medication_limit_dialog_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(host.current() instanceof EnterMedicationActivity);
        // a pick from the suggestions is refused too
        AutoCompleteTextView input = host.current().findViewById(R.id.actv_enter_medication);
        input.setText("zen");
        AppHost.settle();
        // The suggestion row is checked against the same limit as a typed search.
        input.getAdapter().getView(0, null, (android.view.ViewGroup) input.getParent()).performClick();
        assertTrue(host.follow() instanceof EnterMedicationActivity);
    }

    // ---- helpers

    private Activity enterScreen() {
        host.launch();
        host.tap(R.id.btn_intro);
        host.tap(R.id.btn_i_agree);
        // The dashboard's entry button opens the medicine entry screen.
        return host.tap(R.id.imgBtn_no_dosage);
    }

    /** Adds Zentrova from Today: 1 tablet of 30, twice a day from today, reminders 12:00 and 23:59, refill at 40 % left. */
    private Activity addZentrova() {
        enterScreen();
        Activity add = search(ZENTROVA);
        type(R.id.medication_dosage, "1");
        type(R.id.total_medication_count, "30");
        host.pick(R.id.select_medication_frequency, app.getString(R.string.frequency_every_day));
        host.pick(R.id.how_many_times_per_day, "2");
        pickToday();
        // Opens the reminders screen; its starting intent is kept as the request code's carrier
        // for the result below.
        Activity reminders = host.tap(R.id.parent_set_reminders);
        Intent request = reminders.getIntent();
        addTime(12, 0);
        addTime(23, 59);
        host.pick(R.id.select_amount_relative, app.getString(R.string.fourty_per));
        host.tap(R.id.save_reminders);
        // Hands the reminders screen's result code and intent to the add screen as the answer to
        // that request, so the times and the 40 % refill choice are in place before saving.
        shadowOf(add).receiveResult(request, shadowOf(reminders).getResultCode(), shadowOf(reminders).getResultIntent());
        return host.tap(R.id.add_medications);
    }

    /**
     * Sets the text and fires the search editor action, the path the keyboard's search key takes,
     * then returns the screen that opens.
     */
    private Activity search(String name) {
        TextView input = host.current().findViewById(R.id.actv_enter_medication);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return host.follow();
    }

    /**
     * Clicks a view inside the latest dialog by its id; used for the custom-layout dialogs with
     * their own positive and negative views.
     */
    private Activity dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return host.follow();
    }

    /**
     * Returns whichever form fragment the add or edit screen shows in its container, so tests can
     * check which form is active.
     */
    private Object form(Activity add) {
        return ((AddMedicationActivity) add).getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /**
     * Sets text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) host.current().findViewById(id)).setText(text);
    }

    /**
     * Taps save and expects the given error as the latest toast.
     */
    private void save(int error) {
        host.tap(R.id.add_medications);
        assertEquals(app.getString(error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the start-date picker and accepts it on the date it opens with.
     */
    private void pickToday() {
        host.current().findViewById(R.id.select_day_to_start).performClick();
        host.dialog(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Opens a time picker, sets the time, confirms and moves to whatever screen the confirmation
     * leaves showing.
     */
    private void addTime(int hour, int minute) {
        host.current().findViewById(R.id.btn_add_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
    }

    /** Alarms set for the medicine (the daily refresh left out). */
    private List<ScheduledAlarm> medicineAlarms() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> result = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("userMedicineId")) result.add(alarm);
        return result;
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Lists each dose's whole-day offset from the first dose, comma-separated; rounding absorbs a
     * daylight-saving hour. For weekly doses from day 0 it gives "0,7,14".
     */
    private static String days(List<Dosage> dosages) {
        StringBuilder out = new StringBuilder();
        for (Dosage dosage : dosages)
            out.append(out.length() == 0 ? "" : ",").append(Math.round((dosage.getDosageDate() - dosages.get(0).getDosageDate()) / 86400000.0));
        return out.toString();
    }

    /** Saves a medicine of the type, perDay doses a day for 'total' days, and returns the day its refill reminder falls on. */
    private int refillDose(Activity activity, int type, int perDay, int total, int refill) {
        // Starts tomorrow at 09:00, so every dose lies ahead and the refill day can be counted
        // from the start.
        Date start = new Date(DateTimeUtils.withTime(System.currentTimeMillis(), 9, 0, 0, 0) + 86400000L);
        // One tablet a dose and total * perDay tablets give total days of perDay doses: 10 days at
        // 2 a day give 20 doses.
        ArrayList<Dosage> dosages = new DosageScheduler(app.getString(R.string.frequency_every_day), 1, total * perDay, start,
                perDay, 0, 0, 0, "-1", 0, -1, -1).getDosages();
        UserMedicine medicine = new UserMedicine();
        medicine.setMedicineName("Refill " + type + refill);
        medicine.setMedicineId("-1");
        medicine.setType(type);
        medicine.setNumberOfFrequencyPerDay(perDay);
        medicine.setTotalPills(total);
        // Saves through the same task the add screen uses, passing no reminder times and the
        // refill choice as its display string.
        new SaveMedicationTask(activity, dosages, medicine, new ArrayList<>(), false, app.getString(refill), null).execute();
        AppHost.settle();
        int id = new UserMedicineDao().findLatest().getUserMedicineId();
        ArrayList<Reminder> refills = ReminderDao.getRefillReminders(id);
        if (refills == null || refills.isEmpty()) return -1;
        // Counts whole days from the start day's 10:00, the hour a refill reminder uses, to the
        // first refill reminder; 8 means the ninth day.
        return (int) Math.round((refills.get(0).getReminderTime() - DateTimeUtils.withTime(start.getTime(), 10, 0, 0, 0)) / 86400000.0);
    }
}
