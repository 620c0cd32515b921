/*
 * Shows the dosages of one day in a three-column grid and toggles a dosage between taken and not
 * taken when its button reports back through onResult. A due injectable goes through
 * LogInjectionSiteActivity first when the bodyMapping preference is on, and the toggle then uses
 * the dosage that screen returns; each successful update rebuilds the list.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.alarmUtils.AlarmScheduler;
import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DashboardMedicationAdapter;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.ui.ResultCallback;

/**
 * Lists every dosage of the day passed as "current_date"; the take button toggles a dosage as the
 * dashboard does, through the injection-site screen for a due injectable when body mapping is on.
 */
public class ViewAllDosageActivity extends BaseActivity implements ResultCallback {
    private static final String SCREEN_NAME = "All Medications Screen";
    /**
     * Day from the launching intent; 0 when the extra is missing.
     */
    private long currentDate;
    private RecyclerView recyclerView;

    /**
     * A new adapter is built on every call, so the grid shows the stored state after each change.
     */
    private void loadDosages() {
        recyclerView.setAdapter(new DashboardMedicationAdapter(this,
                new DosageRepository().getDosagesForDay(currentDate), this, SCREEN_NAME));
    }

    /**
     * Taken time 0 means not taken. The alarm is cancelled or set again only while still ahead;
     * the "dosages" refresh broadcast of the update reloads the dashboard.
     */
    private void toggleDosage(Dosage dosage, String medicineName) {
        // A null or inactive dosage is ignored: nothing is tracked, stored or rescheduled.
        if (dosage == null || !dosage.isActive()) {
            return;
        }
        // Week, month, year and dosage id give one key, so cancelling and rescheduling address the
        // same alarm.
        int alarmId = ReminderScheduler.combineTimeKey(dosage.getWeekNumber(), dosage.getMonthNumber(), dosage.getYearNumber(), dosage.getDosageId());
        // E.g. an untaken dosage with a reminder at 18:00 tapped at 09:00 is marked taken now and
        // its alarm cancelled; tapping again resets it to 0 and schedules the 18:00 alarm again.
        boolean take = dosage.getTakenTime() == 0;
        trackEvent(ScreenName.viewAll, take ? UserAction.tapTake : UserAction.tapUntake,
                String.format(getString(R.string.ga_medicine_name), medicineName), SCREEN_NAME);
        dosage.setTakenTime(take ? System.currentTimeMillis() : 0);
        if (DosageDao.updateDosage(dosage)) {
            // A reminder whose time has passed is left alone either way.
            if (dosage.getReminderTime() >= System.currentTimeMillis()) {
                if (take) {
                    ReminderScheduler.getInstance().cancelMedicineAlarm(alarmId);
                } else {
                    new AlarmScheduler(this).scheduleNotification(dosage.getReminderTime(),
                            getString(R.string.notification_message), alarmId, false, dosage.getUserMedicineId());
                }
            }
            loadDosages();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_all_dosage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.view_all_dosage_title));
        currentDate = getIntent().getLongExtra("current_date", 0);
        recyclerView = (RecyclerView) findViewById(R.id.rv_view_all_dosage);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        loadDosages();
    }

    @Override
    public void onResult(int dosageId, String medicineName) {
        Dosage dosage = DosageDao.getDosageById(dosageId);
        // The preference must hold a Boolean for the cast; with the false default, body mapping is
        // off until set.
        if (AppUtils.isInjectionDue(dosage) && (boolean) PreferenceStore.getPreference("bodyMapping", false)) {
            Intent intent = new Intent(this, LogInjectionSiteActivity.class);
            intent.putExtra("dosage_id_key", dosageId);
            // Request code 1 is what onActivityResult checks to recognise this reply.
            startActivityForResult(intent, 1);
        } else {
            toggleDosage(dosage, medicineName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only a RESULT_OK reply is acted on, so cancelling the site screen leaves the dosage
            // unchanged; dosage and name come from the result intent.
            toggleDosage(data.getParcelableExtra("log_injection_result"), data.getStringExtra("medicineName"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen(SCREEN_NAME);
    }
}
