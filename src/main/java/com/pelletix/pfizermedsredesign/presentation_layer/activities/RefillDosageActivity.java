/*
 * Lists the doses of one day that are marked partial. onCreate sets the toolbar title, then reads
 * the day from the intent, loads all of that day's dosages from the repository, keeps the partial
 * ones and shows them through the dashboard medication adapter. onResume reports the screen to
 * analytics each time it comes to the front, and the home button finishes the activity.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DashboardMedicationAdapter;

import java.util.ArrayList;

public class RefillDosageActivity extends BaseActivity {
    /**
     * Filled once from onCreate; calling showPartialDosages again would append the same doses a
     * second time, since the list is never cleared.
     */
    private final ArrayList<DashBoardDosage> partialDosages = new ArrayList<>();

    //region Private Methods
    // Lists the partially taken dosages of the date passed in the intent.
    private void showPartialDosages() {
        Intent data = getIntent();
        // Falls back to 0 when the intent carries no "current_date" extra.
        long date = data.getLongExtra("current_date", 0);
        ArrayList<DashBoardDosage> dayDosages = new DosageRepository().getDosagesForDay(date);
        for (DashBoardDosage dose : dayDosages) {
            // Only doses whose partial flag equals 1 are kept; for example, three doses flagged 0,
            // 1, 1 leave two rows.
            if (dose.getmIsPartial() == 1) {
                partialDosages.add(dose);
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.refill_detail_recyclerView);
        // Without a layout manager the RecyclerView lays out no rows, so it is set before the
        // adapter.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(RefillDosageActivity.this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(manager);
        }
        final DashboardMedicationAdapter adapter = new DashboardMedicationAdapter(partialDosages, RefillDosageActivity.this, 1);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refill_dosage;
    }

    //endregion

    //region Overridden  library method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.refill_medicine_title));
        showPartialDosages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class result is ignored; only the home button is reported as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placed in onResume so the screen is tracked again on each return to this activity, not
        // only at creation.
        trackScreen("Partial dose medicine list screen");


    }
    //endregion
}
