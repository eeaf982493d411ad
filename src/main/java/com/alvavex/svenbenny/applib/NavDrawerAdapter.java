/*
 * Renders navigation drawer rows from Pair items, showing first as an image resource and second as
 * the title text. The resource argument is ignored and 0 is passed to the superclass instead; this
 * works because getView is overridden and inflates nav_drawer_item itself.
 */
package com.alvavex.svenbenny.applib;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import football.tribune.R;

public final class NavDrawerAdapter extends ArrayAdapter<Pair<Integer, String>> {
    final BaseReaderActivity activity;

    public NavDrawerAdapter(BaseReaderActivity activity, Context context, int resource, List<Pair<Integer, String>> objects) {
        super(context, 0, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Only a null view is inflated. A recycled row is refilled as is, so every widget below
        // must be set again on each call.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.nav_drawer_item, null);
        }

        Pair<Integer, String> item = getItem(position);

        TextView title = (TextView) view.findViewById(R.id.navigation_drawer_item_title);
        ImageView icon = (ImageView) view.findViewById(R.id.navigation_drawer_item_icon);

        icon.setImageResource(item.first);
        title.setText(item.second);

        view.setTag(item.second);
        return view;
    }
}
