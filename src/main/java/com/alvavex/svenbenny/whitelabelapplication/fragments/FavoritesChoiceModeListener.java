/*
 * Drives the multi-select delete mode of the favorites grid. While the action mode is open it
 * records checked positions in the fragment's selectedPositions list, which is cleared when the
 * mode starts. When the delete item is tapped, it reads each selected row's issue and vertical
 * from the adapter's cursor. For each row it sends message 4 to the favorites service through the
 * fragment's serviceMessenger and posts a FavoriteEvent on EventBus, then it closes the mode.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.alvavex.svenbenny.applib.favorites.FavoritesCursorAdapter;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;

import football.tribune.R;

import de.greenrobot.event.EventBus;

final class FavoritesChoiceModeListener implements AbsListView.MultiChoiceModeListener {
    final FavoritesFragment fragment;

    FavoritesChoiceModeListener(FavoritesFragment favoritesFragment) {
        this.fragment = favoritesFragment;
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // Positions are boxed so that remove(Object) drops the value rather than the element at
        // that index: unchecking position 3 removes the entry 3, not the fourth entry.
        if (checked) {
            this.fragment.selectedPositions.add(Integer.valueOf(position));
        } else {
            this.fragment.selectedPositions.remove(Integer.valueOf(position));
        }
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled;
        if (menuItem.getItemId() == R.id.delete) {
            Cursor cursor = ((FavoritesCursorAdapter) ((AbsListView) this.fragment.getView().findViewById(R.id.favoritesGridView)).getAdapter()).getCursor();
            // Rows are visited in the order they were checked, not in grid order, and each
            // position indexes the cursor directly.
            for (int position : this.fragment.selectedPositions) {
                cursor.moveToPosition(position);
                int issueIdIndex = cursor.getColumnIndex("issue_id");
                int verticalIdIndex = cursor.getColumnIndex("vertical_id");
                int verticalNumIndex = cursor.getColumnIndex("vertical_num");
                String issueId = cursor.getString(issueIdIndex);
                String verticalId = cursor.getString(verticalIdIndex);
                int verticalNum = cursor.getInt(verticalNumIndex);
                // Message code 4 carries the row's issueID and verticalID in its data bundle, and
                // no replyTo is set; a RemoteException is ignored and the loop goes on.
                Message obtainMessage = Message.obtain(null, 4);
                Bundle bundle = new Bundle();
                bundle.putString("issueID", issueId);
                bundle.putString("verticalID", verticalId);
                obtainMessage.setData(bundle);
                try {
                    this.fragment.serviceMessenger.send(obtainMessage);
                } catch (RemoteException e) {
                }
                // The FavoriteEvent carries the same issue and vertical ids plus the vertical
                // number read from vertical_num.
                FavoriteEvent favoriteEvent = new FavoriteEvent();
                favoriteEvent.mIssueID = issueId;
                favoriteEvent.mVerticalID = verticalId;
                favoriteEvent.mVerticalPosition = verticalNum;
                EventBus.getDefault().post(favoriteEvent);
            }
            // Finishing the mode ends the selection, and returning true marks the click as
            // consumed; any other menu item returns false.
            actionMode.finish();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.delete_contextual_menu, menu);
        // Clearing here drops positions left over from an earlier selection, and returning true
        // lets the mode start.
        this.fragment.selectedPositions.clear();
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }
}
