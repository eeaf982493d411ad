/*
 * Shows the user's bookmarks in a grid backed by a cursor over the favorites database and acts on
 * taps. onStart binds FavoritesService, and FavoritesServiceConnection then stores the service
 * messenger, sends replyMessenger and creates the SQLite loader. The loader's cursors reach the
 * adapter through the loader callbacks, and FavoritesHandler forces a reload on the service's
 * message 4. onStop sends message 2 and unbinds. A tap on an available issue opens it or jumps
 * within it; otherwise the issue's product is offered for download or purchase.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.favorites.FavoritesCursorAdapter;
import com.alvavex.svenbenny.applib.retained.BaseToolbarFragment;
import com.alvavex.svenbenny.applib.retained.IssueFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import football.tribune.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class FavoritesFragment extends BaseToolbarFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Set and cleared by FavoritesServiceConnection; guards the message and unbind in onStop.
     */
    boolean bound;
    private FavoritesCursorAdapter adapter;
    /**
     * Created by FavoritesServiceConnection once the service connects; onCreateLoader hands it out
     * and FavoritesHandler forces it to reload.
     */
    SQLiteCursorLoader loader;
    private AbsListView.MultiChoiceModeListener choiceModeListener = new FavoritesChoiceModeListener(this);
    /**
     * Sent as replyTo so that the service's messages arrive at FavoritesHandler on the thread that
     * built this fragment.
     */
    final Messenger replyMessenger = new Messenger(new FavoritesHandler(this));
    /**
     * Null until the service connects, and again after it disconnects.
     */
    Messenger serviceMessenger;
    private ServiceConnection serviceConnection = new FavoritesServiceConnection(this);
    /**
     * Grid positions checked in the current delete mode, filled and cleared by
     * FavoritesChoiceModeListener.
     */
    final ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        // The adapter starts with no cursor, and each finished load replaces the current one.
        this.adapter.swapCursor(cursor);
    }

    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args and returns the loader that already exists.
        return this.loader;
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader<Cursor> cursorLoader) {
        // Drops the cursor so the grid no longer reads data from a reset loader.
        this.adapter.swapCursor(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if needed; the rest of the setup waits for
        // onServiceConnected.
        getActivity().bindService(new Intent(getActivity(), FavoritesService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.bound) {
            // Message 2 carries replyMessenger as replyTo and is sent before unbinding; a
            // RemoteException is ignored.
            Message obtainMessage = Message.obtain(null, 2);
            obtainMessage.replyTo = this.replyMessenger;
            try {
                this.serviceMessenger.send(obtainMessage);
            } catch (RemoteException e) {
            }
            getActivity().unbindService(this.serviceConnection);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setActionBarTitle(R.string.favorites_title);
        View view = layoutInflater.inflate(R.layout.favorites_fragment, null);
        AbsListView absListView = (AbsListView) view.findViewById(R.id.favoritesGridView);
        // Maps the bookmark_name column to the vertical_name view of each favorites_item; the
        // cursor stays null until the first load finishes.
        this.adapter = new FavoritesCursorAdapter(getActivity(), R.layout.favorites_item, null, new String[]{"bookmark_name"}, new int[]{R.id.vertical_name}, 1);
        absListView.setAdapter(this.adapter);
        // A long press starts the delete action mode.
        absListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        absListView.setMultiChoiceModeListener(this.choiceModeListener);
        absListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DebugLog.log(TAG, "Item clicked: " + position);
        // Reads the tapped row from the adapter's current cursor at the clicked position.
        Cursor cursor = ((FavoritesCursorAdapter) ((AbsListView) getView().findViewById(R.id.favoritesGridView)).getAdapter()).getCursor();
        cursor.moveToPosition(position);
        // A row whose issue_available is 1 is opened; any other value goes to the download or
        // purchase path below.
        if (cursor.getInt(cursor.getColumnIndex("issue_available")) == 1) {
            int verticalNum = cursor.getInt(cursor.getColumnIndex("vertical_num"));
            String issuePath = cursor.getString(cursor.getColumnIndex("issue_id"));
            IssueFragment issueFragment = (IssueFragment) getFragmentManager().findFragmentByTag(BaseReaderActivity.nowReadingTag);
            // If the tapped issue differs from the one the now-reading IssueFragment holds, a
            // LoadNewMIBEvent loads it from the saved vertical; otherwise the open issue jumps to
            // that vertical.
            if (!issuePath.equals(issueFragment.issue.path)) {
                LoadNewMIBEvent loadNewMIBEvent = new LoadNewMIBEvent();
                loadNewMIBEvent.mMIBPath = issuePath;
                loadNewMIBEvent.mStartVertical = verticalNum;
                EventBus.getDefault().post(loadNewMIBEvent);
                return;
            }
            JumpEvent jumpEvent = new JumpEvent();
            jumpEvent.mVerticalPosition = verticalNum;
            EventBus.getDefault().post(jumpEvent);
            // This fragment removes itself before the switch to the reading screen is posted.
            getFragmentManager().beginTransaction().remove(this).commit();
            EventBus.getDefault().post(new SwitchFragmentEvent(BaseReaderActivity.nowReadingTag));
            return;
        }
        // The switch to the issues screen is posted before the id is parsed, so it happens even
        // when parsing fails and the toast is shown.
        EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle));
        String issuePath = cursor.getString(cursor.getColumnIndex("issue_id"));
        long productId;
        try {
            // The product id is the path's last segment, so a path ending in /812 gives 812.
            productId = Long.valueOf(issuePath.substring(issuePath.lastIndexOf(File.separator) + 1));
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), R.string.favorite_download_failure_string, Toast.LENGTH_LONG).show();
            return;
        }
        // An id with no matching product does nothing further.
        ProductInfo productInfo = ProductManager.getInstance().products.findById(productId, 0);
        if (productInfo != null) {
            // State 1 opens the download confirmation and state 0 posts a purchase request; any
            // other state is ignored.
            if (productInfo.state == 1) {
                DownloadConfirmDialog.newInstance(R.string.favorites_download_title, R.string.favorites_download_message, issuePath).show(getFragmentManager(), null);
            }
            if (productInfo.state == 0) {
                EventBus.getDefault().post(new PurchaseProductEvent(productInfo));
            }
        }
    }
}
