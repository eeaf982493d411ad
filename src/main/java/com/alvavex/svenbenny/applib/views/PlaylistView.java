/*
 * Fills a single-choice list with one row per playlist item, titled by the last path segment of
 * its URI. A tap rewrites the player's play queue and then posts a "play" request on the default
 * EventBus.
 */
package com.alvavex.svenbenny.applib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.utils.AudioPlaylistPlayer;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tracks of the audio playlist, the current one checked; tapping a track plays the
 * playlist from it.
 */
public class PlaylistView extends ListView {
    public PlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The titles are copied once into a new adapter, so later changes to playlistItems are not
     * shown until this runs again.
     */
    public void setPlayer(final AudioPlaylistPlayer player) {
        final List<String> titles = new ArrayList<String>();
        for (PlaylistItem item : player.playlistItems) {
            titles.add(item.uri.getLastPathSegment());
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, titles));
        setChoiceMode(CHOICE_MODE_SINGLE);
        // A negative currentIndex leaves no row checked.
        if (player.currentIndex >= 0) {
            setItemChecked(player.currentIndex, true);
        }
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The queue becomes the positions from the tapped row to the end: tapping row 2 of
                // 5 queues 2, 3 and 4.
                player.playQueue.clear();
                for (int i = position; i < player.playlistItems.size(); i++) {
                    player.playQueue.add(i);
                }
                AudioPlaylistEvent event = new AudioPlaylistEvent();
                event.mAction = "play";
                EventBus.getDefault().post(event);
            }
        });
    }
}
