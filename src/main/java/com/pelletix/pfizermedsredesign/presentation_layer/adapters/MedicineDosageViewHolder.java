/*
 * Shows one medicine in a list of partial doses: type icon, single-line name, dose quantity with
 * units, and a status line for what remains. A tap opens the medication profile as an active
 * medicine when the medication is active and its dosage date falls on today, otherwise as a
 * completed medication carrying the whole dosage, and also logs an analytics event. bindDosage
 * stores the dosage that onClick reads later, so it has to run before a tap.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.MedicationProfileActivity;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;

class MedicineDosageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView iconView;
    private final TextView nameText;
    private final Context context;
    private final TextView remainingText;
    private final TextView pillCountText;
    private DashBoardDosage dosage;

    MedicineDosageViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        iconView = (ImageView) view.findViewById(R.id.img_medtype);
        nameText = (TextView) view.findViewById(R.id.txv_dosage_name);
        pillCountText = (TextView) view.findViewById(R.id.txv_dosage_pillCount);
        remainingText = (TextView) view.findViewById(R.id.txv_rem_dosage);
        view.setOnClickListener(this);
    }

    /**
     * Forced onto one line with an end ellipsis, so a long name is cut rather than wrapping.
     */
    private void setupNameView() {
        nameText.setText(dosage.getmMedicineName());
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setHorizontallyScrolling(false);
        nameText.setSingleLine();
    }

    void bindDosage(DashBoardDosage dosage) {
        this.dosage = dosage;
        setupNameView();
        MedicationType medicationType = MedicationType.getInstance().getById(dosage.getmType());

        iconView.setBackgroundResource(medicationType.getSmallIcon());
        String completeString = String.format(context.getString(R.string.
                white_space), dosage.getDoseQuantity(), MedicationType.getInstance().getById(dosage.getmType()).getUnits());
        pillCountText.setText(completeString);

        // Units equal to the oral suspension units string choose txv_status_ml, showing the
        // per-dose amount with its units; any other type uses txv_status with pills per dose
        // against total pills. The match needs the resource text to equal the units string
        // exactly.
        if (MedicationType.getInstance().getById(dosage.getmType()).getUnits().equals(context.getString(R.string.medication_type_oral_supension_units))) {
            remainingText.setText(String.format(context.getString(R.string.txv_status_ml), dosage.getmPillsPerDose(), MedicationType.getInstance().getById(dosage.getmType()).getUnits()));
        } else {
            remainingText.setText(String.format(context.getString(R.string.txv_status), dosage.getmPillsPerDose(), dosage.getmTotalPills()));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, MedicationProfileActivity.class);
        int type;
        // The dosage date, passed through withTime with zeroed fields, has to equal startOfToday;
        // the flag has to be "1" as well, else the tap opens the completed view.
        if (dosage.getmMedicationActive().equals(String.valueOf(1)) && DateTimeUtils.withTime(dosage.getmDosageDate(), 0, 0, 0, 0) == DateTimeUtils.startOfToday()){
            intent.putExtra("current_medicine_id", dosage.getmUserMedicineId());
            // Unlike the dosage's own date, the value sent here is time 0 passed through withTime.
            intent.putExtra("dosage_date", DateTimeUtils.withTime(0, 0, 0, 0, 0));
            // 2 and 3 are the values MedicationListViewHolder uses for TYPE_GREYED_ACTIVE and
            // TYPE_COMPLETED.
            type = 2;
        }else {
            intent.putExtra("current_complete_medication", dosage);
            type = 3;
        }

        intent.putExtra("type_medication", type);
        if (dosage != null) {
            AnalyticsTracker.getInstance().
                    sendEvent(ScreenName.partialDoseMedicineList,
                            UserAction.tapMedicine,
                            String.format(context.getString(R.string.ga_medicine_name), dosage.getmMedicineName()),
                            "Partial dose medicine list screen");
        }
        // The flag lets the start succeed when the stored context is not an Activity, which
        // Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
