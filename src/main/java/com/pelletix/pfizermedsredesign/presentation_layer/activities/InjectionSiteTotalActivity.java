/*
 * Shows a list of injection-site totals for one user medicine. onCreate reads the medicine id and
 * name from the launching intent and starts LoadDosagesTask. That task shows a progress dialog,
 * queries the taken dosage groups off the main thread, then dismisses the dialog and fills the
 * RecyclerView through showSiteTotals. The dosages field is written by the background step and
 * read only once that step has completed, in onPostExecute.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.InjectionSiteTotalsAdapter;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

import java.util.ArrayList;

/**
 * This screen shows the injection site totals the user has taken.
 */


public class InjectionSiteTotalActivity extends BaseActivity
{
    /**
     * Stays null when userMedicineId is 0, because the query in loadDosages is skipped;
     * showSiteTotals then builds the adapter with null.
     */
    private ArrayList<Dosage> dosages;
    /**
     * Read from the "user_medicine" extra. The default of 0 means no query is run.
     */
    private int userMedicineId;
    private String medicineName;

    /**
     * Runs after loading ends and builds a new adapter and layout manager each time. Nothing is
     * attached when the layout has no RecyclerView with this id.
     */
    private void showSiteTotals()
    {
        InjectionSiteTotalsAdapter mAdapter = new InjectionSiteTotalsAdapter(InjectionSiteTotalActivity.this, dosages, medicineName);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_injection_site_totals);
        RecyclerView.LayoutManager rvLayoutManager =
                new LinearLayoutManager(this);

        if (rv != null)
        {
            rv.setLayoutManager(rvLayoutManager);
            rv.setAdapter(mAdapter);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_injection_site_total;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.injection_site_total_title);

        Intent intent = getIntent();
        userMedicineId = intent.getIntExtra("user_medicine", 0);
        // May be null when the launching intent has no "medicineName" extra. It is passed to the
        // adapter unchanged.
        medicineName = intent.getStringExtra("medicineName");

        new LoadDosagesTask().execute();
    }

    /**
     * Every item is reported as handled, but only the toolbar home button closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        trackScreen("Injection Site Totals Screen");
    }

    private class LoadDosagesTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            return loadDosages(voids);
        }

        @Override
        protected void onPostExecute(Void voids)
        {
            onDosagesLoaded(voids);

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Opened on the main thread before the query starts and closed in onDosagesLoaded.
            DialogHelper.showProgressDialog(InjectionSiteTotalActivity.this);
        }

        /**
         * Runs on the background thread. Any id other than 0, including a negative one, is passed
         * to the query.
         */
        protected Void loadDosages(Void... voids)
        {
            if (userMedicineId != 0)
            {
                dosages = DosageDao.getTakenDosageGroups(userMedicineId);
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns. The dialog opened in onPreExecute
         * is closed before the list is built from the loaded dosages.
         */
        protected void onDosagesLoaded(Void voids)
        {
            super.onPostExecute(voids);
            DialogHelper.dismissProgressDialog();
            showSiteTotals();
        }
    }
}
