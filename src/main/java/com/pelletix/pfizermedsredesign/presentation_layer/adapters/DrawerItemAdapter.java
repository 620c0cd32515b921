/*
 * Shows navigation drawer entries, each with an icon and a name, from a LinkedHashMap keyed by
 * string. Positions follow the map's insertion order: getItemAt turns a list position into the key
 * at that index and looks up its entry. Both getItem and getView go through getItemAt.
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
import com.pelletix.pfizermedsredesign.data_model.DrawerItems;

import java.util.LinkedHashMap;

public class DrawerItemAdapter extends BaseAdapter{

    private final LayoutInflater inflater;
    private final LinkedHashMap<String, DrawerItems> drawerItems;

    public DrawerItemAdapter(Context context, LinkedHashMap<String, DrawerItems> drawerItems){
        this.inflater = LayoutInflater.from(context);
        this.drawerItems = drawerItems;
    }

    /**
     * Copies the key set into an array on each call and indexes it. A position outside 0 to size -
     * 1 throws from the array access.
     */
    private DrawerItems getItemAt(LinkedHashMap map, int pos){
        return (DrawerItems) map.get(map.keySet().toArray()[pos]);
    }

    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(drawerItems, position);
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0, so entries are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder holder;
        // Rows are recycled through a tag holder, so the icon and text views are looked up only
        // when a row is first inflated.
        if(convertView == null){
            holder = new DrawerItemHolder();
            convertView = inflater.inflate(R.layout.drawer_list_item,parent,false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.drawer_list_item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.drawer_list_item_text);
            convertView.setTag(holder);
        }else{
            holder = (DrawerItemHolder) convertView.getTag();
        }
        // The drawable goes in as the background, not the image source; getView resolves the entry
        // twice, once for the icon and once for the name.
        holder.iconView.setBackgroundResource(getItemAt(drawerItems, position).getDrawableId());
        holder.nameText.setText(getItemAt(drawerItems, position).getName());
        return convertView;
    }

    static class DrawerItemHolder {
        private ImageView iconView;
        private TextView nameText;
    }




}
