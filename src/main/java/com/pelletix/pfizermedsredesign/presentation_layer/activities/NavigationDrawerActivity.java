/*
 * Hosts the app's main screens behind a side drawer whose entries live in an insertion-ordered map
 * keyed by their display names. onCreate fills four default entries, binds them to a list adapter,
 * wires the hamburger toggle, then opens the in-memory, stored or first entry, checks for unread
 * inbox messages and listens for inbox table refreshes. A tap resolves the entry name by list
 * position and hands it to selectMenuItem, which swaps the matching fragment into the container
 * and records the choice; onStop stores that choice for the next launch. onKey rebuilds the map
 * when the settings keys "inbox" or "contactUs" arrive, adding those entries in a fixed order.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.data_model.DrawerItems;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DrawerItemAdapter;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.ContactUsFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.DashboardFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.HistoryFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.InboxFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.MedicationListFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.SettingsFragment;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.util.LinkedHashMap;

public class NavigationDrawerActivity extends BaseActivity implements SettingsSync.KeyCallback {
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Null until the first selectMenuItem call; compared case-insensitively so that choosing the
     * screen already shown does not load it again.
     */
    private String selectedMenu = null;
    /**
     * Insertion order is the drawer order, and each key is the same localized string as the
     * entry's name, so lookups go through getString with the menu string resources.
     */
    private LinkedHashMap<String, DrawerItems> drawerItems;
    private DrawerItemAdapter drawerAdapter;

    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    private BroadcastReceiver refreshReceiver;

    //region Private Methods
    private DrawerItems getDrawerItemAt(LinkedHashMap<String, DrawerItems> linkedHashMap, int index) {
        // The key array follows insertion order, so with the four defaults index 1 gives the My
        // Meds key; an index outside 0 to size-1 throws.
        Object[] keys = linkedHashMap.keySet().toArray();
        return linkedHashMap.get(keys[index]);
    }

    // Unregisters the inbox refresh receiver.
    private void unregisterRefreshReceiver() {

        // Still null if registerRefreshReceiver has not run, in which case there is nothing to
        // unregister.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    // Shows the notification icon on the inbox entry while there are unread messages.
    private void updateInboxIcon() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {


            @Override
            protected Boolean doInBackground(Void... params) {
                // The database query runs on a background thread; its result reaches onPostExecute
                // on the main thread, where the drawer can be touched.
                return InboxMessageDao.hasUnreadMessages();
            }

            @Override
            protected void onPostExecute(Boolean hasUnreadMessages) {
                super.onPostExecute(hasUnreadMessages);
                // The inbox entry exists only after onKey has added it, so without it the result
                // is ignored.
                if (drawerItems.get(getString(R.string.navigation_menu_inbox)) != null) {
                    if (hasUnreadMessages) {
                        drawerItems.get(getString(R.string.navigation_menu_inbox)).setDrawableId(R.drawable.inbox_notification);
                    } else {
                        drawerItems.get(getString(R.string.navigation_menu_inbox)).setDrawableId(R.drawable.nav_inbox_icon);
                    }
                    // The adapter was built with this map, so after the icon change it is told to
                    // redraw the rows.
                    drawerAdapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }

    // Refreshes the inbox icon whenever the inbox messages table is refreshed.
    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter matches every "refreshDB" broadcast, so the extra narrows it to
                // refreshes of the inbox messages table, and only while the inbox entry is shown.
                if (drawerItems.get(getString(R.string.navigation_menu_inbox)) != null &&
                        intent.getStringExtra("refreshDBTableName").equalsIgnoreCase("InboxMessages")) {
                    updateInboxIcon();
                }
            }
        };
        // Local broadcasts stay inside the app process; the receiver stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter("refreshDB");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);

    }

    // Opens the current or last stored menu entry, falling back to the first one.
    private void openInitialMenu() {
        if (navigationView != null) {
            String lastMenuTag;
            if (selectedMenu != null) {
                lastMenuTag = selectedMenu;
            } else {
                // Written by onStop; the empty default means no earlier choice was stored.
                lastMenuTag = (String) PreferenceStore.getPreference("last_selected_menu", "");
                if (lastMenuTag == null || lastMenuTag.isEmpty()) {
                    // With the defaults in place this is Today, the first entry added.
                    lastMenuTag = getDrawerItemAt(drawerItems, 0).getName();
                }
            }
            // selectMenuItem matches the name against the string resources, not against the map,
            // so a stored name opens its screen even if its entry is not currently in the drawer.
            selectMenuItem(lastMenuTag);
        }
    }

    /**
     * Clears every known entry, including ones never added (removing a missing key does nothing),
     * so the next puts set a fresh order; putting an existing key again would keep its old
     * position.
     */
    private void removeDefaultItems() {
        drawerItems.remove(getString(R.string.navigation_menu_inbox));
        drawerItems.remove(getString(R.string.navigation_menu_today));
        drawerItems.remove(getString(R.string.navigation_menu_history));
        drawerItems.remove(getString(R.string.navigation_menu_contact_us));
        drawerItems.remove(getString(R.string.navigation_menu_my_meds));
        drawerItems.remove(getString(R.string.navigation_menu_settings));
    }

    /**
     * Today, My Meds, History and Settings, in that drawer order; Inbox and Contact Us come only
     * through onKey.
     */
    private void addDefaultItems() {
        drawerItems.put(getString(R.string.navigation_menu_today), new DrawerItems(getString(R.string.navigation_menu_today), R.drawable.nav_today_icon));
        drawerItems.put(getString(R.string.navigation_menu_my_meds), new DrawerItems(getString(R.string.navigation_menu_my_meds), R.drawable.nav_my_meds_icon));
        drawerItems.put(getString(R.string.navigation_menu_history), new DrawerItems(getString(R.string.navigation_menu_history), R.drawable.nav_history_icon));
        drawerItems.put(getString(R.string.navigation_menu_settings), new DrawerItems(getString(R.string.navigation_menu_settings), R.drawable.nav_settings_icon));
    }
    //endregion

    public void selectMenuItem(String tag) {
        // Each branch also requires the tag to differ from selectedMenu, so re-selecting the
        // current entry, or passing an unknown name, leaves fg null and commits nothing, yet the
        // selection is still recorded and the drawer still closes.
        Fragment fg = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String fragTag = null;
        if (tag.equalsIgnoreCase(getString(R.string.navigation_menu_today)) && !tag.equalsIgnoreCase(selectedMenu)) {
            fg = DashboardFragment.newInstance();
            fragTag = "dashboard_fragment";
            trackEvent(ScreenName.dashboard, UserAction.tapToday,
                    EventLabel.todayOptionTapped.toString(), "Navigation Drawer Screen");
        } else if (tag.equalsIgnoreCase(getString(R.string.navigation_menu_my_meds)) && !tag.equalsIgnoreCase(selectedMenu)) {
            fg = MedicationListFragment.newInstance();
            fragTag = "medication_list_fragment";
            trackEvent(ScreenName.myMeds, UserAction.tapMyMeds,
                    EventLabel.myMedsOptionTapped.toString(), "Navigation Drawer Screen");
        } else if (tag.equalsIgnoreCase(getString(R.string.navigation_menu_history)) && !tag.equalsIgnoreCase(selectedMenu)) {
            fg = HistoryFragment.newInstance();
            fragTag = "history_fragment";
            trackEvent(ScreenName.history, UserAction.tapHistory,
                    EventLabel.historyOptionTapped.toString(), "Navigation Drawer Screen");
        } else if (tag.equalsIgnoreCase(getString(R.string.navigation_menu_settings)) && !tag.equalsIgnoreCase(selectedMenu)) {
            fg = SettingsFragment.newInstance();
            fragTag = "settings_fragment";
            trackEvent(ScreenName.settings, UserAction.tapSettings,
                    EventLabel.settingsOptionTapped.toString(), "Navigation Drawer Screen");
        } else if (tag.equalsIgnoreCase(getString(R.string.navigation_menu_contact_us)) && !tag.equalsIgnoreCase(selectedMenu)) {
            fg = ContactUsFragment.newInstance();
            fragTag = "contact_us_fragment";
            trackEvent(ScreenName.contactUs, UserAction.tapContactUs,
                    EventLabel.contactUsTapped.toString(), "Navigation Drawer Screen");
        } else if (tag.equalsIgnoreCase(getString(R.string.navigation_menu_inbox)) && !tag.equalsIgnoreCase(selectedMenu)) {
            fg = InboxFragment.newInstance();
            fragTag = "inbox_fragment";
            trackEvent(ScreenName.inbox, UserAction.tapInbox,
                    EventLabel.inboxOptionTapped.toString(), "Navigation Drawer Screen");
        }

        if (fg != null) {
            // The tag lets the fragment be found later through the fragment manager.
            transaction.replace(R.id.navigation_fragment_container, fg, fragTag);
            transaction.commit();
        }

        // Recorded even when no fragment was swapped, and later persisted by onStop.
        selectedMenu = tag;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_navigation_drawer;
    }

    //region Overridden  library method

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise falls through to the default back
        // handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map must exist and hold the defaults before the adapter is built and before
        // openInitialMenu reads its first entry.
        drawerItems = new LinkedHashMap<>();
        addDefaultItems();

        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        // The adapter is constructed with this map; later map edits are followed by
        // notifyDataSetChanged so the list redraws.
        drawerAdapter = new DrawerItemAdapter(this, drawerItems);
        if (drawerList != null) {
            drawerList.setAdapter(drawerAdapter);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Find our drawer view
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Setup toggle to display hamburger icon with nice animation
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Tie DrawerLayout events to the ActionBarToggle
        if (drawerLayout != null) {
            // Lets the toggle animate its icon as the drawer slides.
            drawerLayout.addDrawerListener(drawerToggle);
        }
        // Sync the toggle indicator with the drawer state
        drawerToggle.syncState();

        // Find our drawer view
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (drawerList != null) {
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Marks the tapped row selected before the screen is swapped.
                    view.setSelected(true);


                    // List position maps to the map's insertion order, so the row and the key
                    // agree as long as the adapter lists entries in that order.
                    String item = getDrawerItemAt(drawerItems, position).getName();
                    selectMenuItem(item);

                }
            });
        }
        // Runs after the map, adapter and navigationView are set, since openInitialMenu returns
        // early when navigationView is null.
        openInitialMenu();
        updateInboxIcon();
        registerRefreshReceiver();
        // The keys come from an array resource and are passed with this activity as the callback;
        // onKey reacts only to "inbox" and "contactUs".
        String noticeEnabledKey[] = getResources().getStringArray(R.array.navigationDrawer_Activity);
        SettingsSync.getInstance().notifyEnabled(noticeEnabledKey, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the receiver registered in onCreate would outlive the activity.
        unregisterRefreshReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the toolbar's hamburger button before the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Read back by openInitialMenu on the next creation; may be null if nothing was selected.
        PreferenceStore.putPreference("last_selected_menu", selectedMenu);
    }
    //endregion

    @Override
    public void onKey(String s) {
        // Both flags are read on each call, but each case uses only the flag of the other optional
        // entry.
        boolean inboxEnabled = (boolean) PreferenceStore.getPreference("inbox", false);
        boolean contactUsEnabled = (boolean) PreferenceStore.getPreference("contactUs", false);
        switch (s) {
            case "inbox":
                // Rebuilds the drawer as Today, Inbox, My Meds, History, then Contact Us when its
                // flag is set, then Settings; with contactUs false this gives five entries.
                removeDefaultItems();
                drawerItems.put(getString(R.string.navigation_menu_today), new DrawerItems(getString(R.string.navigation_menu_today), R.drawable.nav_today_icon));
                drawerItems.put(getString(R.string.navigation_menu_inbox), new DrawerItems(getString(R.string.navigation_menu_inbox), R.drawable.nav_inbox_icon));
                drawerItems.put(getString(R.string.navigation_menu_my_meds), new DrawerItems(getString(R.string.navigation_menu_my_meds), R.drawable.nav_my_meds_icon));
                drawerItems.put(getString(R.string.navigation_menu_history), new DrawerItems(getString(R.string.navigation_menu_history), R.drawable.nav_history_icon));

                if (contactUsEnabled) {
                    drawerItems.put(getString(R.string.navigation_menu_contact_us), new DrawerItems(getString(R.string.navigation_menu_contact_us), R.drawable.nav_contact_icon));
                }
                drawerItems.put(getString(R.string.navigation_menu_settings), new DrawerItems(getString(R.string.navigation_menu_settings), R.drawable.nav_settings_icon));
                break;
            // Mirror of the inbox case: Today, Inbox only when its flag is set, My Meds, History,
            // Contact Us, Settings.
            case "contactUs":
                removeDefaultItems();
                drawerItems.put(getString(R.string.navigation_menu_today), new DrawerItems(getString(R.string.navigation_menu_today), R.drawable.nav_today_icon));
                if (inboxEnabled) {
                    drawerItems.put(getString(R.string.navigation_menu_inbox), new DrawerItems(getString(R.string.navigation_menu_inbox), R.drawable.nav_inbox_icon));
                }
                drawerItems.put(getString(R.string.navigation_menu_my_meds), new DrawerItems(getString(R.string.navigation_menu_my_meds), R.drawable.nav_my_meds_icon));
                drawerItems.put(getString(R.string.navigation_menu_history), new DrawerItems(getString(R.string.navigation_menu_history), R.drawable.nav_history_icon));
                drawerItems.put(getString(R.string.navigation_menu_contact_us), new DrawerItems(getString(R.string.navigation_menu_contact_us), R.drawable.nav_contact_icon));
                drawerItems.put(getString(R.string.navigation_menu_settings), new DrawerItems(getString(R.string.navigation_menu_settings), R.drawable.nav_settings_icon));
                break;
            // Any other key leaves the map alone and skips the redraw.
            default:
                return;
        }
        drawerAdapter.notifyDataSetChanged();
    }
}
