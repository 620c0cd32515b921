/*
 * Feeds a list of inbox messages into a ListView-style widget, one inflated row per message
 * showing its heading, sub-heading and a read or unread icon. getView reuses recycled rows through
 * a holder stored in the row's tag, so the three child view lookups run only once per inflated
 * row.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.InboxMessage;

import java.util.ArrayList;

public class InboxMessageAdapter extends BaseAdapter {
    private ArrayList<InboxMessage> messages;
    private final LayoutInflater inflater;

    public InboxMessageAdapter(Context context, ArrayList<InboxMessage> messages) {
        inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    /**
     * Only swaps the backing list; the widget learns of the change only after the caller calls
     * notifyDataSetChanged.
     */
    public void setMessages(ArrayList<InboxMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * Every row reports id 0, so a message is identified by its position, not its id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final InboxViewHolder holder;
        // A null v means no recycled row is available: a row is inflated and its holder is
        // attached as the tag, so later calls with a recycled row read the holder back instead of
        // searching the view tree again.
        if (v == null) {
            holder = new InboxViewHolder();
            v = inflater.inflate(R.layout.item_inbox_list, parent, false);
            holder.statusIcon = (ImageView) v.findViewById(R.id.iv_message_status);
            holder.contentText = (TextView) v.findViewById(R.id.tv_message_content);
            holder.headerText = (TextView) v.findViewById(R.id.tv_message_header);
            v.setTag(holder);
        } else {
            holder = (InboxViewHolder) v.getTag();
        }

        holder.headerText.setText(messages.get(position).getHeading());
        holder.contentText.setText(messages.get(position).getSubHeading());
        // Both states set the icon explicitly, so a recycled row never keeps the read state of the
        // message it showed before.
        holder.statusIcon.setBackgroundResource(messages.get(position).isRead() ? R.drawable.readmessage_icon : R.drawable.unread_message_icon);
        return v;
    }

    static class InboxViewHolder {
        TextView headerText;
        TextView contentText;
        ImageView statusIcon;
    }
}
