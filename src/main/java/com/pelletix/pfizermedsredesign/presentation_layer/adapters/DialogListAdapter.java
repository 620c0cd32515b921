/*
 * Backs a dialog's list with the strings of one array resource, shown one per row in a recycled
 * dialog_list_item view. Only the medication type array is sorted before display; other arrays
 * keep resource order.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DialogListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> items;

    public DialogListAdapter(Context context, int arrayId) {
        // Arrays.asList gives a fixed-size list over the array; it allows the in-place sort below
        // but not adding or removing items.
        this.items = Arrays.asList(context.getResources().getStringArray(arrayId));
        if (R.array.medication_type_array == arrayId) {
            // Uses String natural order, which is case-sensitive, so uppercase initials sort
            // before lowercase ones.
            Collections.sort(items);
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so callers have to go by position or by getItem rather than by
        // id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        // A new row inflates the layout and keeps its label in a tag holder; a recycled row reuses
        // that holder instead of looking the label up again.
        if (convertView == null) {
            holder = new ListItemHolder();
            convertView = inflater.inflate(R.layout.dialog_list_item, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position));
        return convertView;
    }

    static class ListItemHolder {
        private TextView label;
    }
}
