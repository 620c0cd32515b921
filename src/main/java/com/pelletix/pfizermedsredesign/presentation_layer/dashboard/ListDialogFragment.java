/*
 * Pops up a dialog listing the entries of a resource id given to newInstance, and reports the
 * tapped entry's text to an optional listener before dismissing itself. newInstance stores the id
 * in the arguments, and onCreateView reads it back, builds a DialogListAdapter from it and
 * attaches the click handler.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DialogListAdapter;

/**
 * This class represents a pop up dialog containing a list of items.
 */
public class ListDialogFragment extends DialogFragment {
    /**
     * Set through setListener rather than the arguments; while it is null, a tap only dismisses
     * the dialog.
     */
    private ItemSelectListener listener;

    public static ListDialogFragment newInstance(int resourceList) {

        ListDialogFragment frag = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("resourceList", resourceList);
        frag.setArguments(args);

        return frag;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The title feature is requested while the view is being created, before the dialog
            // shows its content, so the dialog appears without a title bar.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Yields 0 if the dialog was created without going through newInstance.
        int resourceList = getArguments().getInt("resourceList");

        ListView listView = (ListView) view.findViewById(R.id.dialog_list);
        final DialogListAdapter adapter = new DialogListAdapter(getActivity(), resourceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item's toString is what the listener receives. dismiss runs whether
                // or not a listener is set.
                if (listener != null)
                    listener.onItemSelected(adapter.getItem(position).toString());
                dismiss();
            }
        });

        return view;
    }

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }
}
