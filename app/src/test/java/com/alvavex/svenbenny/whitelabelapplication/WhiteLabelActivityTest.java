/*
 * Runs WhiteLabelActivity end to end under Robolectric against the local backend server. start()
 * brings up a LauncherHost, launches the manifest's launcher and waits for the Issues screen.
 * Screens are switched by posting a SwitchFragmentEvent or clicking drawer rows, and each screen
 * is found as a resumed fragment tagged with its title. Reader tests open the now-reading issue
 * from the drawer and work on its IssueViewPager. The upgrade and migration tests seed
 * preferences, files and a database before start(). View-tree helpers locate tap targets and
 * texts, and every test assigns host before tearDown stops it.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.retained.BaseWebFragment;
import com.alvavex.svenbenny.applib.retained.IssueFragment;
import com.alvavex.svenbenny.applib.retained.PlaylistFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.vertical.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.gcm.WhiteLabelIntentService;
import com.appboy.Appboy;

import de.greenrobot.event.EventBus;
import football.tribune.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The launcher and its screens, started as the README's start command does, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WhiteLabelActivityTest {
    /**
     * Set by every test before anything can fail, since tearDown calls stop() on it without a null
     * check.
     */
    private LauncherHost host;
    /**
     * Replaced when a test launches a second activity, so resumed() always looks at the latest
     * launcher.
     */
    private WhiteLabelActivity activity;

    private WhiteLabelActivity start() throws Exception {
        host = new LauncherHost().startServices();
        activity = (WhiteLabelActivity) host.launch();
        // The Issues screen resuming is the sign that start-up has finished; the later tests rely
        // on it.
        assertTrue("Issues screen", LauncherHost.settle(() -> resumed(WhiteLabelActivity.issuesTitle) != null, 30000));
        return activity;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Screens are tagged with their titles, so a title doubles as the fragment tag. The result is
     * null until the fragment is resumed.
     */
    private Fragment resumed(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    /**
     * The activity switches screens when it receives a SwitchFragmentEvent on the default bus; the
     * wait fails the test, named after the title, if the screen never resumes.
     */
    private void open(String title) throws Exception {
        EventBus.getDefault().post(new SwitchFragmentEvent(title));
        assertTrue(title, LauncherHost.settle(() -> resumed(title) != null, 10000));
    }

    @Test
    public void startsOnTheIssuesScreenWithTheDrawer() throws Exception {
        start();
        assertTrue(resumed(WhiteLabelActivity.issuesTitle) instanceof IssuesFragment);
        List<String> rows = new ArrayList<String>();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Header rows come first and are skipped. Each item is a Pair whose second value is the
        // row's title.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getCount(); i++) {
            rows.add(((android.util.Pair<Integer, String>) drawer.getItemAtPosition(i)).second);
        }
        // My Account follows the stand-in's subscription state; Alerts and Feedback the brand's Appboy flag
        assertEquals("[Now Reading, Issues, Favorites, My Account, Alerts, Feedback, Live, Help, About]", rows.toString());
        // the device's GCM id (HostPlayServices: from the sender id) goes to Appboy and the backend
        assertTrue(LauncherHost.settle(() -> host.server.received.contains("PUT /v5/device {\"gcm_registration_id\":\"host-000000000000\"}"), 10000));
        // The same id that was sent to the backend must also be set on the Appboy instance.
        assertEquals("host-000000000000", Appboy.getInstance(activity).registrationId);
        // Start-up must not leave a dialog showing over the screen.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        start();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Starts one past the headers, skipping Now Reading. That row opens the reader and adds a
        // back-stack entry, so it is clicked last.
        for (int i = drawer.getHeaderViewsCount() + 1; i < drawer.getCount(); i++) {
            String title = ((android.util.Pair<Integer, String>) drawer.getItemAtPosition(i)).second;
            // The row's position is also passed as its id; no row view is given.
            drawer.performItemClick(null, i, i);
            assertTrue(title, LauncherHost.settle(() -> resumed(title) != null, 10000));
            // Live and My Account are web screens. For those, the load must reach the page URL
            // from the backend config; My Account's URL ends in its session token, so only the
            // prefix is compared.
            if (title.equals(WhiteLabelActivity.liveTitle) || title.equals(WhiteLabelActivity.myAccountTitle)) {
                // the page the config names, served by the stand-in
                String page = "http://127.0.0.1:8089/" + (title.equals(WhiteLabelActivity.liveTitle) ? "live" : "account?session_token=");
                assertTrue(title, LauncherHost.settle(() -> String.valueOf(
                        shadowOf(((BaseWebFragment) resumed(title)).webView).getLastLoadedUrl()).startsWith(page), 10000));
            }
        }
        drawer.performItemClick(null, drawer.getHeaderViewsCount(), 0);
        // The reader resumes as an IssueFragment with exactly one back-stack entry, from this last
        // click.
        assertTrue(LauncherHost.settle(() -> resumed(BaseReaderActivity.nowReadingTag) instanceof IssueFragment
                && activity.getSupportFragmentManager().getBackStackEntryCount() == 1, 10000));
    }

    @Test
    public void archiveDeletesAnIssue() throws Exception {
        start();
        ProductManager products = ProductManager.getInstance();
        // Downloads issue 1 directly through the store; state 4 means the whole issue is present.
        products.startDownload(1L);
        assertTrue("downloaded", LauncherHost.settle(() -> products.products.findById(1, 0).state == 4, 30000));
        // Captured now, because the path is needed after the deletion.
        File folder = new File(products.products.findById(1, 0).issueDirectory);
        // the Issues screen, shown again, offers the downloaded issues
        open(WhiteLabelActivity.aboutTitle);
        open(WhiteLabelActivity.issuesTitle);
        // a choice that was not deleted is gone when the Archive opens again
        openArchive().setItemChecked(0, true);
        delete(DialogInterface.BUTTON_NEGATIVE);
        AbsListView list = openArchive();
        assertEquals(0, list.getCheckedItemCount());
        list.setItemChecked(0, true);
        // This time the delete is confirmed, so the issue's folder must disappear from disk.
        delete(DialogInterface.BUTTON_POSITIVE);
        assertTrue("deleted", LauncherHost.settle(() -> !folder.exists(), 10000));
        assertEquals(1, products.products.findById(1, 0).state);
    }

    /** Opens the Archive from the Issues screen's "Downloaded issues" button. */
    private AbsListView openArchive() throws Exception {
        // Found by its label text, because find returns the first TextView in tree order whose
        // text matches.
        View button = find(activity.getWindow().getDecorView(), activity.getString(R.string.store_archive_button));
        assertTrue("archive button", button != null && button.isShown());
        button.performClick();
        assertTrue(LauncherHost.settle(() -> resumed(WhiteLabelActivity.archiveTitle) != null, 10000));
        AbsListView list = (AbsListView) activity.findViewById(R.id.archive_list);
        // One row, since only issue 1 was downloaded.
        assertEquals(1, list.getCount());
        return list;
    }

    /** Deletes the chosen issues through the action and answers the dialog with the button. */
    private void delete(int answer) throws Exception {
        // The delete action is also found by its title text.
        View delete = find(activity.getWindow().getDecorView(), activity.getString(R.string.delete_menu_title));
        assertNotNull("delete action", delete);
        delete.performClick();
        // Idles so the confirmation dialog is showing before its button is clicked; the second
        // idle lets the chosen answer take effect.
        LauncherHost.settle(() -> false, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        LauncherHost.settle(() -> false, 200);
    }

    @Test
    public void favoritesOpensABookmarkInTheReader() throws Exception {
        start();
        // A bookmark in the demo issue that the launcher unpacks under the files directory, on the
        // vertical v2 titled "Page two".
        String demo = new File(activity.getFilesDir(), "demo/demo").getAbsolutePath();
        activity.addBookmark(demo, "v2", "Page two", 1, 2, true);
        // Polled because the bookmark may be stored asynchronously.
        assertTrue("stored", LauncherHost.settle(() -> FavoritesService.getInstance().isBookmarked(demo, "v2"), 10000));
        open(WhiteLabelActivity.favoritesTitle);
        AbsListView grid = (AbsListView) activity.findViewById(R.id.favoritesGridView);
        // One adapter item and one laid-out row are both needed before the row's views can be
        // read.
        assertTrue("listed", LauncherHost.settle(() -> grid.getCount() == 1 && grid.getChildCount() == 1, 10000));
        assertEquals("Page two", ((TextView) grid.getChildAt(0).findViewById(R.id.vertical_name)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The reader replaces Favorites, so the Favorites fragment is no longer in the manager.
        assertTrue("reader", LauncherHost.settle(() -> resumed(BaseReaderActivity.nowReadingTag) instanceof IssueFragment
                && activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.favoritesTitle) == null, 10000));
        assertEquals(demo, ((IssueFragment) resumed(BaseReaderActivity.nowReadingTag)).issue.path);
    }

    @Test
    public void helpShowsTheDemoIssue() throws Exception {
        start();
        open(WhiteLabelActivity.helpTitle);
        // The help screen's content group is the parent of its progress container. The issue view
        // joins it as a second child once loaded.
        ViewGroup help = (ViewGroup) resumed(WhiteLabelActivity.helpTitle).getView().findViewById(R.id.progress_container).getParent();
        assertTrue("issue shown", LauncherHost.settle(() -> help.getChildCount() == 2, 15000));
        assertEquals(View.GONE, help.findViewById(R.id.progress_container).getVisibility());
    }

    @Test
    public void aPushMessagePostsItsNotificationWhichOpensTheIssue() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // Built like a push delivery: the RECEIVE action, the app's package as category, and a
        // JSON payload for issue 2.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("payload", "{\"issue\": {\"id\": 2, \"title\": \"Second issue\"}}");
        app.sendBroadcast(push);
        // Idles about 100 ms so the broadcast receiver runs and starts its work.
        LauncherHost.settle(() -> false, 100);
        Intent work;
        // Skips started services until it reaches the WhiteLabelIntentService intent. Intents
        // without a component are passed over too.
        do {
            work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (work.getComponent() == null || !WhiteLabelIntentService.class.getName().equals(work.getComponent().getClassName()));
        // Robolectric does not run started services itself, so the intent service is built and
        // handleIntent runs its work synchronously.
        Robolectric.buildIntentService(WhiteLabelIntentService.class, work).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push is posted as notification id 1 with a text that includes the issue title.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("New issue: Second issue", shadowOf(notification).getContentText().toString());

        // The intent wrapped in the notification's PendingIntent, which a tap would send.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Delivered first to the running launcher, as a tap would do while the app is open.
        host.controller.newIntent(open);
        assertTrue("preview of issue 2", LauncherHost.settle(this::previewShown, 10000));
        // opened after the launcher was closed, on a fresh launcher that unpacks its demo issue
        host.controller.pause().stop().destroy();
        // The same intent then starts a new launcher; the services were created by the first
        // launch and are not created again.
        activity = (WhiteLabelActivity) host.launch(open);
        assertTrue("preview over the demo", LauncherHost.settle(() -> previewShown()
                && activity.getSupportFragmentManager().findFragmentByTag(BaseReaderActivity.nowReadingTag) != null, 30000));
    }

    /**
     * The preview is a child fragment of the Issues screen, tagged "preview".
     */
    private boolean previewShown() {
        Fragment issues = resumed(WhiteLabelActivity.issuesTitle);
        return issues != null && issues.getChildFragmentManager().findFragmentByTag("preview") != null;
    }

    @Test
    public void theConfigFailureShowsItsMessage() throws Exception {
        host = new LauncherHost();
        // With the server stopped before the services start, the config fetch fails and the
        // launcher must show its error toast.
        host.server.stop();
        host.startServices();
        activity = (WhiteLabelActivity) host.launch();
        assertTrue(LauncherHost.settle(() -> activity.getString(R.string.unable_to_fetch_appconfig).equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /** Opens the now-reading issue from the drawer; its pager, once the vertical showing is entered. */
    private IssueViewPager read() throws Exception {
        // Each reader test starts the app itself through this helper.
        start();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, drawer.getHeaderViewsCount(), 0);
        // Waits for both the reader fragment and its loaded issue, because the pager is empty
        // until the issue is set.
        assertTrue(LauncherHost.settle(() -> resumed(BaseReaderActivity.nowReadingTag) instanceof IssueFragment
                && ((IssueFragment) resumed(BaseReaderActivity.nowReadingTag)).issue != null, 10000));
        IssueViewPager pager = (IssueViewPager) resumed(BaseReaderActivity.nowReadingTag).getView().findViewById(R.id.pager);
        // The vertical on screen must also be entered (selected) before the tests tap in it.
        assertTrue(LauncherHost.settle(() -> pager.currentVertical() != null && pager.currentVertical().selected, 10000));
        return pager;
    }

    @Test
    public void theReaderSharesItsIssueThroughTheChooser() throws Exception {
        // Registers an activity that accepts a text/plain ACTION_SEND, so the share chooser has a
        // target to offer as its first button.
        ComponentName target = new ComponentName("some.mail", "some.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
        IssueViewPager pager = read();
        // The share item's action view holds the chooser's buttons.
        ViewGroup chooser = (ViewGroup) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).getActionView();
        chooser.getChildAt(0).performClick();
        // The share goes straight to the registered target as the next started activity.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(target, shared.getComponent());
        // the first vertical has a sharing-url, the second none
        assertEquals("http://localhost/demo/v1", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The second vertical has no sharing URL, so the issue's description is shared instead.
        pager.setCurrentItem(1);
        chooser.getChildAt(0).performClick();
        shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(((IssueFragment) resumed(BaseReaderActivity.nowReadingTag)).issue.description, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPopupWhoseBlockIsOutOfViewOpens() throws Exception {
        IssueViewPager pager = read();
        pager.setCurrentItem(1);
        // The tower view of vertical 2, which holds the blocks.
        TowerScrollView tower = (TowerScrollView) pager.currentVertical().getView().findViewById(R.id.TowerView);
        View info = tower.findViewById(BlockLayoutUtils.toViewId("info"));
        // The info block's top margin is greater than the tower's height, so it sits below the
        // visible area.
        assertTrue("below the window", ((ViewGroup.MarginLayoutParams) info.getLayoutParams()).topMargin > tower.getHeight());
        topLink(tower, null).performClick(); // popup://info/open
        // Opening the popup makes its block visible even though it lies out of view.
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void aJumpToAnotherVerticalsBlockLandsAtThatBlock() throws Exception {
        IssueViewPager pager = read();
        topLink(pager.currentVertical().getView(), null).performClick(); // jump://v2/gallery
        // The jump lands on page 1, vertical v2.
        assertEquals(1, pager.getCurrentItem());
        TowerScrollView tower = (TowerScrollView) pager.currentVertical().getView().findViewById(R.id.TowerView);
        // Polled until the gallery block exists and the tower has scrolled exactly to its top.
        assertTrue(LauncherHost.settle(() -> tower.findViewById(BlockLayoutUtils.toViewId("gallery")) != null
                && tower.getScrollY() == tower.findViewById(BlockLayoutUtils.toViewId("gallery")).getTop(), 5000));
    }

    @Test
    public void aLongPressInTheReaderOpensTheTableOfContents() throws Exception {
        IssueViewPager pager = read();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A DOWN with no UP at the pager's centre, in window coordinates.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() / 2, at[1] + pager.getHeight() / 2, 0));
        // Moves the looper clock 100 ms past the long-press timeout, so the long-press callback
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The table of contents opens as a TocDialogFragment tagged "toc".
        assertTrue(LauncherHost.settle(() -> activity.getSupportFragmentManager().findFragmentByTag("toc") instanceof TocDialogFragment, 5000));
    }

    @Test
    public void thePlaylistOpensFromTheReaderAndPlaysTheFirstTrack() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records each MediaPlayer as it is created; the last one is the player the playlist used.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        read();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_playlist);
        // The playlist item must be visible in the reader's menu before it is selected.
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
        String title = activity.getString(R.string.playlistActionBarTitle);
        assertTrue(LauncherHost.settle(() -> resumed(title) instanceof PlaylistFragment, 5000));
        PlaylistFragment playlist = (PlaylistFragment) resumed(title);
        // Tapping row 0 makes index 0 the current track.
        playlist.playlistView.performItemClick(null, 0, 0);
        assertEquals(0, playlist.playlistPlayer.currentIndex);
        Uri track = ((IssueFragment) resumed(BaseReaderActivity.nowReadingTag)).issue.audioTracks.get(0).uri;
        MediaPlayer played = players.get(players.size() - 1);
        // The player's source is the first track's URI. LauncherHost's media info provider gives a
        // source that opens a 5000 ms track, which is what lets it play.
        assertEquals(DataSource.toDataSource(activity, track), shadowOf(played).getDataSource());
        assertTrue(played.isPlaying());
    }

    /** The shown tap target nearest the top of its parent in a view tree. */
    private static View topLink(View view, View best) {
        // Compares getTop, which is measured from each view's own parent; strict less-than keeps
        // the earlier view in tree order on a tie. best passes through the recursion and comes
        // back as the result.
        if (view instanceof ClickableAreaView && view.isShown() && (best == null || view.getTop() < best.getTop())) {
            best = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                best = topLink(((ViewGroup) view).getChildAt(i), best);
            }
        }
        return best;
    }

    @Test
    public void anUpgradeFromAnOldVersionClearsTheDownloadedIssues() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds an older stored version "5.3.9" and an issue file under the downloads folder's
        // my_issues, then expects start-up to delete the file and store "6.1.0".
        app.getSharedPreferences("svenbenny_update_prefs", Context.MODE_PRIVATE).edit().putString("svenbenny_version", "5.3.9").commit();
        File old = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "my_issues/7/issue.xml");
        old.getParentFile().mkdirs();
        old.createNewFile();
        start();
        assertTrue("cleared", LauncherHost.settle(() -> !old.exists(), 10000));
        assertEquals("6.1.0", app.getSharedPreferences("svenbenny_update_prefs", Context.MODE_PRIVATE).getString("svenbenny_version", null));
    }

    @Test
    public void theLegacyIssuesMoveAfterTheMigrationDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stored version already reads 6.1.0. A session token is saved and the elMorro.sqlite
        // database lists one legacy issue folder.
        app.getSharedPreferences("svenbenny_update_prefs", Context.MODE_PRIVATE).edit().putString("svenbenny_version", "6.1.0").commit();
        app.getSharedPreferences("FulfillmentService", Context.MODE_PRIVATE).edit().putString("session_token_key", "token").commit();
        File legacy = new File(app.getFilesDir(), "legacy/old");
        legacy.mkdirs();
        app.getDatabasePath("elMorro.sqlite").getParentFile().mkdirs();
        // The issues table holds just a path column, whose one row points at the legacy folder.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("elMorro.sqlite"), null);
        db.execSQL("create table issues (path text)");
        db.execSQL("insert into issues (path) values (?)", new Object[] {legacy.getAbsolutePath()});
        db.close();
        start();
        // offered once the Issues screen attaches with the backend's config loaded: on the next visit
        open(WhiteLabelActivity.aboutTitle);
        open(WhiteLabelActivity.issuesTitle);
        AlertDialog dialog = null;
        // Keeps the last showing dialog whose title is the migration title.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && activity.getString(R.string.migrate_title).equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull("offered", dialog);
        // Accepting moves the folder into the service's issuesDirectory under the same name and
        // deletes the old database.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("moved", LauncherHost.settle(() -> !legacy.exists(), 5000));
        assertTrue(new File(FulfillmentService.getInstance().issuesDirectory, "old").isDirectory());
        assertFalse(app.getDatabasePath("elMorro.sqlite").exists());
    }

    /**
     * Depth-first; returns the first TextView whose text equals the string, or null. contentEquals
     * also accepts styled text, and visibility is not checked.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
