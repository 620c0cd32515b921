/*
 * Shows the user's active medicines in a vertical list, or a placeholder with an add-medication
 * button when there are none. Loading runs on a background AsyncTask: it fetches the active
 * medicines from DosageRepository and overlays each with its next dosage. Back on the main thread
 * it stores the list and attaches a new adapter, with a progress dialog shown for the whole load.
 * A load starts when the view is created and again whenever a local "refreshDB" broadcast names
 * the "dosages" table. The receiver for that broadcast is registered in onAttach and removed in
 * onDetach.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DashboardMedicationAdapter;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

import java.util.ArrayList;

/**
 * Active Dosage List
 */

public class ActiveDosageListFragment extends Fragment implements View.OnClickListener {
    /**
     * Placeholder shown in place of the list when a load returns no dosages.
     */
    private RelativeLayout noMedicationView;
    private RecyclerView recyclerView;
    /**
     * Result of the latest load, replaced as a whole each time a load finishes.
     */
    private ArrayList<DashBoardDosage> dosages;
    /**
     * Set in onCreateView before setupViews runs, because setupViews finds every view through it.
     */
    private View rootView;


    public ActiveDosageListFragment() {
    }

    /**
     * Must run after rootView is inflated, so the views and layout manager exist before the first
     * load's onPostExecute uses them.
     */
    private void setupViews() {
        //Set the no Medication Availability view with Add Medication Button
        noMedicationView = (RelativeLayout) rootView.findViewById(R.id.no_active_medication);
        RelativeLayout relativeAddMed = (RelativeLayout) rootView.findViewById(R.id.rlbtn_add_medication);
        relativeAddMed.setOnClickListener(this);

        //Set Active Medication RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.active_medication_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        new DosageLoadTask().execute();


    }

    //This broadcast receiver listens for database refresh broadcasts
    private BroadcastReceiver refreshReceiver;

    //Unregister Refresh Receiver

    private void unregisterRefreshReceiver() {

        if (refreshReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

        }
    }

    //Register Refresh Receiver
    private void registerRefreshReceiver() {

        // A new receiver is stored on each attach, and unregisterRefreshReceiver removes the one
        // held here.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String tableName = intent.getStringExtra("refreshDBTableName");
                // Broadcasts for other tables are ignored, and the table name is matched without
                // regard to case.
                if (tableName.equalsIgnoreCase("dosages")) {
                    // Each matching broadcast starts its own load task.
                    new DosageLoadTask().execute();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("refreshDB");
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    //On Attach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister call in onDetach, so the receiver is in place for the whole
        // time the fragment is attached, not only while it has a view.
        registerRefreshReceiver();
    }

    //onClick Method
    @Override
    public void onClick(View v) {
        // Only the add-medication button is handled, and other ids do nothing.
        switch (v.getId()) {
            case R.id.rlbtn_add_medication:
                if (getActivity() != null)
                    AppUtils.showScanEntryOptions(getActivity());
                break;


        }

    }

    //onCreateView Method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_active_dosage_list, container, false);
        setupViews();
        return rootView;
    }

    //On Detach Method
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterRefreshReceiver();
    }

    /**
     * To Send the Tracker for Screen Name
     */
    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen reports another view.
        AnalyticsTracker.getInstance().sendScreenView("My Meds Screen");

    }

    /**
     * The progress dialog shown in onPreExecute is dismissed only at the end of onPostExecute.
     */
    private class DosageLoadTask extends AsyncTask<Void, Void, ArrayList<DashBoardDosage>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           DialogHelper.showProgressDialog(getActivity());
        }

        @Override
        protected ArrayList<DashBoardDosage> doInBackground(Void... params) {

            DosageRepository dosageRepository = new DosageRepository();
            // Built in a local list here; onPostExecute hands it to the field on the main thread
            // and builds the adapter.
            ArrayList<DashBoardDosage> dosages = dosageRepository.getActiveMedicines();
            for (int i = 0; i < dosages.size(); i++) {
                // Runs one query per active medicine, keyed by its user-medicine id. For example,
                // three active medicines cost one list query plus three next-dosage queries.
                DashBoardDosage dosage = dosageRepository.getNextDosageForMedicine(dosages.get(i).getmUserMedicineId());
                // A medicine with no next dosage keeps the dosage fields it came with from
                // getActiveMedicines.
                if (dosage != null) {
                    dosages.get(i).setmDosageId(dosage.getmDosageId());
                    dosages.get(i).setmDosageDate(dosage.getmDosageDate());
                    dosages.get(i).setmTakenTime(dosage.getmTakenTime());
                    dosages.get(i).setmReminderTime(dosage.getmReminderTime());
                }
            }

            return dosages;
        }

        @Override
        protected void onPostExecute(ArrayList<DashBoardDosage> result) {
            super.onPostExecute(result);
            dosages = result;
            // An empty result hides the list and shows the add-medication placeholder. An adapter
            // is still set in both cases.
            if (dosages.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noMedicationView.setVisibility(View.VISIBLE);

            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noMedicationView.setVisibility(View.GONE);
            }
            // A new adapter replaces the old one on every load rather than updating it in place.
            DashboardMedicationAdapter dashboardMedicationAdapter = new DashboardMedicationAdapter(dosages, getActivity(), 2);
            recyclerView.setAdapter(dashboardMedicationAdapter);
            DialogHelper.dismissProgressDialog();
        }
    }

}
