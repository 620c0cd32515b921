/*
 * Lets the user pick reminder times and a refill amount for one medicine, then hands both back to
 * the caller as a result. onCreate builds the adapter over the shared reminders list, adds a
 * footer, and then calls bindViews, which reads the medicine from the intent, sets the labels and
 * the reminder cap, and loads the saved reminders. The time picker, row checkboxes and menu
 * actions change the reminders list in place and then notify the adapter. Toggling edit mode
 * rebuilds the menu, so onCreateOptionsMenu is where the visible controls are chosen. Save sorts
 * the list and returns it with result code 101.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.ReminderListItem;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.ReminderListAdapter;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.ListDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Activity class for reminder management
 */
public class ReminderActivity extends BaseActivity implements View.OnClickListener, ReminderListAdapter.OnItemCheckedListener {

    /**
     * Set from the intent extra "userMedicine" in bindViews; later code dereferences it without
     * a null check, so the extra must be present.
     */
    private UserMedicine userMedicine;
    private ReminderListAdapter adapter;
    /**
     * Upper bound on how many reminders can exist. It stays 1 unless the medicine's frequency
     * label is the "every day" one, in which case it becomes the number of doses per day. Both the
     * add button and loadReminders enforce it.
     */
    private int maxReminders = 1;
    /**
     * The same list instance is given to the adapter in onCreate, so every change here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private ArrayList<ReminderListItem> reminders = new ArrayList<>();
    private TextView amountLabel, reminderLabel;
    private String medicineName;
    private TextView refillCountView;
    private RelativeLayout refillRelative;
    /**
     * Inflated in onCreate; onCreateOptionsMenu looks up the add-time row inside it to show or
     * hide it.
     */
    private View footerView;

    /**
     * Method to set the adapter's edit mode options
     * 
     * @param status
     *            edit mode status
     */
    private void setEditMode(boolean status) {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which swaps the edit and
        // delete items and hides or shows the footer's add row.
        adapter.setEditMode(status);
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Method to check whether given time already exists in reminders array
     * 
     * @param reminderListItem
     *            object to be checked
     * @return true if exists
     */
    private boolean isDuplicateReminder(ReminderListItem reminderListItem) {
        // Compares hour, minute and AM/PM as stored. The hour is the 0–23 value from the picker,
        // so 14:30 matches only another 14:30 PM item.
        for (ReminderListItem item : reminders) {
            if (item.getHours() == reminderListItem.getHours() && item.getMinutes() == reminderListItem.getMinutes() && item.getAmPm().equalsIgnoreCase(reminderListItem.getAmPm()))
                return true;
        }
        return false;
    }

    /**
     * Method to show time-picker dialog for adding/editing a reminder item
     * 
     * @param position
     *            position in the adapter list
     */
    private void showTimePicker(final int position) {
        // The picker opens at the current time; the hour format comes from the is_24_hour_format
        // resource.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (view.isShown()) {
                    final String mode;
                    // The AM/PM label is worked out from the 24-hour value. For example, 11 gives
                    // AM and 12 gives PM. The hour is stored unchanged.
                    if (hourOfDay < 12) {
                        mode = ReminderActivity.this.getString(R.string.reminder_time_defalut_AM);
                    } else {
                        mode = ReminderActivity.this.getString(R.string.reminder_time_defalut_PM);
                    }
                    ReminderListItem reminderListItem = new ReminderListItem(hourOfDay, minute, mode);
                    // A duplicate is rejected before anything is changed, so editing a row to a
                    // time that is already in the list leaves that row as it was.
                    if (isDuplicateReminder(reminderListItem)) {
                        Toast.makeText(ReminderActivity.this, getString(R.string.error_same_reminders), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // -1 means a new reminder from the add button. Any other value is the tapped
                    // row, which is replaced in place.
                    if (position != -1) {
                        reminders.set(position, reminderListItem);
                    } else {
                        reminders.add(reminderListItem);
                    }
                    if (adapter != null) {
                        // The list is not sorted while in edit mode, so rows keep their positions
                        // while the user is still editing them. Sorting happens when a row is
                        // added outside edit mode, when rows are deleted, or when the list is
                        // saved.
                        if (!adapter.isEditMode()) {
                            adapter.sortItems();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    invalidateOptionsMenu();
                }
            }
        }, mHour, mMinute, getResources().getBoolean(R.bool.is_24_hour_format));
        timePicker.show();

    }

    /**
     * Shows the refill amount list and puts the chosen value into the refill count view
     */
    private void showRefillDialog(int arrayId) {
        ListDialogFragment listDialog = ListDialogFragment.newInstance(arrayId);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(listDialog, "");
        ft.commit();
        // The listener only writes the chosen label into the refill view; the value is read back
        // from that view's text when saving.
        listDialog.setListener(new ListDialogFragment.ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                refillCountView.setText(item);
            }
        });
    }

    /**
     * Binds the views and reads the medicine data passed in the intent
     */
    private void bindViews() {
        amountLabel = (TextView) findViewById(R.id.select_amount_label);
        reminderLabel = (TextView) findViewById(R.id.remind_label);
        refillCountView = (TextView) findViewById(R.id.refill_count);
        refillRelative = (RelativeLayout) findViewById(R.id.select_amount_relative);
        if (getIntent() != null) {
            userMedicine = getIntent().getParcelableExtra("userMedicine");
            medicineName = getIntent().getStringExtra("medicineName");
            // The medication type's dosage flag picks the trackable or non-trackable wording. The
            // same flag later picks the refill dropdown array.
            if (MedicationType.getInstance().getById(userMedicine.getType()).isDosageEnabled()) {
                showTrackableLabels();
            } else
                showNonTrackableLabels();
            String frequencyLabel = FrequencyHelper.getInstance().getFrequencyLabel(userMedicine.getFrequency());
            // The cap is raised only for the "every day" frequency; any other frequency keeps one
            // reminder.
            if (frequencyLabel.equalsIgnoreCase(ReminderActivity.this.getString(R.string.frequency_every_day)))
                maxReminders = userMedicine.getNumberOfFrequencyPerDay();
        }
        ImageButton addTime = (ImageButton) findViewById(R.id.btn_add_time);
        if (addTime != null) {
            addTime.setOnClickListener(this);
        }
        loadReminders();
    }

    /**
     * Method to update reminder list with given array
     */
    private void loadReminders() {
        ArrayList<ReminderListItem> updatedReminders = getIntent().getParcelableArrayListExtra("reminderData");
        if (updatedReminders != null) {
            // Saved reminders past the cap are dropped. For example, 3 saved with a cap of 2 keeps
            // the first 2; an empty list adds nothing.
            int limit = updatedReminders.size() < maxReminders ? updatedReminders.size() : maxReminders;
            for (int i = 0; i < limit; i++) {
                reminders.add(updatedReminders.get(i));
            }
            // The adapter must already exist; onCreate creates it before calling bindViews.
            adapter.notifyDataSetChanged();
        }
        // Shows the stored refill code as its label, whether or not any reminder data was passed.
        refillCountView.setText(RefillCodeMapper.getInstance().getLabelForCode(userMedicine.getRefillCount()));
    }

    private void showTrackableLabels() {
        reminderLabel.setText(getString(R.string.trackable_reminder_lbl));
        amountLabel.setText(getString(R.string.trackable_amount_lbl));
    }

    private void showNonTrackableLabels() {
        reminderLabel.setText(getString(R.string.non_trackable_reminder_lbl));
        amountLabel.setText(getString(R.string.non_trackable_amount_lbl));
    }

    /**
     * Method to delete selected items in adapter
     */
    private void deleteSelected() {
        // The iterator's remove is used because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ReminderListItem> iterator = reminders.iterator();
        while (iterator.hasNext()) {
            ReminderListItem item = iterator.next();
            if (item.isDelete())
                iterator.remove();
        }
        // The adapter's own sortItems puts the remaining rows back in order after the deletions.
        adapter.sortItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Method to sort reminders array
     */
    private void sortReminders() {
        // Orders the list by hour of day, then minute, by placing both times on today's calendar
        // and comparing the two. Called only just before the result is returned.
        Collections.sort(reminders, new Comparator() {
            public int compare(Object o1, Object o2) {
                ReminderListItem x1 = (ReminderListItem) o1;
                ReminderListItem x2 = (ReminderListItem) o2;
                return compareByTime(x1, x2);
            }
            public int compareByTime(ReminderListItem item,ReminderListItem item1){
                Calendar firstTime = Calendar.getInstance();
                firstTime.set(Calendar.HOUR_OF_DAY, item.getHours());
                firstTime.set(Calendar.MINUTE, item.getMinutes());
                Calendar secondTime = Calendar.getInstance();
                secondTime.set(Calendar.HOUR_OF_DAY, item1.getHours());
                secondTime.set(Calendar.MINUTE, item1.getMinutes());

                return firstTime.compareTo(secondTime);
            }
        });
    }

    @Override
    public void onItemChecked(boolean isChecked, int position) {
        // Stores the checkbox state on the item. deleteSelected later removes every item whose
        // flag is set.
        ReminderListItem item = reminders.get(position);
        item = item.isDelete(isChecked);
        reminders.set(position, item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reminder;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode; a second press closes the screen.
        if (adapter != null && adapter.isEditMode()) {
            setEditMode(false);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_add_time:
                // The cap is checked before the picker opens, so the time listener can add without
                // checking again.
                if (reminders.size() < maxReminders) {
                    showTimePicker(-1);
                } else {
                    Toast.makeText(ReminderActivity.this, getString(R.string.error_reminders_exeeds), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.add_reminder_title));
        final ListView reminderList = (ListView) findViewById(R.id.list_reminder);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so it gets the list's layout params;
        // addFooterView attaches it below the rows.
        footerView = inflater.inflate(R.layout.layout_reminder_footer, reminderList, false);
        // Created before bindViews, which notifies the adapter when it loads reminders.
        adapter = new ReminderListAdapter(this, reminders, this);
        if (reminderList != null) {
            reminderList.setAdapter(adapter);
            reminderList.addFooterView(footerView);
            // Tapping a row does nothing outside edit mode. In edit mode it opens the picker to
            // replace that row's time.
            reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter.isEditMode()) {
                        showTimePicker(position);
                    }
                }
            });
        }
        bindViews();
        // bindViews must have run first, because this handler reads userMedicine and bindViews
        // finds refillRelative.
        refillRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MedicationType.getInstance().getById(userMedicine.getType()).isDosageEnabled())
                    showRefillDialog(R.array.trackable_refill_dropdown);
                else
                    showRefillDialog(R.array.non_trackable_refill_dropdown);
            }
        });
        Button saveReminders = (Button) findViewById(R.id.save_reminders);
        if (saveReminders != null) {
            saveReminders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The save button doubles as "done" in edit mode. It returns a result only
                    // when edit mode is off.
                    if (adapter != null && adapter.isEditMode()) {
                        setEditMode(false);
                    } else {
                        // Sorted here so the caller always receives the reminders in time order,
                        // even if no add or delete sorted them.
                        sortReminders();
                        if (medicineName != null) {
                            ReminderActivity.this.trackEvent(ScreenName.reminder, UserAction.refillReminderAdded, String.format(EventLabel.refillReminderAddedFor.toString(), medicineName), "Reminder Screen");
                        }
                        Intent data = new Intent();
                        // The refill value is sent as the displayed label text, not as a code.
                        data.putExtra("refillData", refillCountView.getText().toString());
                        data.putParcelableArrayListExtra("reminderData", reminders);
                        setResult(101, data);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Method to enable/disbale menu options according to different states
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_reminders, menu);
        MenuItem editReminders = menu.findItem(R.id.menu_edit_reminders);
        MenuItem deleteReminders = menu.findItem(R.id.menu_delete_reminders);
        RelativeLayout addButton = null;
        if (footerView != null) {
            addButton = (RelativeLayout) footerView.findViewById(R.id.add_time_relative);
        }

        // An empty list shows neither edit nor delete and keeps the add row visible.
        if (adapter != null && adapter.getCount() == 0) {
            editReminders.setVisible(false);
            deleteReminders.setVisible(false);
            if (addButton != null)
                addButton.setVisibility(View.VISIBLE);
            return true;
        }
        // In edit mode only delete is offered and the add row is hidden, so rows cannot be added
        // while selecting rows to delete.
        if (adapter != null && adapter.isEditMode()) {
            editReminders.setVisible(false);
            deleteReminders.setVisible(true);
            if (addButton != null)
                addButton.setVisibility(View.GONE);
            return true;
        }
        editReminders.setVisible(true);
        deleteReminders.setVisible(false);
        if (addButton != null)
            addButton.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Method to handle menu option click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Both menu actions go through setEditMode, which rebuilds this menu.
            case R.id.menu_edit_reminders:
                setEditMode(true);
                return true;
            case R.id.menu_delete_reminders:
                // Edit mode is turned off first, then the checked rows are removed and the list is
                // re-sorted.
                setEditMode(false);
                deleteSelected();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return false;
    }
    

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Reminder Screen");
    }
}
