package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DashboardMedicationAdapter;

import java.util.ArrayList;

/**
 * This fragment shows completed dosages.
 */

public class CompletedDosageFragment extends android.support.v4.app.Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<DashBoardDosage> dosages;

    public CompletedDosageFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after rootView is set, because the list is found through it. Until loading finishes
     * the list has a layout manager but no adapter.
     */
    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView)
                this.rootView.findViewById(R.id.complete_medication_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // Fetch completed dosages in the background.
        new LoadDosagesTask().execute();
    }


    /**
     * dosages is filled on the background thread. The adapter is built in onPostExecute, on the
     * main thread, where views may be touched. getActivity() is read at that point, not when the
     * task starts.
     */
    private class LoadDosagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DosageRepository dosageRepository = new DosageRepository();
            dosages = dosageRepository.getEndedMedicineDosages();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Show all completed dosages in recycler view.
            DashboardMedicationAdapter medicationAdapter = new DashboardMedicationAdapter(dosages, getActivity(), 3);
            recyclerView.setAdapter(medicationAdapter);
        }
    }

    /**
     * Inflates the fragment's layout and sets up the list.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_complete_dosage_list,
                container, false);
        setupRecyclerView();
        return rootView;
    }
}
