/*
 * Talks to FavoritesService over its Messenger, as a bound client does. Setup registers a reply
 * Messenger with code 1, and request sends one coded message with a bookmark bundle, then waits
 * for the reply. The first test adds with code 3 and checks with 5, reads the stored row straight
 * from the database, removes with 4 and checks again. The second test runs the AddBookmark
 * subscriber synchronously and sees a repeated add rejected with -1.
 */
package com.alvavex.svenbenny.applib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FavoritesServiceTest {
    private final List<Message> replies = new ArrayList<Message>();
    private ServiceController<FavoritesService> controller;
    private FavoritesService favorites;
    private Messenger service;

    @Before
    public void register() throws Exception {
        controller = Robolectric.buildService(FavoritesService.class).create();
        favorites = controller.get();
        service = new Messenger(favorites.onBind(new Intent()));
        Message register = Message.obtain(null, 1);
        // Replies arrive on the main looper. Each is copied with Message.obtain because the looper
        // recycles the original once handleMessage returns.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replies.add(Message.obtain(message));
            }
        });
        service.send(register);
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    /** Sends a request and waits for the reply that the service sends to every client. */
    private Message request(int what, Bundle data) throws Exception {
        Message message = Message.obtain(null, what);
        message.setData(data);
        // The wanted reply is the first message appended after this count. The loop idles the main
        // looper and sleeps 10 ms per pass, for at most 2000 passes.
        int before = replies.size();
        service.send(message);
        for (int i = 0; i < 2000 && replies.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no reply came, this index throws IndexOutOfBoundsException and the test fails.
        return replies.get(before);
    }

    private static Bundle bookmark(String issue, String vertical) {
        Bundle data = new Bundle();
        data.putString("issueID", issue);
        data.putString("verticalID", vertical);
        data.putString("favoriteName", "Kick-off");
        data.putInt("verticalNumber", 3);
        // The type is 1 without a vertical and 2 with one, so bookmark(path, null) gives a type 1
        // row.
        data.putInt("favoriteType", vertical == null ? 1 : 2);
        data.putBoolean("isLocal", true);
        return data;
    }

    @Test
    public void addsChecksListsAndRemovesBookmarks() throws Exception {
        Message added = request(3, bookmark("/issues/7", "v2"));
        assertEquals(3, added.what);
        assertEquals("v2", added.getData().getString("verticalID"));

        assertEquals("/issues/7", request(5, bookmark("/issues/7", "v2")).getData().getString("issueID"));

        // Reads the stored row itself: a single row, with the bundle's favoriteName in
        // bookmark_name and its verticalNumber of 3 in vertical_num.
        Cursor rows = favorites.database.getReadableDatabase().rawQuery("select * from bookmarks", null);
        assertTrue(rows.moveToFirst());
        assertEquals("Kick-off", rows.getString(rows.getColumnIndex("bookmark_name")));
        assertEquals(3, rows.getInt(rows.getColumnIndex("vertical_num")));
        assertEquals(1, rows.getCount());
        rows.close();

        assertEquals(4, request(4, bookmark("/issues/7", "v2")).what);
        // After the removal with code 4, the code 5 reply no longer carries issueID.
        assertFalse(request(5, bookmark("/issues/7", "v2")).getData().containsKey("issueID"));
    }

    @Test
    public void wholeIssueBookmarkIsNotAddedTwice() {
        // Type 1 rows are keyed by the full download path (DownloadSwitchListener), which is on
        // internal storage when no external storage is mounted, as here.
        assertFalse(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
        String path = new File(favorites.getFilesDir(), "my_issues/42").getPath();
        Bundle data = bookmark(path, null);
        // toBlocking().single() subscribes synchronously and requires exactly one emitted value,
        // the Long result of the add; 0 or more means the row went in.
        assertTrue((Long) Observable.create(new FavoritesService.AddBookmark(favorites, data)).toBlocking().single() >= 0);
        // The bookmark is found by 42, the final segment of the stored path.
        assertTrue(favorites.isIssueBookmarked("42"));
        // Adding the same bundle again yields -1 instead of a second row.
        assertEquals(-1L, Observable.create(new FavoritesService.AddBookmark(favorites, data)).toBlocking().single());
    }
}
