/*
 * Tests the History tabs and the CSV export in two ways: two tests run the app from launch against
 * the served data, save a medicine twice a day, take one dose on Today and record a good mood
 * through the screens; two others store doses and a mood through the DAOs and call HistoryBuilder
 * and HistoryCsvExporter directly. takenOn stores a daily medicine from a fixed terms date and
 * marks chosen days as taken, and shown flattens the built history into one comparable string. The
 * server flag makes the after hook stop the server only in tests that started it.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.HistoryData;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.Mood;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.MoodDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.DosageScheduler;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.HistoryFragment;
import com.pelletix.pfizermedsredesign.ui.HistoryBuilder;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.utils.csv.HistoryCsvExporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** History (day, week, month) and its CSV export, on doses taken and moods recorded through the app. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private boolean server;

    @Before
    public void freshDatabase() {
        // Each test gets the database of its own Application, since the app's statics outlive the
        // previous one.
        AppHost.newProcess();
    }

    @After
    public void stop() throws InterruptedException {
        if (server) AppHost.stopServer();
    }

    /** Launches the app to Today (terms agreed today). */
    private AppHost launch() throws Exception {
        AppHost.startServer();
        server = true;
        AppHost host = new AppHost();
        host.launch();
        host.tap(R.id.btn_intro);
        host.tap(R.id.btn_i_agree);
        return host;
    }

    /** Saves a medicine as the add form does (twice a day from today), takes one dose on Today, records a mood. */
    private static void takeOnToday(AppHost host) {
        String everyDay = host.current().getString(R.string.frequency_every_day);
        // Two doses a day from today, matching the two per day set on the medicine below.
        ArrayList<Dosage> dosages = new DosageScheduler(everyDay, 1, 20, new Date(), 2, 0, 0, 0, "-1", 0, -1, -1).getDosages();
        UserMedicine medicine = medicine("Aspirin", dosages);
        medicine.setFrequency(FrequencyHelper.getInstance().getFrequencyCode(everyDay));
        medicine.setNumberOfFrequencyPerDay(2);
        // The save task runs directly; follow lets it finish and shows its result before the
        // drawer is used.
        new SaveMedicationTask(host.current(), dosages, medicine, new ArrayList<>(), false, null, new MasterMedicine()).execute();
        host.follow();
        host.drawer(R.string.navigation_menu_today);
        host.tap(R.id.btn_med_take);
        host.tap(R.id.emotion_good);
    }

    /**
     * Totals and start and end dates come from the dosage list, so the list must not be empty.
     */
    private static UserMedicine medicine(String name, List<Dosage> dosages) {
        UserMedicine medicine = new UserMedicine();
        medicine.setMedicineName(name);
        medicine.setType(2);
        medicine.setDoseQuantity(1);
        medicine.setTotalPills(dosages.size());
        medicine.setStartDate(dosages.get(0).getDosageDate());
        medicine.setEndDate(dosages.get(dosages.size() - 1).getDosageDate());
        medicine.setIsActive(1);
        medicine.setMedicineId("-1");
        return medicine;
    }

    /** The list of a History tab (0 day, 1 week, 2 month). */
    private static RecyclerView tab(AppHost host, int tab) {
        // Finds the section fragment among History's child fragments by the section number in its
        // arguments.
        for (Fragment fragment : ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("history_fragment").getChildFragmentManager().getFragments())
            if (fragment instanceof HistoryFragment.HistorySectionFragment && fragment.getArguments().getInt("section_number") == tab)
                return fragment.getView().findViewById(R.id.recycler_view_history_list);
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void historyShowsTakenDosesAndMoodByDayWeekAndMonth() throws Exception {
        AppHost host = launch();
        host.drawer(R.string.navigation_menu_history);
        host.tap(R.id.btn_history_view_medication);
        // Before any dose is taken, the button shows the medication list fragment.
        assertTrue(((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("medication_list_fragment").isVisible());

        takeOnToday(host);
        host.drawer(R.string.navigation_menu_history);
        ViewPager pager = host.current().findViewById(R.id.vp_history_container);
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            // settle lets the newly selected page build its list before it is read.
            host.settle();
            RecyclerView list = tab(host, tab);
            SeekBar gauge = list.getChildAt(0).findViewById(R.id.seek_bar_history);
            // Row 0 is the gauge: one dose taken of the two scheduled today; row 1 is today's
            // entry.
            assertEquals("1 of 2", gauge.getProgress() + " of " + gauge.getMax());
            View today = list.getChildAt(1);
            // The mood shows only on the day tab.
            assertEquals(tab == 0, today.findViewById(R.id.tv_history_mood).isShown());
            assertEquals("Aspirin", ((TextView) today.findViewById(R.id.tv_history_medicine_name)).getText().toString());
            assertEquals("1 tablets", ((TextView) today.findViewById(R.id.tv_history_count)).getText().toString());
        }
    }

    private static void pickToday(AppHost host, int row) {
        host.tap(row);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void exportWritesTheHistoryAsCsvAndSharesIt() throws Exception {
        AppHost host = launch();
        takeOnToday(host);
        host.drawer(R.string.navigation_menu_history);
        Menu menu = ((Toolbar) host.current().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_history_export).isVisible());
        // The toolbar's export action opens the export screen, which follow returns.
        menu.performIdentifierAction(R.id.menu_history_export, 0);
        Activity export = host.follow();
        pickToday(host, R.id.ll_export_history_from);
        pickToday(host, R.id.ll_export_history_to);
        menu = ((Toolbar) export.findViewById(R.id.toolbar)).getMenu();

        // Refused for good: the next export shows the screen's message; then granted in the settings.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        menu.performIdentifierAction(R.id.menu_export, 0);
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(export).getLastRequestedPermission().requestedPermissions));
        // A denial result, then a second export, shows the screen's denied message; tags are
        // stripped from the string because the dialog shows its rendered text.
        export.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        menu.performIdentifierAction(R.id.menu_export, 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(export.getString(R.string.permission_storage_denied).replaceAll("<[^>]+>", ""), message.getText().toString());

        // Once granted, export writes the file and shares it through a chooser with a SEND intent
        // whose stream is the file's content URI.
        shadowOf(export.getApplication()).grantPermissions(storage);
        host.settle();
        menu.performIdentifierAction(R.id.menu_export, 0);
        host.settle();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.pelletix.au.PfizerMeds.provider/history_export/PfizerMeds/PfizerMedsCSVReport.csv",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        String today = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date());
        // One row for the one dose taken: date, name, count, unit, each quoted.
        assertEquals(Arrays.asList("\"" + today + "\",\"Aspirin\",\"1\",\"tablets\""),
                Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "PfizerMeds/PfizerMedsCSVReport.csv").toPath()));
    }

    /** A medicine taken every day from Wednesday 29 January 2025 (the terms date) to 31 March; taken on the given days. */
    private static List<Dosage> takenOn(int... days) {
        Calendar terms = new GregorianCalendar(2025, Calendar.JANUARY, 29);
        // History counts back to the stored terms date, so it is set to the schedule's first day.
        PreferenceStore.putPreference("terms_agreed_date", terms.getTimeInMillis());
        String everyDay = RuntimeEnvironment.getApplication().getString(R.string.frequency_every_day);
        // 62 daily doses, one per day, so a dosage's index is its day counted from the terms date.
        ArrayList<Dosage> dosages = new DosageScheduler(everyDay, 1, 62, terms.getTime(), 1, 0, 0, 0, "-1", 0, -1, -1).getDosages();
        // The name holds a comma and quotes so the CSV rows show their quoting.
        new UserMedicineDao().insert(medicine("Aspirin, \"low dose\"", dosages));
        int id = new UserMedicineDao().findLatest().getUserMedicineId();
        for (Dosage dosage : dosages) {
            dosage.setUserMedicineId(id);
            new DosageDao().insert(dosage);
        }
        // Read back from the database, so each updated dosage is a stored row.
        List<Dosage> stored = new DosageDao().selectAll();
        for (int day : days) {
            // Taken an hour (3600000 ms) after its scheduled time.
            stored.get(day).setTakenTime(stored.get(day).getDosageDate() + 3600000);
            DosageDao.updateDosage(stored.get(day));
        }
        return stored;
    }

    /** The entries with doses or a mood: title, count taken, mood. */
    private static String shown(List<HistoryData> history) {
        // Entries with neither doses nor a mood are left out, so only days that had something
        // show.
        return history.stream().filter(data -> data.getMedicines() != null || data.getMoodType() != null)
                .map(data -> data.getTitleDate() + (data.getMedicines() == null ? "" : " " + data.getMedicines().get(0).getTotalTakenCount())
                        + (data.getMoodType() == null ? "" : " " + data.getMoodType()))
                .collect(Collectors.joining(" | "));
    }

    @Test
    public void historyGroupsTakenDosesByDayWeekAndMonthBackToTheTermsDate() {
        // Indices 0, 4, 5 and 61 are taken: the terms date, the following Sunday and Monday, and
        // the last day, as the expected titles show.
        List<Dosage> dosages = takenOn(0, 4, 5, 61);
        Mood mood = new Mood();
        mood.setMoodDate(dosages.get(5).getDosageDate());
        mood.setMoodType("GOOD");
        new MoodDao().insert(mood);
        long march31 = dosages.get(61).getDosageDate() + 12 * 3600000;

        List<HistoryData> days = HistoryBuilder.getDailyHistory(march31);
        // One entry per day from the last scheduled day back to the terms date, newest first.
        assertEquals(62, days.size());
        assertEquals("Monday, 31 Mar 2025 1 | Monday, 3 Feb 2025 1 GOOD | Sunday, 2 Feb 2025 1 | Wednesday, 29 Jan 2025 1", shown(days));
        List<HistoryData> weeks = HistoryBuilder.getWeeklyHistory(march31);
        // The first week runs from the terms date to the Sunday, so it holds indices 0 and 4 and
        // counts 2; later weeks start on Mondays, giving ten in all.
        assertEquals(10, weeks.size());
        assertEquals("Week of 31 Mar 2025 1 | Week of 3 Feb 2025 1 | Week of 29 Jan 2025 2", shown(weeks));
        // January holds index 0, February indices 4 and 5, March index 61.
        assertEquals("March 2025 1 | February 2025 2 | January 2025 1", shown(HistoryBuilder.getMonthlyHistory(march31)));

        // Month titles on the 29th to the 31st: a zone up to 24 days off puts today on such a day (any day but
        // about 26 February to 3 March of a common year), then February must not roll into March.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each offset moves local time by d whole days; the loop stops at the first zone where
            // today is the 29th or later, or keeps the last one tried.
            for (int d = -24; d <= 24 && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 29; d++)
                TimeZone.setDefault(new SimpleTimeZone(d * 86400000, "late"));
            // Moving the terms date back makes the range span three months, ending on the first
            // day of the last.
            PreferenceStore.putPreference("terms_agreed_date", new GregorianCalendar(2025, Calendar.JANUARY, 1).getTimeInMillis());
            List<HistoryData> months = HistoryBuilder.getMonthlyHistory(new GregorianCalendar(2025, Calendar.MARCH, 1).getTimeInMillis());
            assertEquals("March 2025 | February 2025 | January 2025", months.stream().map(HistoryData::getTitleDate).collect(Collectors.joining(" | ")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void csvRowsAreTheTakenDosesOfTheRangeNewestFirst() throws Exception {
        List<Dosage> dosages = takenOn(0, 4, 5, 61);
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "PfizerMeds");
        // The range runs from index 4 to index 61, so index 0 is left out and rows come newest
        // first: 61, 5, 4; quotes inside a field are doubled.
        assertTrue(new HistoryCsvExporter().export(HistoryBuilder.getMedicinesInRange(dosages.get(4).getDosageDate(), dosages.get(61).getDosageDate()), folder.toString()));
        assertEquals(Arrays.asList("\"31 Mar 2025\",\"Aspirin, \"\"low dose\"\"\",\"1\",\"tablets\"",
                "\"3 Feb 2025\",\"Aspirin, \"\"low dose\"\"\",\"1\",\"tablets\"",
                "\"2 Feb 2025\",\"Aspirin, \"\"low dose\"\"\",\"1\",\"tablets\""),
                Files.readAllLines(new File(folder, "PfizerMedsCSVReport.csv").toPath()));
    }
}
