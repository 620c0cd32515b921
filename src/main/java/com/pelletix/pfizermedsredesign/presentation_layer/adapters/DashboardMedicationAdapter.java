/*
 * Supplies dashboard and medication-list rows to a RecyclerView from one shared list of
 * DashBoardDosage objects. Every row in a given adapter has the same view type, fixed at
 * construction. onCreateViewHolder and onBindViewHolder both switch on that type to pick the
 * layout, the holder class and its bind method. The callback constructor fixes type 0, which
 * yields DashboardDosageViewHolder rows; the other constructor takes the type from its caller.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.ui.ResultCallback;

import java.util.ArrayList;

public class DashboardMedicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference, so changes the caller makes to this list show up only after it notifies
     * the adapter.
     */
    private final ArrayList<DashBoardDosage> dashboardDosages;
    private final Activity activity;
    private final int viewType;
    /**
     * Listener and screen name are set only by the first constructor, whose type 0 rows are the
     * ones that receive them.
     */
    private ResultCallback listener;
    private String screenName;

    public DashboardMedicationAdapter(ResultCallback listener, ArrayList<DashBoardDosage> dashboardDosages, Activity activity, String screenName) {
        this.dashboardDosages = dashboardDosages;
        this.activity = activity;
        this.listener = listener;
        // Type 0 selects the dashboard dosage row layout and holder.
        viewType = 0;
        this.screenName = screenName;
    }

    // viewType 1 -> refill dosage item, viewType 2 and 3 -> medication list item
    public DashboardMedicationAdapter(ArrayList<DashBoardDosage> dashboardDosages, Activity activity, int viewType) {
        this.dashboardDosages = dashboardDosages;
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return dashboardDosages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position because all rows in one adapter share the type given at construction.
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_dashboard_med_detail, parent, false);
                holder = new DashboardDosageViewHolder(view, listener, activity, screenName);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_refill_dosage, parent, false);
                holder = new MedicineDosageViewHolder(view, activity);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_medication_list, parent, false);
                // Types 2 and 3 share this layout and holder class; the type itself is passed on
                // to MedicationListViewHolder.
                holder = new MedicationListViewHolder(view, viewType, activity);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_medication_list, parent, false);
                holder = new MedicationListViewHolder(view, viewType, activity);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, which is the type it was created for, so each cast
        // matches the holder class built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                ((DashboardDosageViewHolder) holder).bind(dashboardDosages.get(position));
                break;
            case 1:
                ((MedicineDosageViewHolder) holder).bindDosage(dashboardDosages.get(position));
                break;
            case 2:
            case 3:
                ((MedicationListViewHolder) holder).bindDosage(dashboardDosages.get(position));
                break;
        }
    }
}
