/*
 * Shows the medication history screen. After the view is inflated, a delayed background task
 * builds day, week and month history lists and dosage totals into static fields. It then shows
 * either a three-tab pager or a blank state with a button to the medication list. The tab
 * fragments read those static fields when their views are created, so they depend on the task
 * having filled them first. Feature keys from a string array go to SettingsSync on each resume,
 * and its callbacks switch on the export menu item and emotion entries.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.HistoryData;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ExportHistoryActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.HistoryAdapter;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.HistoryBuilder;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements SettingsSync.KeyCallback {

    /**
     * Static so the nested static HistorySectionFragment can read them. LoadHistoryTask writes
     * them on a background thread, and each tab reads them on the main thread when its view is
     * made. Week and month lists are rebuilt only when the day list has content.
     */
    private static ArrayList<HistoryData> dayHistory;
    private static ArrayList<HistoryData> weekHistory;
    private static ArrayList<HistoryData> monthHistory;

    /**
     * Dosage totals per period, copied from HistoryBuilder.getDosageTotals in LoadHistoryTask and
     * passed to each tab's HistoryAdapter. They keep earlier values when no content is found.
     */
    private static int dayMedicineCount;
    private static int dayTakenCount;
    private static int weekMedicineCount;
    private static int weekTakenCount;
    private static int monthMedicineCount;
    private static int monthTakenCount;

    /**
     * Static flags that onKey only ever sets to true. emotionsEnabled affects both the content
     * check in LoadHistoryTask and the day tab's adapter mode. exportEnabled drives the export
     * menu item's visibility.
     */
    private static boolean emotionsEnabled;
    private static boolean exportEnabled;

    /**
     * Set in onCreateView. updateContentVisibility looks up the pager, the tabs and the blank
     * layout under it.
     */
    private View rootView;
    /**
     * Kept from onCreateOptionsMenu so that a no-content result can hide it. It is null until the
     * menu has been created.
     */
    private MenuItem exportMenuItem;

    /**
     * Empty until onCreateView loads the keys, which onResume passes to SettingsSync.
     */
    private String[] featureKeys = new String[]{};

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from LoadHistoryTask.onPostExecute only while the fragment is added. true shows the
     * pager and tabs; false shows the blank layout and hides the export item.
     */
    private void updateContentVisibility(boolean hasContent) {
        LinearLayout blankLayout = (LinearLayout) rootView.findViewById(R.id.ll_history_blank);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.vp_history_container);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_history);

        // Each call builds a new pager adapter that uses this fragment's child fragment manager.
        if (hasContent) {
            blankLayout.setVisibility(View.GONE);

            HistoryPagerAdapter historyPagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(historyPagerAdapter);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);

            // The menu may not exist yet, so a null item is skipped. A menu created later sets
            // visibility from exportEnabled alone.
            if (exportMenuItem != null) {
                exportMenuItem.setVisible(false);
            }

            Button viewButton = (Button) rootView.findViewById(R.id.btn_history_view_medication);
            // The tap switches the drawer to the medication list only when the host is a
            // NavigationDrawerActivity; any other host ignores it.
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity context = getActivity();
                    if (context instanceof NavigationDrawerActivity) {
                        ((NavigationDrawerActivity) context).selectMenuItem(getString(R.string.navigation_menu_my_meds));
                    }
                }
            });
        }
    }

    /**
     * Sets the toolbar title and makes it the support action bar when the activity has that
     * toolbar view. setHasOptionsMenu runs either way, so onCreateOptionsMenu is still called.
     */
    private void setupToolbar() {
        Toolbar toolbar = null;

        if (getActivity() != null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.navigation_menu_history));

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        setHasOptionsMenu(true);
    }

    /**
     * Called by SettingsSync for each enabled key; unknown keys are ignored. exportHistory also
     * invalidates the options menu, so onCreateOptionsMenu runs again and shows the item. emotions
     * takes effect on the next LoadHistoryTask run and on tab views created afterwards.
     */
    @Override
    public void onKey(String key) {
        switch (key) {
            case "exportHistory": {
                exportEnabled = true;
                FragmentActivity context = getActivity();
                if (context != null) {
                    context.invalidateOptionsMenu();
                }
                break;
            }

            case "emotions": {
                emotionsEnabled = true;
                break;
            }
        }
    }

    /**
     * Three fixed pages: position 0 is day, 1 is week, 2 is month. Each page is a new
     * HistorySectionFragment that holds its position as the section number.
     */
    private class HistoryPagerAdapter extends FragmentStatePagerAdapter {

        HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return HistorySectionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.history_day_string);
                case 1:
                    return getString(R.string.history_week_string);
                case 2:
                    return getString(R.string.history_month_string);
            }
            // Positions outside 0 to 2 get no title; getCount keeps them from occurring.
            return null;
        }
    }

    /**
     * A fragment hosting a list view of history data
     */
    public static class HistorySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The section number lives in the arguments, so it comes back when the state pager adapter
         * restores the fragment.
         */
        static HistorySectionFragment newInstance(int sectionNumber) {
            HistorySectionFragment fragment = new HistorySectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_history_list, container, false);

            Bundle args = getArguments();
            FragmentActivity context = HistorySectionFragment.this.getActivity();

            if (args != null) {
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_history_list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                HistoryAdapter adapter = null;

                // Section 0 passes adapter mode 0 when emotions are enabled and 1 otherwise; week
                // always passes 1 and month 2. Each branch also logs a segment event whenever the
                // tab's view is created, not only on a tap.
                if (args.getInt(ARG_SECTION_NUMBER) == 0) {

                    adapter = new HistoryAdapter(context, dayHistory, emotionsEnabled ? 0 : 1, dayMedicineCount, dayTakenCount);
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.history, UserAction.tapDaySegment, EventLabel.daySegmentTapped.toString(), "History Screen");
                } else if (args.getInt(ARG_SECTION_NUMBER) == 1) {
                    adapter = new HistoryAdapter(context, weekHistory, 1, weekMedicineCount, weekTakenCount);
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.history, UserAction.tapWeekSegment, EventLabel.weekSegmentTapped.toString(), "History Screen");
                } else if (args.getInt(ARG_SECTION_NUMBER) == 2) {
                    adapter = new HistoryAdapter(context, monthHistory, 2, monthMedicineCount, monthTakenCount);
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.history, UserAction.tapMonthSegment, EventLabel.monthSegmentTapped.toString(), "History Screen");
                }

                // An unknown section number leaves the list without an adapter.
                if (adapter != null) {
                    recyclerView.setAdapter(adapter);
                }
            }
            return rootView;
        }
    }

    /**
     * The feature keys are loaded here so that onResume, which runs afterwards, can pass them to
     * SettingsSync.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        setupToolbar();
        featureKeys = getResources().getStringArray(R.array.historyFragment);

        rootView = view;

        // Loading is posted 200 ms later on the main thread. The task then shows a progress
        // dialog, builds the lists off the main thread and updates the views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadHistoryTask().execute();
            }
        }, 200);

        return view;
    }

    /**
     * Visibility comes only from exportEnabled, so a menu rebuild after onKey shows the item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_history, menu);

        exportMenuItem = menu.findItem(R.id.menu_history_export);
        if (exportMenuItem != null) {
            exportMenuItem.setVisible(exportEnabled);
        }
    }

    /**
     * Returns false for other items so that other handlers can process them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_history_export) {
            AnalyticsTracker.getInstance().sendEvent(ScreenName.history, UserAction.tapExportHistoryIcon, EventLabel.exportHistoryIconTapped.toString(), "History Screen");
            Intent exportHistoryIntent = new Intent(getActivity(), ExportHistoryActivity.class);
            startActivity(exportHistoryIntent);
            return true;
        }

        return false;
    }

    /**
     * Runs on every resume, so SettingsSync is asked again each time and onKey may set the flags
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance().sendScreenView("History Screen");
        SettingsSync.getInstance().notifyEnabled(featureKeys, this);
    }

    /**
     * Returns whether any day entry has content. Week, month and totals are loaded only in that
     * case.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {

            boolean hasContent = false;

            dayHistory = HistoryBuilder.getDailyHistory(System.currentTimeMillis());

            if (dayHistory != null) {
                for (HistoryData data : dayHistory) {
                    // An entry counts when it has a non-null medicine list or, with emotions on, a
                    // non-empty mood type. Example: one entry with null medicines and a mood set
                    // gives true only if emotionsEnabled is true.
                    if (data.getMedicines() != null || (data.getMoodType() != null && !data.getMoodType().isEmpty() && emotionsEnabled)) {
                        hasContent = true;
                        break;
                    }
                }
            }

            if (hasContent) {
                weekHistory = HistoryBuilder.getWeeklyHistory(DateTimeUtils.startOfToday());
                monthHistory = HistoryBuilder.getMonthlyHistory(DateTimeUtils.startOfToday());

                // Expects at least six entries in this order: day medicine and taken, then week,
                // then month.
                int[] totals = HistoryBuilder.getDosageTotals();
                dayMedicineCount = totals[0];
                dayTakenCount = totals[1];
                weekMedicineCount = totals[2];
                weekTakenCount = totals[3];
                monthMedicineCount = totals[4];
                monthTakenCount = totals[5];
            }

            return hasContent;
        }

        /**
         * Views are touched only while the fragment is attached, but the progress dialog is
         * dismissed either way.
         */
        protected void onPostExecute(Boolean hasContent) {
            super.onPostExecute(hasContent);

            if (isAdded()) {
                updateContentVisibility(hasContent);
            }

            DialogHelper.dismissProgressDialog();
        }

        /**
         * Runs on the main thread before doInBackground. No dialog is shown if the fragment was
         * detached during the 200 ms delay.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isAdded()) {
                DialogHelper.showProgressDialog(getActivity());
            }
        }
    }
}
