/*
 * Shows the stored inbox messages in a list and reloads them from InboxMessageDao on a background
 * task at three points: when the view is created, after a message is deleted, and when a local
 * "refreshDB" broadcast names the "InboxMessages" table. Each reload replaces the shared messages
 * list and hands it to the adapter. Click handlers read positions from that same list, so they
 * index whatever the adapter was last given. A tap opens InboxdetailActivity with the message as
 * an extra, and a long press offers to delete it. The receiver lives from onAttach to onDetach.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.InboxMessage;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InboxdetailActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.InboxMessageAdapter;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.util.ArrayList;

public class InboxFragment extends Fragment {
    /**
     * Backs the adapter; starts as an empty list in onCreateView and is replaced by each list a
     * LoadInboxTask loads.
     */
    private ArrayList<InboxMessage> messages;
    private InboxMessageAdapter adapter;
    /**
     * Held in a field so onDetach can unregister the same instance that onAttach registered.
     */
    private BroadcastReceiver refreshReceiver;

    public InboxFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments Bundle is empty and nothing in the fragment reads it.
     */
    public static InboxFragment newInstance() {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * position is the row index from the long press, used against messages as it stands when the
     * dialog opens.
     */
    private void showDeleteDialog(final int position)
    {
        // The message is looked up when the dialog opens, so a reload meanwhile cannot change it.
        final InboxMessage message = messages.get(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(getString(R.string.delete_message_dlg_title));
        dialogBuilder.setPositiveButton(R.string.delete_message_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(message!=null) {
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.inbox, UserAction.tapInboxMessageDelete,
                            getString(R.string.ga_inbox_message, message.getHeading()), "Inbox Screen");
                }
                // The list is not edited locally; the whole list is reloaded from the DAO after
                // the delete, so it matches the database.
                InboxMessageDao.deleteMessage(message);
                new LoadInboxTask().execute();

            }
        });
        dialogBuilder.setNegativeButton(R.string.delete_message_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.show();

    }

    /**
     * doInBackground reads every message off the main thread into loaded, and onPostExecute then
     * publishes it on the main thread; each run replaces the list wholesale rather than merging.
     */
    private class LoadInboxTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<InboxMessage> loaded;

        protected Void loadMessages(Void... arg0){
            loaded = InboxMessageDao.getAllMessages();
            return null;
        }

        protected void updateList(Void result){
            super.onPostExecute(result);
            // Handed over here, on the main thread, so the list is never changed while shown.
            messages = loaded;
            adapter.setMessages(messages);
            // The adapter always receives the new list, but the redraw is skipped once the
            // fragment is no longer added to an activity.
            if(isAdded()) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadMessages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            updateList(result);
        }
    }

    /**
     * Reloads only when the broadcast's "refreshDBTableName" extra equals "InboxMessages" ignoring
     * case, so "inboxmessages" also matches and other tables are ignored; registration is skipped
     * when there is no activity.
     */
    private void registerReceiver(){
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String table = intent.getStringExtra("refreshDBTableName");
                if (table.equalsIgnoreCase("InboxMessages")) {
                    new LoadInboxTask().execute();
                }
            }
        };
        // listen for database refresh broadcasts
        IntentFilter filter = new IntentFilter("refreshDB");
        if(getActivity()!=null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * Uses the same two conditions as registration, so it never unregisters a receiver that was
     * not created.
     */
    private void unregisterReceiver(){
        if(refreshReceiver!=null&&getActivity()!=null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

    }

    /**
     * The toolbar belongs to the activity layout, not the fragment's view, so it is looked up
     * through getActivity; the options-menu flag is set whether or not a toolbar was found.
     */
    private void setupToolbar()
    {
        Toolbar toolbar=null;
        if(getActivity()!=null)
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if(toolbar!=null) {
            toolbar.setTitle(getResources().getString(R.string.navigation_menu_inbox));
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        setHasOptionsMenu(true);
    }

    private void showHelpIfNeeded()
    {
        // Defaults to true, so the help shows on every visit until the dialog's listener stores
        // false.
        Boolean showHelpTips = (Boolean) PreferenceStore.getPreference("isInboxhelpShown", true);
        if(showHelpTips)
            DialogHelper.showAlertDialog(getActivity(), null, getString(R.string.inbox_help), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceStore.putPreference("isInboxhelpShown", false);
                }
            });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registered at attach rather than view creation, so broadcasts arrive for as long as the
        // fragment is attached.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        // A fresh empty list is created for each view; the empty view stays visible until the
        // first load fills it.
        messages = new ArrayList<InboxMessage>();

        setupToolbar();

        ListView lv = (ListView)rootView.findViewById(R.id.inbox_list);
        adapter = new InboxMessageAdapter(getActivity(),messages);
        lv.setEmptyView(rootView.findViewById(android.R.id.empty));
        lv.setAdapter(adapter);
        new LoadInboxTask().execute();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                InboxMessage message = messages.get(position);
                if(message!=null) {
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.inbox, UserAction.tapInboxMessage,
                            getString(R.string.ga_inbox_message, message.getHeading()), "Inbox Screen");
                }

                Intent intent = new Intent(getActivity(), InboxdetailActivity.class);
                // Passing the object through putExtra requires InboxMessage to be Serializable or
                // Parcelable.
                intent.putExtra("inboxData", messages.get(position));
                startActivity(intent);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showDeleteDialog(position);
                // Returning true consumes the long press, so the tap listener does not also open
                // the message.
                return true;
            }
        });

        showHelpIfNeeded();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on each resume, so returning from the detail screen counts as another view.
        AnalyticsTracker.getInstance().sendScreenView("Inbox Screen");
    }
}
