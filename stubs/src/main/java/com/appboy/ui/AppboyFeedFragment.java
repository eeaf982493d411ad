/*
 * Stand-in for the Appboy Android SDK's news feed fragment (no registry serves Appboy): a support-v4
 * Fragment showing the feed. Without a server the feed has no cards, so it shows its empty text.
 */
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AppboyFeedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout feed = new FrameLayout(getActivity());
        ListView cards = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText("No news right now.");
        feed.addView(cards);
        feed.addView(empty);
        cards.setEmptyView(empty);
        return feed;
    }
}
