/*
 * Feeds medicine name suggestions to an autocomplete view from a master medicine list. The filter
 * from getFilter builds the matching subset in performFiltering, and publishResults swaps it into
 * filteredMedicines. getCount, getItem, getView and the row click handler all read
 * filteredMedicines. Rows report themselves disabled; taps go through a click listener set on each
 * row view, which hands the chosen MasterMedicine to the MedicineSelectionListener.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.presentation_layer.callback.MedicineSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class MedicineSuggestAdapter extends ArrayAdapter implements  Filterable {

    private final Context context;
    private final MedicineSelectionListener selectionListener;
    /**
     * Full list that every filter pass searches; filteredMedicines starts as this same list and is
     * replaced by each non-empty result.
     */
    private final ArrayList<MasterMedicine> allMedicines;
    private ArrayList<MasterMedicine> filteredMedicines;

    public MedicineSuggestAdapter(Context context, MedicineSelectionListener selectionListener, ArrayList<MasterMedicine> masterMedicines) {
        // The full list is also handed to ArrayAdapter, but counts, items and views come from the
        // overrides below, which read filteredMedicines.
        super(context, R.layout.layout_auto_complete_list_item, masterMedicines);
        this.context = context;
        this.selectionListener = selectionListener;
        this.allMedicines = masterMedicines;
        filteredMedicines = masterMedicines;
    }

    public MasterMedicine getMedicine(int pos) {
        return filteredMedicines.get(pos);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return (filteredMedicines != null) ? filteredMedicines.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMedicine(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from parsing the medicine id string, so a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(filteredMedicines.get(position).getMedicineId());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new SuggestionViewHolder is built on every call rather than kept as a tag, so a reused
        // row view gets its click listener re-set with the current position.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_auto_complete_list_item, parent, false);
        }
        SuggestionViewHolder holder = new SuggestionViewHolder(convertView, position);
        holder.nameText.setText(filteredMedicines.get(position).getMedicineName());
        // Shows a separator under every suggestion except the last.
        if (position != filteredMedicines.size() - 1) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every item reports disabled, so the list's own item click handling does not fire for
        // them; selection relies on the row click listener instead.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null or empty query returns the full list.
                if (constraint != null && constraint.length() != 0) {
                    // Retrieve the autocomplete results.
                    List<MasterMedicine> searchData = new ArrayList<>();

                    for (MasterMedicine masterMedicine : allMedicines) {
                        String constraintString = constraint.toString();
                        constraintString = constraintString.toUpperCase().trim();
                        String medicineName = masterMedicine.getMedicineName().toUpperCase().trim();
                        // Matching upper-cases and trims both strings, so case never matters. A
                        // trimmed query under three characters breaks out at the first medicine
                        // and leaves no results. A longer one matches any name containing it:
                        // "par" matches a name containing "PAR".
                        if (constraintString.length() >= 3) {
                            if (medicineName.contains(constraintString)) {
                                searchData.add(masterMedicine);
                            }
                        } else {
                            break;
                        }
                    }
                    // Assign the data to the filterResults
                    filterResults.values = searchData;
                    filterResults.count = searchData.size();
                } else {
                    filterResults.values = allMedicines;
                    filterResults.count = allMedicines.size();
                }

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // A zero count keeps the previous filteredMedicines and only invalidates the view,
                // so an unmatched or too-short query leaves the last list in the adapter.
                if (results.count != 0) {
                    filteredMedicines = (ArrayList) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    class SuggestionViewHolder implements View.OnClickListener {
        final TextView nameText;
        final View separator;
        final int position;

        SuggestionViewHolder(View v, int pos) {
            position = pos;
            nameText = (TextView) v.findViewById(R.id.tv_auto_complete_list_item);
            separator = v.findViewById(R.id.view_auto_complete_list_seprator);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the position captured when this row view was last bound and reads
            // filteredMedicines at click time.
            selectionListener.onMedicineSelected(filteredMedicines.get(position));
        }
    }
}
