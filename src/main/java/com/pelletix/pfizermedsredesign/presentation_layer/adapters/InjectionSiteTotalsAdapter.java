/*
 * Shows one row per injection site with the count of doses given there, and opens the details
 * screen for that site when a row is tapped. Binding copies the site's body part id and user
 * medicine id into the holder, and the holder's click handler reads them back to build the Intent,
 * so a tap targets whatever the row was last bound to. When a medicine name was supplied, the tap
 * is also sent to analytics before the activity starts.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InjectionSiteDetailsActivity;
import com.pelletix.pfizermedsredesign.ui.BodyMapLabels;

import java.util.ArrayList;

public class InjectionSiteTotalsAdapter extends RecyclerView.Adapter {

    private final ArrayList<Dosage> dosages;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the widget shows no rows.
        return dosages == null ? 0 : dosages.size();
    }

    private final Context context;

    public InjectionSiteTotalsAdapter(Context context, ArrayList<Dosage> dosages, String medicineName) {
        this.dosages = dosages;
        this.medicineName=medicineName;
        this.context = context;
    }

    public TotalsViewHolder createTotalsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_injection_site_totals_item, parent, false);
        return new TotalsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TotalsViewHolder instances.
        this.bindTotalsViewHolder((TotalsViewHolder) holder, position);
    }

    public void bindTotalsViewHolder(TotalsViewHolder holder, int position) {

        Dosage dosage = dosages.get(position);
        // The total goes through String.valueOf, since setText given a plain int would look it up
        // as a string resource id.
        holder.countText.setText(String.valueOf(dosage.getInjectionSiteTotal()));

        String partName = BodyMapLabels.getInstance().getLabel(dosage.getBodyPartId());

        holder.nameText.setText(partName);
        // Kept on the holder because onClick gets no position; a recycled holder has both ids
        // overwritten on every bind.
        holder.bodyPartId = dosage.getBodyPartId();
        holder.userMedicineId = dosage.getUserMedicineId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTotalsViewHolder(parent, viewType);
    }

    /**
     * Used only for the analytics label; null turns off the tap event but not the navigation.
     */
    private final  String medicineName;
    class TotalsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView countText;
        final TextView nameText;
        String bodyPartId;
        int userMedicineId;

        TotalsViewHolder(View view) {
            super(view);
            this.countText = (TextView) view.findViewById(R.id.tv_injection_site_totals_count);
            this.nameText = (TextView) view.findViewById(R.id.tv_injection_site_totals_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, InjectionSiteDetailsActivity.class);
            // The site reaches the details screen only through these two extras, so the key
            // strings have to match the ones that activity reads.
            intent.putExtra("user_medicine", userMedicineId);
            intent.putExtra("key_body_part_id", bodyPartId);
            if (medicineName!=null){
                AnalyticsTracker.getInstance().sendEvent(ScreenName.injectionSiteTotal,
                        UserAction.tapInjectionDiary,
                        context.getString(R.string.ga_medicine_name,medicineName),"Injection Site Totals Screen");
            }
            context.startActivity(intent);
        }
    }
}
