/*
 * Before each test, unpacks the demo issue from the app's assets into a fresh temporary folder and
 * gives the second vertical's popups a radio group and an address. It then parses the issue into
 * an MIBIssue. show passes the issue and URL to IssueHost through static fields, adds the fragment
 * to a plain FragmentActivity, and idles the main looper. After that, the view tree, the
 * IssueViewPager and its cached VerticalFragments exist before a test touches them. The tests page
 * between verticals and slides, scroll the tower, dispatch popup URIs through UriRouter, tap
 * clickable areas, and use the table of contents and bookmark icon. They also check the loading
 * fragment that takes a vertical's place while its downloaded marker is missing.
 */
package com.alvavex.svenbenny.mibkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.adapters.VerticalFragmentPagerAdapter;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parser.IssueParser;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.UriRouter;
import com.alvavex.svenbenny.mibkit.vertical.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.vertical.VerticalFragment;
import com.alvavex.svenbenny.mibkit.vertical.VerticalLoadingFragment;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import football.tribune.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The demo issue read in the issue screen that IssueViewFactory builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueViewFactoryTest {
    /**
     * A fresh folder per test, deleted afterwards, so XML edits and .downloaded markers never
     * carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Fragment showing the issue the way IssueFragment and HelpFragment do. */
    public static class IssueHost extends Fragment {
        /**
         * Set by show just before the fragment is added and read in onCreateView. Being static,
         * they keep the previous test's values until show overwrites them.
         */
        static MIBIssue issue;
        static String issueUrl;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // STORE receives the bookmark calls the built issue view makes.
            return new IssueViewFactory().createIssueView(this, STORE, 0, issue, issueUrl, "agent");
        }
    }

    /**
     * Static, so it outlives a single test; the bookmark test clears it first.
     */
    static final List<String> bookmarks = new ArrayList<String>();
    static final BookmarkStore STORE = new BookmarkStore() {
        public boolean isBookmarked(String mibPath, String verticalId) { return false; }
        public void setBookmarked(String mibPath, String verticalId, boolean bookmarked) { }
        // Records each add as vertical id, title, position and type joined by spaces, for example
        // v1 Welcome 0 2.
        public void addBookmark(String mibPath, String verticalId, String title, int position, int type, boolean notify) {
            bookmarks.add(verticalId + " " + title + " " + position + " " + type);
        }
        public void removeBookmark(String mibPath, String verticalId) { }
    };

    private MIBIssue issue;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private IssueViewPager pager;

    @Before
    public void unpackDemo() throws Exception {
        // The image loader is a process-wide singleton, so it is initialised only when not yet
        // inited.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        File dir = tmp.newFolder("demo");
        try (ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("demo/demo.zip"))) {
            // For each zip entry, parent folders are made first and directory entries stop there.
            // File entries get the current entry's bytes copied, and ZipInputStream ends the
            // stream at that entry's end.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                file.getParentFile().mkdirs();
                if (!entry.isDirectory())
                    Files.copy(zip, file.toPath());
            }
        }
        Path v2 = dir.toPath().resolve("verticals/v2/vertical.xml"); // the inline popup in a radio group, the modal one with an address
        Files.writeString(v2, Files.readString(v2).replace("<popup type=\"0\"", "<popup type=\"0\" radio-group=\"facts\"")
                .replace("<popup type=\"1\"", "<popup type=\"1\" url=\"http://127.0.0.1:1/photo\""));
        // Parsing comes after the edits, so the issue model sees the added attributes.
        issue = IssueParser.parse(dir.getPath(), RuntimeEnvironment.getApplication().getResources());
    }

    private void show(String issueUrl) {
        IssueHost.issue = issue;
        IssueHost.issueUrl = issueUrl;
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IssueHost()).commit();
        // Idling runs the commit and the fragment's onCreateView; only after that can the pager be
        // found.
        idle();
        pager = (IssueViewPager) activity.findViewById(R.id.pager);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VerticalFragment vertical(int position) {
        // Returns the adapter's cached fragment for that page, which is null while a loading
        // fragment takes its place.
        return ((VerticalFragmentPagerAdapter) pager.getAdapter()).getCachedFragment(position);
    }

    /**
     * Walks depth-first in child order, so found lists clickable areas in layout order.
     */
    private static void collectClickables(View view, List<View> found) {
        if (view instanceof ClickableAreaView)
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectClickables(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void pagesToTheNextVerticalAndTheNextSlide() {
        show(null);
        // The demo issue has three verticals, one page each.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(vertical(0).selected);

        // Moving the deck to item 1 should make its current slide the one with id s2.
        DeckViewPager deck = (DeckViewPager) vertical(0).getView().findViewById(R.id.deckViewPager);
        deck.setCurrentItem(1);
        idle();
        assertEquals("s2", deck.getCurrentSlide().id);

        pager.setCurrentItem(1);
        idle();
        assertTrue(vertical(1).selected);
        assertFalse(vertical(0).selected);
    }

    @Test
    public void towerShowsTheBlocksInSightAndSwapsThemWhenScrolled() {
        issue.mibVersion = null; // no mib-version: the layer order falls back to that of 5.0
        show(null);
        pager.setCurrentItem(1);
        idle();
        TowerScrollView tower = (TowerScrollView) vertical(1).getView().findViewById(R.id.TowerView);
        ViewGroup content = (ViewGroup) tower.getChildAt(0);
        // Before scrolling, only the top block has a view; the map block further down has none
        // yet.
        assertNotNull(content.findViewById(BlockLayoutUtils.toViewId("top")));
        assertNull(content.findViewById(BlockLayoutUtils.toViewId("map")));

        // Scrolling down by the content's full height takes the top block out of sight, so its
        // view is removed and the map block's view added.
        tower.scrollTo(0, content.getHeight());
        idle();
        assertNull(content.findViewById(BlockLayoutUtils.toViewId("top")));
        assertNotNull(content.findViewById(BlockLayoutUtils.toViewId("map")));
    }

    @Test
    public void popupLinksOpenAndCloseTheInlinePopup() {
        show(null);
        pager.setCurrentItem(1);
        idle();
        TowerScrollView tower = (TowerScrollView) vertical(1).getView().findViewById(R.id.TowerView);
        // Scrolling down brings the info popup's block into the tower, where the popup starts
        // hidden.
        tower.scrollTo(0, tower.getChildAt(0).getHeight());
        View popup = tower.findViewById(BlockLayoutUtils.toViewId("info"));
        assertEquals(View.GONE, popup.getVisibility());

        // Opening an inline popup changes its visibility in place and starts no activity.
        UriRouter.dispatch(Uri.parse("popup://info/open"), activity);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        UriRouter.dispatch(Uri.parse("popup://info/close"), activity);
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void modalPopupOpensAsItsOwnDialog() {
        show(null);
        pager.setCurrentItem(1);
        idle();
        // The modal popup shows as the modal_popup dialog fragment. It also starts WebViewActivity
        // with the address written into the XML in unpackDemo.
        UriRouter.dispatch(Uri.parse("popup://photo"), activity);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("modal_popup"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/photo", page.getStringExtra("url"));
    }

    @Test
    public void tappedJumpLinkGoesToItsVertical() {
        show(null);
        List<View> clickables = new ArrayList<View>();
        collectClickables(vertical(0).getView(), clickables);
        // The first clickable area of the first vertical is expected to move the pager to page 1.
        clickables.get(0).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void scrollToAMissingBlockOfAVerticalWithoutTowerStaysPut() {
        show(null);
        // On the first vertical, which shows a deck, an unknown block id must leave the deck at
        // item 0 without throwing.
        vertical(0).scrollToBlock("nothing");
        assertEquals(0, ((DeckViewPager) vertical(0).getView().findViewById(R.id.deckViewPager)).getCurrentItem());
    }

    @Test
    public void pausingAndResumingAVerticalWithMediaKeepsItsMediaManagers() throws Exception {
        show(null);
        pager.setCurrentItem(2);
        idle();
        // mediaManagers is private and read by reflection. Two pause and resume cycles must leave
        // its size unchanged, so resuming does not add managers again.
        Field managers = VerticalFragment.class.getDeclaredField("mediaManagers");
        managers.setAccessible(true);
        int before = ((List<?>) managers.get(vertical(2))).size();
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(before, ((List<?>) managers.get(vertical(2))).size());
    }

    @Test
    public void bookmarkIconBookmarksTheVerticalWithItsTitleAndPosition() {
        // Cleared because the static list keeps entries from earlier tests.
        bookmarks.clear();
        show(null);
        vertical(0).getView().findViewById(R.id.bookmarkIcon).performClick();
        // The first vertical's bookmark records id v1, title Welcome, position 0 and type 2.
        assertEquals("[v1 Welcome 0 2]", bookmarks.toString());
    }

    @Test
    public void tocListsTheVerticalsAndJumps() {
        show(null);
        TocDialogFragment.newInstance(issue).show(activity.getSupportFragmentManager(), "toc");
        idle();
        TocDialogFragment toc = (TocDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("toc");
        List<View> entries = new ArrayList<View>();
        collectClickables(toc.getView(), entries);
        // There is one clickable entry per vertical, three in all.
        assertEquals(3, entries.size());

        // Tapping the third entry should jump to page 2 and dismiss the dialog.
        entries.get(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("toc"));
    }

    @Test
    public void verticalWithoutDownloadedMarkerShowsTheLoadingFragment() throws IOException {
        // Only v1 is marked downloaded. With an issue URL given, v2, which has no marker, is
        // expected to show the loading frame instead of its vertical.
        new File(issue.path + "/verticals/v1/.downloaded").createNewFile();
        show("http://127.0.0.1:1/demo");
        assertNotNull(vertical(0));
        pager.setCurrentItem(1);
        idle();
        assertNull(vertical(1));
        assertNotNull(pager.findViewById(R.id.vertical_loading_frame));
    }

    @Test
    public void loadingFragmentMakesWayForTheVerticalWhenItArrives() throws IOException {
        new File(issue.path + "/verticals/v1/.downloaded").createNewFile();
        show("http://127.0.0.1:1/demo");
        pager.setCurrentItem(1);
        idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        VerticalLoadingFragment loading = null;
        // Finds the loading fragment among the host's child fragments by its vertical_link
        // argument, v2.
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (f instanceof VerticalLoadingFragment && "v2".equals(f.getArguments().getString("vertical_link")))
                loading = (VerticalLoadingFragment) f;
        // The marker is created before onComplete, so the vertical counts as downloaded when the
        // loading fragment reports completion.
        new File(issue.path + "/verticals/v2/.downloaded").createNewFile();
        loading.onComplete();
        idle();
        assertNotNull(vertical(1));
        assertTrue(vertical(1).selected);
        // Once the vertical replaces the loading fragment, the loading fragment is removed from
        // the host's child fragments.
        assertFalse(host.getChildFragmentManager().getFragments().contains(loading));
    }
}
