/*
 * Lists the recorded doses for one injection site, one row per Dosage with the body-part label and
 * the date and time the dose was taken. RecyclerView calls onCreateViewHolder, which hands off to
 * createDetailsViewHolder to inflate the row and find its three text views once; onBindViewHolder
 * casts the holder and hands off to bindDetailsViewHolder to fill it. Date and time text come from
 * format patterns in string resources and the locale returned by Language.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.ui.BodyMapLabels;
import com.pelletix.pfizermedsredesign.util.Language;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class InjectionSiteDetailsAdapter extends RecyclerView.Adapter {

    private final ArrayList<Dosage> dosages;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the widget shows no rows.
        return dosages == null ? 0 : dosages.size();
    }

    private final Context context;

    public InjectionSiteDetailsAdapter(Context context, ArrayList<Dosage> dosages) {
        this.dosages = dosages;
        this.context = context;
    }

    public DetailsViewHolder createDetailsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_injection_site_details_item, parent, false);
        return new DetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DetailsViewHolder instances.
        this.bindDetailsViewHolder((DetailsViewHolder) holder, position);
    }

    public void bindDetailsViewHolder(DetailsViewHolder holder, int position) {

        Dosage dosage = dosages.get(position);

        // takenTime is read as epoch milliseconds; the one Calendar feeds both formatters, so the
        // date and the time shown describe the same moment.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dosage.getTakenTime());

        // Formatters are built on every bind from the resource pattern and the current locale, so
        // a change of either shows on the next bind.
        String format = PfizerMedsApplication.getAppContext().getString(R.string.injection_diary_date_format);
        String dateString = new SimpleDateFormat(format, Language.getCurrentLocale()).format(calendar.getTime());


        format = PfizerMedsApplication.getAppContext().getString(R.string.injection_diary_time_format);
        String timeString = new SimpleDateFormat(format, Language.getCurrentLocale()).format(calendar.getTime());

        // The stored body part id is turned into display text through the BodyMapLabels singleton.
        String partName = BodyMapLabels.getInstance().getLabel(dosage.getBodyPartId());

        holder.partNameText.setText(partName);
        holder.dateText.setText(dateString);
        holder.timeText.setText(timeString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailsViewHolder(parent, viewType);
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder {

        final TextView partNameText;
        final TextView dateText;
        final TextView timeText;

        DetailsViewHolder(View view) {
            super(view);
            this.partNameText = (TextView) view.findViewById(R.id.tv_injection_site_details_part_name);
            this.dateText = (TextView) view.findViewById(R.id.tv_injection_site_details_date);
            this.timeText = (TextView) view.findViewById(R.id.tv_injection_site_details_time);
        }
    }
}
