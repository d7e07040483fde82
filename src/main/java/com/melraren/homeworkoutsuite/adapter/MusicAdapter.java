/*
 * Binds a list of Music to plain one-line rows for a ListView.
 */
package com.melraren.homeworkoutsuite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melraren.homeworkoutsuite.model.Music;

import java.util.List;

/**
 * One row a track, showing its name. The list is the caller's, so its changes show after
 * notifyDataSetChanged.
 */
public class MusicAdapter extends ArrayAdapter<Music> {

    public MusicAdapter(Context context, List<Music> musicList) {
        super(context, android.R.layout.simple_list_item_1, musicList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the simple_list_item_1 TextView and fills it with
        // toString, so setting the name afterwards replaces that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
