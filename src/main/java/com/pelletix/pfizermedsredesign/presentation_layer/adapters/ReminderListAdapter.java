/*
 * Feeds a list view of reminder times; each row shows the item's hour and minute and, in edit
 * mode, a check box. The backing list is the caller's own, sorted in place by time of day at
 * construction and on every setEditMode call. Check box changes go to the OnItemCheckedListener
 * with the row position and are stored back into the item. Rows recycled by scrolling therefore
 * redraw their checked state from the item and not from the view.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.ReminderListItem;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reminder list Adapter class
 */
public class ReminderListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy, so sorting reorders the caller's list too; positions
     * given to the listener index this sorted order.
     */
    private final ArrayList<ReminderListItem> items;
    private boolean editMode = false;
    private final OnItemCheckedListener listener;

    public ReminderListAdapter(Context context, ArrayList<ReminderListItem> items, OnItemCheckedListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        Collections.sort(this.items, new ReminderTimeComparator());
    }

    /**
     * Puts the item's hour and minute onto today's date so DateTimeUtils can format a timestamp;
     * the date, seconds and milliseconds come from the current time.
     */
    private void bindTime(TextView timeView, ReminderListItem timeItem) {
        Calendar medicationTimeCalendar = Calendar.getInstance();
        medicationTimeCalendar.set(Calendar.HOUR_OF_DAY, timeItem.getHours());
        medicationTimeCalendar.set(Calendar.MINUTE, timeItem.getMinutes());
        timeView.setText(DateTimeUtils.formatDate(medicationTimeCalendar.getTimeInMillis(), 104));
    }

    /**
     * Call after changing the items so their order, and the positions reported to the listener,
     * match the order shown; this does not refresh the list view.
     */
    public void sortItems() {
        Collections.sort(items, new ReminderTimeComparator());
    }

    /**
     * Sorting happens before the flag changes, but nothing here redraws the list, so the caller
     * has to refresh it for the check boxes to appear or hide.
     */
    public void setEditMode(boolean editMode) {
        // sort items
        sortItems();
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(boolean isChecked, int position);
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
        return 0;
    }

    private class ReminderTimeComparator implements Comparator<ReminderListItem> {

        /**
         * Both times are placed on the current date with seconds and milliseconds zeroed, so hour
         * and then minute decide the order; for example, 8:30 against 20:05 compares negative, and
         * 9:15 against 9:15 gives 0.
         */
        public int compareTimes(ReminderListItem time1, ReminderListItem time2) {

            Calendar time1Calendar = Calendar.getInstance();
            time1Calendar.set(Calendar.HOUR_OF_DAY, time1.getHours());
            time1Calendar.set(Calendar.MINUTE, time1.getMinutes());
            time1Calendar.set(Calendar.SECOND, 0);
            time1Calendar.set(Calendar.MILLISECOND, 0);


            Calendar time2Calendar = Calendar.getInstance();
            time2Calendar.set(Calendar.HOUR_OF_DAY, time2.getHours());
            time2Calendar.set(Calendar.MINUTE, time2.getMinutes());
            time2Calendar.set(Calendar.SECOND, 0);
            time2Calendar.set(Calendar.MILLISECOND, 0);

            return time1Calendar.compareTo(time2Calendar);
        }

        @Override
        public int compare(ReminderListItem lhs, ReminderListItem rhs) {
            return compareTimes(lhs, rhs);
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        final int position;

        CheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Both steps run only when a listener is present; the listener is told first, and then
            // the item records the state so a recycled row redraws it correctly.
            if (listener != null) {
                listener.onItemChecked(isChecked, position);
                items.get(position).setChecked(isChecked);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            // Create a holder;
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_reminder_list, viewGroup, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.reminder_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The check box is looked up on every bind instead of being cached once with the time
        // view.
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.edit);

        // The old listener is cleared before the box is touched because a recycled view still
        // holds the previous row's listener, and setChecked would otherwise report a change for
        // the wrong position.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(null);
        } else {
            // Outside edit mode the box is hidden but still takes space (INVISIBLE) and is
            // unchecked, with its listener removed first so that unchecking reports nothing.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.checkBox.setChecked(false);
        }

        if (editMode) {
            if (items.get(position).isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Attached after the stored state is set, so that setting reports nothing outside.
            holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(position));
        }

        bindTime(holder.timeView, items.get(position));

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Caches the inflated row's views in the row tag so recycled rows skip looking up the time
     * view.
     */
    static class ViewHolder {
        private TextView timeView;
        private CheckBox checkBox;
    }
}
