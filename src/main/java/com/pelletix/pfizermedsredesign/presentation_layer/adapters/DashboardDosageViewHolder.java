/*
 * Renders one dashboard dosage row and turns taps on it into navigation, analytics and take-dose
 * callbacks. The adapter calls bind, which stores the dosage in a field and paints the name, the
 * type icon and the take status. Both click handlers read that same stored dosage, so bind must
 * have run before any tap. Tapping the image opens the medication profile and logs an analytics
 * event. Tapping the take button reports the dosage id and name to the ResultCallback, after a
 * confirmation dialog for partial, untaken, active dosages.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.MedicationProfileActivity;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.ResultCallback;

class DashboardDosageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView medName;
    private final TextView takeText;
    private final TextView reminderText;
    private final ImageView medImage;
    private final RelativeLayout takeButton;
    private final ResultCallback listener;
    private final Activity activity;
    /**
     * Screen label passed in by the adapter; it is sent as the analytics label and also picks the
     * analytics screen, and an empty value turns tracking off.
     */
    private final String screenName;
    /**
     * Set by bind and replaced on each rebind as the holder is recycled; null until the first
     * bind.
     */
    private DashBoardDosage dosage;

    DashboardDosageViewHolder(View view, ResultCallback listener, Activity activity, String screenName) {
        super(view);
        this.listener = listener;
        this.activity = activity;
        this.screenName = screenName;
        medImage = (ImageView) view.findViewById(R.id.img_med);
        medName = (TextView) view.findViewById(R.id.txv_med_name);
        reminderText = (TextView) view.findViewById(R.id.txv_med_reminder_time);
        takeText = (TextView) view.findViewById(R.id.txv_take);
        takeButton = (RelativeLayout) view.findViewById(R.id.btn_med_take);
        // Only the image and the take button react to taps; the rest of the row has no listener.
        medImage.setOnClickListener(this);
        takeButton.setOnClickListener(this);
    }

    private void trackMedicineTapEvent() {
        // Skips the event when nothing is bound yet or no screen name was given.
        if (dosage != null && !TextUtils.isEmpty(screenName)) {
            ScreenName screen = ScreenName.medicine;
            // The match ignores case, so any spelling of the all-medications label maps to
            // viewAll; every other name stays on the medicine screen.
            if (screenName.equalsIgnoreCase("All Medications Screen")) {
                screen = ScreenName.viewAll;
            }
            AnalyticsTracker.getInstance().sendEvent(screen,
                    UserAction.tapMedicineItem, String.format(activity.getString(R.string.ga_medicine_name)
                            , dosage.getmMedicineName()), screenName);
        }
    }

    private void updateTakeStatus(long takenTime) {

        // Zero means not taken: the button gets the inactive background with its label visible,
        // and the row shows the reminder time, or the no-reminder text when the reminder time is
        // also zero.
        if (takenTime == 0L) {
            takeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.small_btn_inactive));
            takeText.setVisibility(View.VISIBLE);
            reminderText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextGray));
            reminderText.setText((dosage.getmReminderTime() != 0L) ? DateTimeUtils.formatDate(dosage.getmReminderTime(), 104) : activity.getString(R.string.no_reminder));
        } else {
            takeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.small_btn_active));
            takeText.setVisibility(View.GONE);
            // Both times pass through withTime with zero time fields before comparing. A dose
            // taken on its own dosage day shows the taken time in gray; one taken on any other day
            // shows the time_eleven_fiftynine string in red.
            long takenDate = DateTimeUtils.withTime(takenTime, 0, 0, 0, 0);
            long dosageDate = DateTimeUtils.withTime(dosage.getmDosageDate(), 0, 0, 0, 0);
            if (takenDate == dosageDate) {
                reminderText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextGray));
                reminderText.setText(DateTimeUtils.formatDate(takenTime, 104));
            } else {
                reminderText.setTextColor(ContextCompat.getColor(activity, R.color.red));
                reminderText.setText(activity.getString(R.string.time_eleven_fiftynine));
            }
        }
    }

    void bind(DashBoardDosage dosage) {
        this.dosage = dosage;
        medName.setText(this.dosage.getmMedicineName());
        // The type id picks the medium icon from the MedicationType lookup.
        MedicationType medicationType = MedicationType.getInstance().getById(dosage.getmType());
        medImage.setBackgroundResource(medicationType.getMediumIcon());
        updateTakeStatus(dosage.getmTakenTime());
    }

    @Override
    public void onClick(View v) {
        // Returns early when the holder no longer maps to an adapter position, for example after
        // its item was removed, so a stale dosage is not acted on.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_med:

                Intent i = new Intent(activity, MedicationProfileActivity.class);
                int type;

                // Type 2 with only the user medicine id is chosen when the active flag is the
                // string "1" and the dosage date, normalized by withTime, equals startOfToday. Any
                // other dosage goes as type 3 with the whole dosage object attached.
                if (dosage.getmMedicationActive().equals(String.valueOf(1)) && DateTimeUtils.withTime(dosage.getmDosageDate(), 0, 0, 0, 0) == DateTimeUtils.startOfToday()) {
                    i.putExtra("current_medicine_id", dosage.getmUserMedicineId());
                    i.putExtra("dosage_date", DateTimeUtils.withTime(0L, 0, 0, 0, 0));
                    type = 2;
                } else {
                    i.putExtra("current_complete_medication", dosage);
                    type = 3;
                }

                i.putExtra("type_medication", type);
                trackMedicineTapEvent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                break;
            case R.id.btn_med_take:
                // The confirmation dialog appears only for a partial dosage (flag 1) not yet taken
                // on an active medication. Cancel just dismisses it; OK reports the same id and
                // name as the direct path.
                if (dosage.getmIsPartial() == 1 && dosage.getmTakenTime() == 0 && TextUtils.equals(dosage.getmMedicationActive(), "1")) {
                    DialogHelper.showTwoButtonDialog(activity, activity.getString(R.string.app_display_name), activity.getString(R.string.refill_medication_dialog_message), activity.getString(R.string.dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onResult(dosage.getmDosageId(), dosage.getmMedicineName());
                        }
                    });
                } else {
                    listener.onResult(dosage.getmDosageId(), dosage.getmMedicineName());
                }
                break;
        }
    }
}
