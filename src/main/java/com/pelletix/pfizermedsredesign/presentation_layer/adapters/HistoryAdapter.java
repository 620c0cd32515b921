/*
 * Lists a history screen: a read-only gauge card first, then one card per HistoryData entry with
 * its mood icon and the medicines taken. Every row uses the same layout holding both cards, and
 * bindHistoryItem shows one or the other by position, so adapter positions run one ahead of list
 * indexes. The gauge's maximum, its current value and the mood switch are fixed at construction.
 * HistoryViewHolder.updateGauge places the value label over the seek bar thumb and is posted to
 * run after layout.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.HistoryData;
import com.pelletix.pfizermedsredesign.data_model.HistoryMedicine;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.util.Language;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<HistoryData> historyData;
    /**
     * Upper bound and current value of the gauge, also shown as text on the gauge card.
     */
    private final int maxValue;
    private final int progressValue;
    private final int showMood;

    public HistoryAdapter(Context context, ArrayList<HistoryData> historyData, int showMood, int maxValue, int progressValue) {
        this.context = context;
        this.historyData = historyData;
        this.maxValue = maxValue;
        this.progressValue = progressValue;
        this.showMood = showMood;// 0 shows the mood icon
    }

    @Override
    public int getItemCount() {
        // One extra row holds the gauge, so 3 history entries give 4 rows; with null or empty data
        // there are no rows, not even the gauge.
        return (historyData == null || historyData.size() == 0) ? 0 : historyData.size() + 1 ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        bindHistoryItem(historyViewHolder, position);
    }

    /**
     * viewType is not used; every row gets the same layout, holding both the gauge and the
     * medication card.
     */
    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_history_list_item, parent, false);
        return new HistoryViewHolder(view);
    }

    public void bindHistoryItem(final HistoryViewHolder holder, int position) {

        // Both cards are toggled on every bind because a recycled holder may last have shown the
        // other card.
        if (position == 0) {
            holder.medicationCard.setVisibility(View.GONE);
            holder.gaugeCard.setVisibility(View.VISIBLE);
            holder.maxValueText.setText(String.valueOf(maxValue));
            holder.seekValueText.setText(String.valueOf(progressValue));
            holder.gaugeSeekBar.setMax(maxValue);
            holder.gaugeSeekBar.setProgress(progressValue);

            // Consuming every touch keeps the seek bar a display-only gauge that the user can't
            // drag.
            holder.gaugeSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Posting defers the gauge update until after the seek bar is laid out, so the thumb
            // bounds it reads match the drawn thumb.
            holder.gaugeSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    holder.updateGauge(progressValue);
                }
            });
        } else {
            // Shifts past the gauge row: adapter position 1 reads historyData index 0.
            position = position - 1;
            holder.gaugeCard.setVisibility(View.GONE);
            holder.medicationCard.setVisibility(View.VISIBLE);
            holder.titleDateText.setText(historyData.get(position).getTitleDate());

            String moodSelected = historyData.get(position).getMoodType();
            // The mood icon shows only when showMood is 0 and the mood string is one of the four
            // listed values; a null, empty or other value hides it.
            if (showMood == 0 && moodSelected != null && !moodSelected.isEmpty()) {
                holder.moodIcon.setVisibility(View.VISIBLE);
                switch (moodSelected) {

                    case "GOOD":
                        holder.moodIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.goodface_icon);
                        break;

                    case "OK":
                        holder.moodIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.okface_icon);
                        break;

                    case "BAD":
                        holder.moodIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.badface_icon);
                        break;

                    case "WORST":
                        holder.moodIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.worseface_icon);
                        break;

                    default:
                        holder.moodIcon.setVisibility(View.GONE);
                }
            } else {
                holder.moodIcon.setVisibility(View.GONE);
            }

            ArrayList<HistoryMedicine> historyMedicineList = historyData.get(position).getMedicines();

            // Clears medicine rows added by an earlier bind of this recycled holder; without this,
            // rows from past entries would pile up in the container.
            if(holder.medicationContainer.getChildCount() > 0)
                holder.medicationContainer.removeAllViews();

            if (historyMedicineList != null && historyMedicineList.size() > 0) {
                holder.noMedicationText.setVisibility(View.GONE);

                for (HistoryMedicine historyMedicine : historyMedicineList) {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.layout_history_list_medication_item, holder.medicationContainer, false);

                    TextView medicineNameText = (TextView) itemView.findViewById(R.id.tv_history_medicine_name);
                    TextView countText = (TextView) itemView.findViewById(R.id.tv_history_count);
                    ImageView iconImage = (ImageView) itemView.findViewById(R.id.imv_history_medicine_type);

                    // Formats the taken count and dosage unit with the locale from Language, using
                    // the histoty_list_count_format string.
                    String countFormat = String.format(Language.getCurrentLocale(), context.getString(R.string.histoty_list_count_format), historyMedicine.getTotalTakenCount(), historyMedicine.getDosageUnit());
                    MedicationType medicationType = MedicationType.getInstance().getById(historyMedicine.getMedicineType());

                    iconImage.setBackgroundResource(medicationType.getSmallIcon());
                    medicineNameText.setText(historyMedicine.getMedicineName());
                    countText.setText(countFormat);

                    holder.medicationContainer.addView(itemView);
                }
            } else {
                holder.noMedicationText.setVisibility(View.VISIBLE);
            }
        }
    }


    class HistoryViewHolder extends RecyclerView.ViewHolder {

        final CardView gaugeCard;
        final CardView medicationCard;
        final TextView maxValueText;
        final TextView seekValueText;
        final TextView titleDateText;
        final TextView noMedicationText;
        final TextView moodIcon;
        final SeekBar gaugeSeekBar;
        final LinearLayout medicationContainer;


        HistoryViewHolder(View itemView) {
            super(itemView);
            gaugeCard = (CardView) itemView.findViewById(R.id.cv_history_gague);
            medicationCard = (CardView) itemView.findViewById(R.id.cv_history_medication_item);
            maxValueText = (TextView) itemView.findViewById(R.id.text_view_history_max_value);
            seekValueText = (TextView) itemView.findViewById(R.id.text_view_seekbar_value);
            titleDateText = (TextView) itemView.findViewById(R.id.tv_history_item_title_date);
            noMedicationText = (TextView) itemView.findViewById(R.id.tv_history_no_medication);
            moodIcon = (TextView) itemView.findViewById(R.id.tv_history_mood);
            gaugeSeekBar = (SeekBar) itemView.findViewById(R.id.seek_bar_history);
            medicationContainer = (LinearLayout) itemView.findViewById(R.id.ll_history_medication);
        }

        /**
         * Reads the current thumb's left edge and half its minimum width before any thumb swap,
         * and shifts the value label by their difference. For example, a thumb at x 200 with
         * minimum width 40 puts the label at 180.
         */
        void updateGauge(int progress) {
            int thumbX = gaugeSeekBar.getThumb().getBounds().left;
            int thumbOffset = gaugeSeekBar.getThumb().getMinimumWidth() / 2;

            // At zero the label is hidden and the thumb offset becomes -4. Otherwise the thumb is
            // replaced and the label shown; the new thumb is fully transparent at the maximum and
            // opaque below it.
            if (progress == 0) {
                gaugeSeekBar.setThumbOffset(-4);
                seekValueText.setVisibility(View.GONE);
                // mutate() gives this thumb drawable its own state, so the alpha change does not
                // reach other views using the same drawable resource.
                gaugeSeekBar.getThumb().mutate().setAlpha(255);
            } else {
                gaugeSeekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.seekbar_thumb));

                if (progress == maxValue) {
                    gaugeSeekBar.setThumbOffset(0);
                    gaugeSeekBar.getThumb().mutate().setAlpha(0);
                } else {
                    gaugeSeekBar.setThumbOffset(0);
                    gaugeSeekBar.getThumb().mutate().setAlpha(255);
                }
                seekValueText.setVisibility(View.VISIBLE);
                seekValueText.setTranslationX(thumbX - thumbOffset);
            }
        }
    }
}
