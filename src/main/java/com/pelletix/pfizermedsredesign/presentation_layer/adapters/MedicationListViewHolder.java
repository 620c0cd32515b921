/*
 * Holds one row of the medication list and decides both how it looks and where a tap leads. The
 * adapter fixes a row type at construction; bindDosage stores the DashBoardDosage, fills icon,
 * name, dose amount, frequency and next-dose text, then recolours the row and shows or hides the
 * next-dose line from the type, end date, active flag and dosage date. onClick reads the stored
 * dosage, so bindDosage has to run before the row can be tapped. Active rows open the medication
 * profile by id and dosage date; others hand over the whole dosage as a completed medication.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;

class MedicationListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Row types matched against the constructor's type; any other value skips the recolouring
     * switch and keeps the colours from the layout.
     */
    private static final int TYPE_GREYED_ACTIVE = 2;
    private static final int TYPE_COMPLETED = 3;
    private final TextView nextDosageText;
    private final Activity activity;
    /**
     * Fixed for the holder's lifetime; both bindDosage and onClick branch on it.
     */
    private final int type;
    private final ImageView typeIcon;
    private final TextView nameText;
    private final TextView countText;
    private final TextView frequencyText;
    private DashBoardDosage dashboardDosage;

    MedicationListViewHolder(View view, int type, Activity activity) {
        super(view);
        this.activity = activity;
        this.type = type;
        typeIcon = (ImageView) view.findViewById(R.id.img_medication_type);
        nameText = (TextView) view.findViewById(R.id.txv_medication_name);
        countText = (TextView) view.findViewById(R.id.txv_dosage_count);
        frequencyText = (TextView) view.findViewById(R.id.txv_dosage_frequency);
        nextDosageText = (TextView) view.findViewById(R.id.txv_next_dosage_time);
        view.setOnClickListener(this);
    }

    void bindDosage(DashBoardDosage dosage) {
        dashboardDosage = dosage;

        // The type lookup supplies the small icon, whether a dose amount is shown, and the units
        // label.
        MedicationType medicationType = MedicationType.getInstance().getById(dashboardDosage.getmType());

        typeIcon.setBackgroundResource(medicationType.getSmallIcon());

        nameText.setText(dashboardDosage.getmMedicineName());

        // VISIBLE is set again on this branch because a recycled holder may come from a row whose
        // amount was hidden; GONE on the other branch removes the amount's space entirely.
        if (MedicationType.getInstance().getById(dashboardDosage.getmType()).isDosageEnabled()) {
            countText.setVisibility(View.VISIBLE);
            // The white_space string is used as a format pattern taking the dose quantity and the
            // type's units.
            String completeString = String.format(activity.getString(R.string.
                    white_space), dashboardDosage.getDoseQuantity(), MedicationType.getInstance().getById(dashboardDosage.getmType()).getUnits());
            countText.setText(completeString);
        } else {
            countText.setVisibility(View.GONE);
        }

        frequencyText.setText(FrequencyHelper.getInstance().getFrequencyLabel(dashboardDosage.getFrequency()));

        // The dosage date is formatted through DateTimeUtils and inserted into the next_dose_on
        // pattern.
        nextDosageText.setText(String.format(activity.getString(R.string.next_dose_on), DateTimeUtils.formatDate(dashboardDosage.getmDosageDate(), 105)));

        switch (type) {
            case TYPE_GREYED_ACTIVE:
                // Colours are set on every branch because a recycled holder may still carry the
                // grey of an inactive row.
                nameText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                countText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                // Both sides pass through the same withTime call with zeroed fields, so an end
                // date of 0 matches; only then do the active flag and dosage date decide. Example:
                // active "0" gives grey text and a hidden next dose; active "1" with dosage date 0
                // gives blue and hidden; active "1" with a dosage date gives blue and visible.
                if (DateTimeUtils.withTime(dashboardDosage.getmEndDate(), 0, 0, 0, 0) == DateTimeUtils.withTime(0, 0, 0, 0, 0)) {
                    if (dashboardDosage.getmMedicationActive().equals("0")) {
                        nameText.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
                        countText.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
                        nextDosageText.setVisibility(View.INVISIBLE);

                    } else if (dashboardDosage.getmDosageDate() == 0) {
                        nameText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                        countText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                        nextDosageText.setVisibility(View.INVISIBLE);

                    } else {
                        nameText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                        countText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                        nextDosageText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With an end date set, the row is styled as current: blue text and a visible
                    // next-dose line.
                    nameText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                    countText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBlue));
                    nextDosageText.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_COMPLETED:
                // Completed rows are always grey and never show a next dose.
                nameText.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
                countText.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
                nextDosageText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MedicationProfileActivity.class);
        int type;
        // Only a greyed-active row whose flag is "1" and whose dosage date is nonzero opens as an
        // active medicine; every other row, for example type 2 with flag "1" but dosage date 0,
        // takes the completed path with type 3.
        if ((this.type == TYPE_GREYED_ACTIVE) && dashboardDosage.getmMedicationActive().equals(String.valueOf(1))
                && dashboardDosage.getmDosageDate() != 0) {
                if (dashboardDosage != null) {
                    AnalyticsTracker.getInstance()
                            .sendEvent(ScreenName.activeMedicine,
                                    UserAction.tapActiveMedicine,
                                    activity.getString(R.string.ga_medicine_name, dashboardDosage.getmMedicineName()), "My Meds Screen");
                }
                intent.putExtra("current_medicine_id", dashboardDosage.getmUserMedicineId());
                intent.putExtra("dosage_date", dashboardDosage.getmDosageDate());
                type = this.type;

        } else {
            if (dashboardDosage != null) {
                AnalyticsTracker.getInstance()
                        .sendEvent(ScreenName.completeMedicine,
                                UserAction.tapCompleteMedicine,
                                activity.getString(R.string.ga_medicine_name, dashboardDosage.getmMedicineName()), "My Meds Screen");
            }
            // The whole dosage travels as an extra, which needs DashBoardDosage to be Serializable
            // or Parcelable.
            intent.putExtra("current_complete_medication", dashboardDosage);
            type = TYPE_COMPLETED;
        }
        intent.putExtra("type_medication", type);
        // Started for a result with request code 2, so the outcome returns to the hosting
        // activity's onActivityResult.
        activity.startActivityForResult(intent,2);

    }
}
