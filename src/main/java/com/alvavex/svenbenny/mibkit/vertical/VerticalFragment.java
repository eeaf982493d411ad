/*
 * Shows one vertical, a page parsed from vertical.xml under the given path, as a horizontal deck
 * of slides, a vertically scrolling tower, or both. It keeps the vertical's media, HTML blocks,
 * clickable areas and popups in step with what is on screen. onCreate reads the arguments and
 * computes the scaled issue size and borders, onCreateView parses the model and wires the pager,
 * indicator and tower, and onViewCreated registers for sticky EventBus events and restores saved
 * playback state. Bus events for selection, transitions, double taps, block scrolling and
 * slide-show visibility then drive playSlideMedia and pauseSlideMedia, which share one main
 * MediaHandle, extra handles made by createMediaManager, remembered play flags and once-only play
 * lists. onPause saves and releases the handles, and onResume rebuilds them only while this
 * fragment is selected.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.StyleResources;
import com.alvavex.svenbenny.mibkit.adapters.SlidePagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.SlideShowVisibilityEvent;
import com.alvavex.svenbenny.mibkit.events.TransitionEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockItemVisitor;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.Deck;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.Transition;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupStyle;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.MediaActions;
import com.alvavex.svenbenny.mibkit.utils.MediaHandle;
import com.alvavex.svenbenny.mibkit.utils.MediaManagerProvider;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.DeckViewSlideIndicator;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollListener;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Implements TowerScrollListener so the tower can report its scroll offset; onCreateView registers
 * this fragment as that listener only when the vertical has knockback, and onTowerScrolled then
 * fades the deck.
 */
public class VerticalFragment extends Fragment implements TowerScrollListener
{
    static final String logTag = VerticalFragment.class.getSimpleName();
    /**
     * Set when the article is entered; on unselection the gap to the current time becomes the
     * analytics "duration" in seconds. It stays null if the fragment is unselected without having
     * been entered, and then no duration is sent.
     */
    private Time openedTime;
    /**
     * Fed by the touch listener on the deck pager and the tower; its listener turns single taps
     * into HotZoneEvents and long presses into LongPressEvents.
     */
    GestureDetector gestureDetector;
    /**
     * Looked up only when bookmarks are enabled; its alpha shows whether this vertical is
     * bookmarked.
     */
    private View bookmarkIcon;
    private boolean bookmarkEnabled;
    /**
     * Compared with VerticalSelectedEvent.mIssueGUID to decide whether a selection is meant for
     * this fragment, and sent as the "issue" analytics parameter.
     */
    String issueGuid;
    /**
     * Shared by every instance; newInstance overwrites it only with a non-null store, while
     * setBookmarkStore overwrites it unconditionally.
     */
    static BookmarkStore bookmarkStore;

    /**
     * Gate for media with playMode 2 in the slide, slide-show and handleMediaEvent paths: the
     * first such play sets it, and while it is set further playMode 2 starts there are skipped. It
     * is saved with the instance state, handed to the tower in onArticleEntered, and cleared at
     * the end of each onResume.
     */
    private boolean returnedFromExternalMedia = false;


    /**
     * Becomes true the first time this fragment is selected and is only ever OR-ed, never cleared;
     * saved state uses it to choose between restoring media directly and parking it for onResume.
     */
    private boolean wasSelected = false;
    /**
     * Set by onArticleEntered and never reset here; onResume calls onArticleEntered only while it
     * is false, so a resume does not repeat the entry analytics and autoplay.
     */
    private boolean selectionTriggered = false;
    /**
     * When true, a vertical whose own orientation does not match gets a GONE view, and no turn
     * overlay is used.
     */
    private boolean hideIfInvalidOrientation = false;
    /**
     * Set in onCreateView when the vertical fixes an orientation other than the current one; while
     * true the fragment refuses selection and onSaveInstanceState does not save the main media
     * handle directly.
     */
    private boolean invalidOrientation = false;

    /**
     * Keyed by mediaId: whether that video was playing when its slide or slide-show page was last
     * hidden, so non-autoplay media can resume later. Written to the instance state as
     * "<mediaId>_playing" and read back by restoreMediaPlayingStates.
     */
    private Map<String,SlideShowState> mediaPlayingStates = new HashMap<String,SlideShowState>();
    /**
     * mediaIds already auto-played with autoplayMode 4; such media is skipped once listed.
     * Restored from any saved state.
     */
    public ArrayList<String> mediaPlayedIssueList =  new ArrayList<String>();
    /**
     * mediaIds already auto-played with autoplayMode 3; such media is skipped once listed.
     * Restored from saved state only after a change of orientation.
     */
    public ArrayList<String> mediaPlayedVerticalList =  new ArrayList<String>();

    /**
     * Mutable holder for one play flag, so map entries can be replaced as views are hidden and
     * shown.
     */
    private class SlideShowState
    {
        boolean enabled;
    }

    // gesture listener; onDown returns true so that further gestures are delivered
    private class SlideShowGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent ev)
        {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Maps the tap position to a zone using the margins and compact mode, then posts it
            // on the event bus.
            HotZoneEvent event = new HotZoneEvent();
            event.mZone = MIBUtils.getHotZone(e, displayMetrics, hotzoneMargin, issueBorder, compact);
            EventBus.getDefault().post(event);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // The long-press event carries no position or issue, unlike the position-checked
            // events handled below.
            EventBus.getDefault().post(new LongPressEvent());
        }
    }

    /**
     * Margin from the arguments, handed to the tap hot-zone lookup, the deck pager and the tower.
     */
    float hotzoneMargin;

    public String verticalName;
    // path to the directory holding vertical.xml
    private String path;
    /**
     * Passed to the parser and used together with the vertical id for the bookmark lookup.
     */
    String mibPath;

    // models
    public Vertical vertical;
    /**
     * Margins derived in onCreate from the display and the scaled issue size; its top and side
     * margins shift the bookmark icon, indicator and tower, and the top margin is subtracted when
     * scrolling the tower to a block.
     */
    DisplayConfig issueBorder;
    /**
     * Copied from vertical.knockbackAlpha; both the double-tap and the tower-scroll fades clamp
     * the deck alpha to at least 1 - minDeckAlpha.
     */
    private float minDeckAlpha;
    /**
     * Issue size after scaling, in pixels; it sizes the tower and the compact layout and feeds
     * both fade formulas.
     */
    private IssueSize issueSize;

    /**
     * Assigned in onCreateView; stays null when no view was built or the view was hidden early.
     */
    private DeckViewPager deckPager;
    private TowerScrollView towerView;

    /**
     * Index of this vertical; bus events carrying an mPosition are acted on only when it equals
     * this value, and the main media handle is created with it.
     */
    public int position;
    boolean compact;
    /**
     * Factor from BlockLayoutUtils.getScaleFactor, applied to the issue size and passed to the
     * parser and adapters.
     */
    private float scale;

    // state variables
    public boolean selected;
    /**
     * Id of the slide whose media playSlideMedia last started; the page listener uses it to find
     * the previous slide on its first page change.
     */
    public String currentSlideId;

    /**
     * Main handle, created in onCreate with this fragment's position; most plays and pauses go
     * through it.
     */
    public MediaHandle mediaManager;
    /**
     * Extra handles made by createMediaManager; the listener removes each when mediaStopped is
     * reported, and all are released on pause and on unselection.
     */
    ArrayList<MediaHandle> mediaManagers = new ArrayList<MediaHandle>();
    /**
     * Main-handle state parked while the fragment is paused or not selected; onResume restores and
     * clears it when selected, and onSaveInstanceState hands it on when the handle is not active.
     */
    private Bundle savedMediaState;
    /**
     * Saved states of extra handles from onPause; onResume turns each back into a tracked handle
     * when selected. When not selected they remain, and later pauses append the states of any new
     * handles.
     */
    private ArrayList<Bundle> pendingMediaStates = new ArrayList<Bundle>();

    /**
     * Passed only to the tower adapter.
     */
    private String mibVersion;

    /**
     * Same as the full factory with hideIfInvalidOrientation false, so a wrong orientation shows
     * the turn overlay instead of hiding the view.
     */
    public static VerticalFragment newInstance(int position, String path, BookmarkStore bookmarkStore, String issueGuid, String mibPath, float hotzoneMargin, String verticalName, IssueSize size, boolean compact, boolean enableBookmark, String mibVersion, int mibOrientation)
    {
        return newInstance(position, path, bookmarkStore, issueGuid, mibPath, hotzoneMargin, verticalName, size, compact, enableBookmark, mibVersion, mibOrientation, false);
    }

    /**
     * Packs everything into the argument bundle so the fragment can be recreated by the system;
     * the keys must match those read in onCreate.
     */
    public static VerticalFragment newInstance(int position, String path, BookmarkStore bookmarkStore, String issueGuid, String mibPath, float hotzoneMargin, String verticalName, IssueSize size, boolean compact, boolean enableBookmark, String mibVersion, int mibOrientation, boolean hideIfInvalidOrientation)
    {
        VerticalFragment f = new VerticalFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        args.putString("path", path);
        args.putString("issueGuid", issueGuid);
        args.putString("mibPath", mibPath);
        args.putFloat("hotzoneMargin", hotzoneMargin);
        args.putString("verticalName", verticalName);
        args.putParcelable("Issue size", size);
        args.putBoolean("compactVertical", compact);
        args.putBoolean("enableBookmark", enableBookmark);
        args.putString("mibVersion", mibVersion);
        args.putInt("mib_orientation", mibOrientation);
        args.putBoolean("hide_if_invalid_orientation", hideIfInvalidOrientation);
        f.setArguments(args);
        // The bookmark store is static, so the last fragment created with a store sets it for all
        // instances; the cover passes none.
        if (bookmarkStore != null)
            VerticalFragment.bookmarkStore = bookmarkStore;
        return f;
    }

    /**
     * Replaces the store for every instance, null included.
     */
    public static void setBookmarkStore(BookmarkStore bookmarkStore)
    {
        VerticalFragment.bookmarkStore = bookmarkStore;
    }

    /**
     * Orientation required by the whole issue; UNDEFINED means any orientation is allowed.
     */
    private int mibOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Reads the arguments, restores the selection flags, creates the gesture detector and the main
     * media handle, and computes the scaled size and borders. Needs an attached activity, and the
     * "Issue size" argument must be non-null because its height and width are read without a
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IssueSize fallbackSize = null;
        Bundle args = getArguments();
        if (args != null)
        {
            position = args.getInt("pos");
            path = args.getString("path");
            issueGuid = args.getString("issueGuid");
            mibPath = args.getString("mibPath");
            hotzoneMargin = args.getFloat("hotzoneMargin");
            verticalName = args.getString("verticalName");
            fallbackSize = args.getParcelable("Issue size");
            compact = args.getBoolean("compactVertical");
            bookmarkEnabled = args.getBoolean("enableBookmark");
            mibVersion = args.getString("mibVersion");
            mibOrientation = args.getInt("mib_orientation");
            hideIfInvalidOrientation = args.getBoolean("hide_if_invalid_orientation");
        }
        // Only these three flags are read here; the media lists and handle state are restored
        // later in onViewCreated.
        if (savedInstanceState != null)
        {
            // if there is a saved state, use that to determine if view has been selected before ("wasSelected")
            wasSelected = savedInstanceState.getBoolean("wasSelected", false);
            selectionTriggered = savedInstanceState.getBoolean("selectionTriggered", false);
            returnedFromExternalMedia = savedInstanceState.getBoolean("return from external media");
        }

        // The detector and the main handle are tied to the activity present at creation time.
        gestureDetector = new GestureDetector(getActivity(), new SlideShowGestureListener());

        mediaManager = new MediaHandle(getActivity(), position);

        // get display information
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation = getResources().getConfiguration().orientation;

        // calculate view size
        scale = BlockLayoutUtils.getScaleFactor(getResources().getDisplayMetrics(), fallbackSize);
        // Each dimension is scaled and truncated by the int cast: height 1024 at scale 1.5 gives
        // 1536, and a product of 1023.9 becomes 1023. The arguments are given height first, then
        // width.
        issueSize = new IssueSize((int) (fallbackSize.height * scale), (int) (fallbackSize.width * scale));
        // Built from the raw display metrics and the current orientation, so the margins belong to
        // the orientation in which the fragment was created.
        issueBorder = new DisplayConfig(metrics, orientation, issueSize.height, issueSize.width);
    }

    /**
     * Writes nothing of its own when no vertical was parsed, so a later restore sees only the
     * defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (vertical != null)
        {
            outState.putBoolean("selectionTriggered", selectionTriggered);
            outState.putBoolean("wasSelected", wasSelected);
            outState.putBoolean("return from external media", returnedFromExternalMedia);

            // The vertical's layoutMode is stored under "orientation"; onViewCreated compares it
            // with the configuration's orientation to detect a rotation.
            outState.putInt("orientation", vertical.layoutMode);
            // The slide id is stored only for dual layouts whose pager currently shows a slide.
            if (vertical.dualLayout && deckPager != null && deckPager.getCurrentSlide() != null)
            {
                outState.putString("selectedSlideId", deckPager.getCurrentSlide().id);
            }
            outState.putStringArrayList("media has played once issue list", mediaPlayedIssueList);
            outState.putStringArrayList("media has played once vertical list", mediaPlayedVerticalList);
            // An active main handle writes its own state when the orientation is valid; otherwise
            // a state parked by onPause or onViewCreated is handed to MediaHandle.transferState
            // with this position.
            if (!invalidOrientation && mediaManager.active)
            {
                mediaManager.saveState(outState);
            }
            else if (savedMediaState != null)
            {
                MediaHandle.transferState(savedMediaState, outState, position);
            }
            // One boolean per remembered media, under the same "_playing" suffix that
            // restoreMediaPlayingStates reads.
            for (Map.Entry<String, SlideShowState> entry : this.mediaPlayingStates.entrySet())
            {
                outState.putBoolean(entry.getKey() + "_playing", entry.getValue().enabled);
            }
        }
    }

    /**
     * Uses registerSticky so sticky events posted before the view existed, such as a selection or
     * a scroll request, are delivered now; onDestroyView unregisters. The rest restores the played
     * lists, the slide and media state, and decides on the turn overlay.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        EventBus bus = EventBus.getDefault();
        bus.registerSticky(this);
        // restore saved position
        boolean resetSelectedSlide = false;
        if (savedInstanceState != null)
        {
            int currentOrientation = this.getResources().getConfiguration().orientation;
            int savedOrientation = savedInstanceState.getInt("orientation", currentOrientation);
            // A missing "orientation" key defaults to the current orientation, so
            // resetSelectedSlide is true only when a stored value differs, for example stored
            // portrait and now landscape.
            resetSelectedSlide = (savedOrientation != currentOrientation);
            if (resetSelectedSlide)
            {
                // The per-vertical play list survives only a rotation; otherwise the field keeps
                // its current contents.
                this.mediaPlayedVerticalList = savedInstanceState.getStringArrayList("media has played once vertical list");
            }
            this.mediaPlayedIssueList = savedInstanceState.getStringArrayList("media has played once issue list");
        }
        // The slide is chosen again by id rather than index; the first slide with that id wins,
        // and no match leaves the pager where it is.
        if (resetSelectedSlide && vertical != null && vertical.dualLayout)
        {
            // if vertical is a dual layout and there is a savedInstance, set the page to the saved slide Id
            String slideId = savedInstanceState.getString("selectedSlideId", null);
            if (slideId != null && vertical != null && vertical.getDeck() != null && deckPager != null)
            {
                ArrayList<Slide> slideArrayList = vertical.getDeck().slides;
                for (int i = 0; i < slideArrayList.size(); i++)
                {
                    if (slideArrayList.get(i).id.equals(slideId))
                    {
                        deckPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
        if (vertical != null)
        {
            // if there's saved state, pass it to the media manager to restore the media state
            if (savedInstanceState != null)
            {
                // Saved media goes straight to the main handle only when this fragment is selected
                // now, had been selected before and has a valid orientation; one selected before
                // but not now parks it in savedMediaState for onResume, and one never selected
                // ignores it.
                if (!invalidOrientation && wasSelected && selected)
                    mediaManager.restoreState(savedInstanceState);
                else if (wasSelected)
                {
                    if (savedMediaState == null)
                        savedMediaState = new Bundle();
                    MediaHandle.transferState(savedInstanceState, savedMediaState, position);
                }

                // Play flags are rebuilt for media found directly in deck slides and tower blocks;
                // media without a saved flag get false.
                if (vertical.getDeck() != null)
                {
                    for (Slide slide : vertical.getDeck().slides)
                    {
                        for (Block block : slide.blocks)
                        {
                            restoreMediaPlayingStates(block, savedInstanceState);
                        }
                    }
                }
                if (vertical.getTower() != null)
                {
                    for (Block block : vertical.getTower().blocks)
                    {
                        restoreMediaPlayingStates(block, savedInstanceState);
                    }
                }
            }
        }
        // Runs only with hideIfInvalidOrientation off and when the vertical or the issue fixes an
        // orientation.
        if (vertical != null && !hideIfInvalidOrientation && (vertical.orientation != Configuration.ORIENTATION_UNDEFINED || mibOrientation !=Configuration.ORIENTATION_UNDEFINED))
        {
            View overlay = view.findViewById(IdResources.turn_overlay);
            Configuration config = getResources().getConfiguration();
            // The overlay shows when either fixed orientation differs from the current one, e.g.
            // vertical UNDEFINED, issue landscape, device portrait. Its touch listener returns
            // true, so touches never reach the content below.
            if ((config.orientation != vertical.orientation && vertical.orientation != Configuration.ORIENTATION_UNDEFINED) ||
                (config.orientation != mibOrientation && mibOrientation != Configuration.ORIENTATION_UNDEFINED))
            {
                overlay.setVisibility(View.VISIBLE);
                overlay.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Covers only the direct items of the block and replaces any existing entry for each mediaId.
     */
    private void restoreMediaPlayingStates(Block block, Bundle savedInstanceState)
    {
        for (AbstractBlockItem item : block.items)
        {
            if (MediaBlock.class.isInstance(item))
            {
                MediaBlock mediaBlock = (MediaBlock) item;
                SlideShowState state = new SlideShowState();
                state.enabled = savedInstanceState.getBoolean(mediaBlock.mediaId + "_playing", false);
                this.mediaPlayingStates.put(mediaBlock.mediaId, state);
            }
        }
    }

    /**
     * Saves and releases the active main handle into savedMediaState, saves and releases every
     * extra handle into pendingMediaStates, then pauses media blocks and deactivates HTML blocks
     * found by the vertical's visitor. onResume undoes the handle part only when selected.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mediaManager.active)
        {
            if (savedMediaState == null)
                savedMediaState = new Bundle();
            mediaManager.saveState(savedMediaState);
            mediaManager.release();
        }
        for (MediaHandle h : mediaManagers)
        {
            Bundle state = new Bundle();
            h.saveState(state);
            h.release();
            pendingMediaStates.add(state);
        }
        // Cleared after the loop so the released handles are not released again on unselection.
        mediaManagers.clear();

        if (vertical != null)
        {
            vertical.forEachBlockItem(new BlockItemVisitor()
            {
                @Override
                public void visit(AbstractBlockItem blockItem2)
                {
                    if (MediaBlock.class.isInstance(blockItem2))
                    {
                        // "pause" only pauses the media view, so the released main manager is
                        // passed rather than a new manager that would stay in mediaManagers.
                        MediaActions.perform(getActivity(), getView(), mediaManager, (MediaBlock) blockItem2, "pause", vertical.id, issueGuid);
                    }
                    else if (HtmlBlock.class.isInstance(blockItem2))
                    {
                        // Only HTML blocks with an existing WebView are paused.
                        ((HtmlBlock) blockItem2).setActive(false);
                    }
                }
            });
        }
    }

    /**
     * While selected, restores the parked main handle, recreates one DEFAULT_MODE handle per
     * pending bundle, and enters the article if that has not happened since creation.
     */
    @Override
    public void onResume()
    {
        if (selected)
        {
            if (savedMediaState != null)
            {
                mediaManager.restoreState(savedMediaState);
                savedMediaState = null;
            }
            for (Bundle b : pendingMediaStates)
            {
                MediaHandle h = new MediaHandle(this.getActivity(), MediaHandle.DEFAULT_MODE);
                h.restoreState(b);
                mediaManagers.add(h);
            }
            pendingMediaStates.clear();
            if (!selectionTriggered)
            {
                onArticleEntered();
            }
        }
        // Cleared only after onArticleEntered and the tower have seen the value from before the
        // pause.
        returnedFromExternalMedia = false;
        super.onResume();
        // vertical is null when onCreateView found no vertical.xml; the selection branch above runs
        // before super.onResume only to restore media before the fragment is marked resumed.
        if (vertical != null)
        vertical.forEachBlockItem(new BlockItemVisitor()
        {
            @Override
            public void visit(AbstractBlockItem blockItem2)
            {
                if (HtmlBlock.class.isInstance(blockItem2))
                {
                    ((HtmlBlock) blockItem2).onReenterArticle();
                }
            }
        });
    }

    /**
     * Only the vertical at the event's position consumes it; the sticky copy is removed so a later
     * registration does not scroll again.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ScrollToBlockEvent event)
    {
        if (position == event.mPosition)
        {
            // sticky event, clear
            EventBus.getDefault().removeStickyEvent(event);
            scrollToBlockWithAction(event.mBlockID, event.mAction);
        }
    }

    /**
     * Toggles the tower's visibility when the vertical has both a tower and a deck. With
     * knockback, hiding the tower makes the deck fully opaque and showing it recomputes a faded
     * alpha.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DoubleTapEvent event)
    {
        if (position == event.mPosition)
        {
            if (vertical.towerAndDeck && vertical.getDeck() != null && towerView != null)
            {
                boolean towerWasShown = towerView.getVisibility() != View.INVISIBLE;
                towerView.setVisibility(towerWasShown ? View.INVISIBLE : View.VISIBLE);
                if (vertical.hasKnockback && deckPager != null)
                {
                    // Example: height 2000, scrollY 500 and minDeckAlpha 0.6 give (1 - 1000/2000)
                    // * 0.6 = 0.3, which the floor 1 - 0.6 raises to 0.4.
                    float alpha = (1 - towerView.getScrollY() * 2f / issueSize.height) * minDeckAlpha;
                    if (alpha < (1 - minDeckAlpha))
                        alpha = 1 - minDeckAlpha;
                    if (towerWasShown)
                        alpha = 1;
                    deckPager.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * A null transition returns to slide 0 if the pager is elsewhere or still scrolling; otherwise
     * the pager moves, with that transition, to the slide whose id matches toSlide.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TransitionEvent event)
    {
        if (position == event.mPosition)
        {
            DebugLog.log("VerticalFragment", "TransitionEvent received!");
            if (event.mTransition == null)
            {
                DebugLog.log("VerticalFragment", "Empty TransitionEvent!");
                if (deckPager.getCurrentItem() != 0 || (deckPager.scroller != null && !deckPager.scroller.isFinished()))
                {
                    DebugLog.log("VerticalFragment", "Changing to view 0!");
                    deckPager.setCurrentItemWithTransition(0, new Transition());
                }
            }
            else
            {
                Deck deck = vertical.getDeck();
                if (deck != null)
                {
                    ArrayList<Slide> slideArrayList = deck.slides;
                    int slideNum = 0;
                    // The loop does not stop at a match, so the last slide with a case-insensitive
                    // match wins; with no match slideNum stays 0 and the first slide is shown.
                    for (int i = 0; i < slideArrayList.size(); i++)
                    {
                        if (slideArrayList.get(i).id.equalsIgnoreCase(event.mTransition.toSlide))
                        {
                            slideNum = i;
                        }
                    }
                    DebugLog.log("VerticalFragment", "not empty, changing to position " + slideNum);
                    deckPager.setCurrentItemWithTransition(slideNum, event.mTransition);
                }
            }
        }
    }

    /**
     * The sticky event is consumed only by the fragment it matches. Any other fragment that is
     * selected treats it as its own unselection: it deactivates HTML, stops slide shows, pauses
     * the current slide, resets the tower, stops and releases its media and posts "Article
     * Viewed".
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(VerticalSelectedEvent event)
    {
        // if this event is about another fragment, ignore it
        if (event.mPosition == position && issueGuid.equals(event.mIssueGUID))
        {
            EventBus.getDefault().removeStickyEvent(event);
            // This local hides the field and holds the selection from before the event, so a
            // repeated event for an already selected vertical does not enter the article again.
            boolean wasSelected = this.selected;
            // In an invalid orientation the fragment stays unselected and wasSelected is not newly
            // set.
            this.selected = !this.invalidOrientation;
            this.wasSelected |= this.selected;
            if (!invalidOrientation && !wasSelected)
            {
                onArticleEntered();
            }
        }
        else if (selected)
        {
            // this fragment was just unselected, do everything necessary
            selected = false;

            vertical.forEachBlockItem(new BlockItemVisitor()
            {
                @Override
                public void visit(AbstractBlockItem blockItem2)
                {
                    if (HtmlBlock.class.isInstance(blockItem2))
                    {
                        ((HtmlBlock) blockItem2).setActive(false);
                    }
                    else if (SlideShowBlock.class.isInstance(blockItem2))
                    {
                        SlideShowBlock slideShowBlock = (SlideShowBlock) blockItem2;
                        if (slideShowBlock.autoPlay)
                            slideShowBlock.stopAutoPlay();
                        // -1 means no page is visible, so the visibility handler pauses media on
                        // every page of the slide show.
                        onEventMainThread(new SlideShowVisibilityEvent(slideShowBlock, -1, getView()));
                    }
                }
            });

            DebugLog.log(logTag, "onVerticalUnselected " + position);

            if (deckPager != null)
            {
                Slide currentSlide = deckPager.getCurrentSlide();
                if (currentSlide != null)
                {
                    pauseSlideMedia(currentSlide);
                }
            }

            if (towerView != null)
                towerView.reset();

            // The main handle is stopped but not released; the extra handles are released and
            // forgotten.
            mediaManager.stopAll();
            for (MediaHandle h : mediaManagers)
            {
                h.release();
            }
            mediaManagers.clear();

            // Posted for the time spent: article id, issue guid and, when the article was entered,
            // the duration.
            AnalyticsEvent e = new AnalyticsEvent();
            e.mEventDescription = "Article Viewed";

            if (this.vertical != null)
            {
                e.mParameters.put("article", this.vertical.id);
            }
            e.mParameters.put("issue", this.issueGuid);

            if (openedTime != null)
            {
                Time closedTime = new Time();
                closedTime.setToNow();
                // the elapsed time in seconds, the precision of Time
                long dur = (closedTime.toMillis(false) - openedTime.toMillis(false)) / 1000;
                e.mParameters.put("duration", String.valueOf(dur));
            }
            EventBus.getDefault().post(e);
        }
    }

    /**
     * This event is sent by the slideshowadapter as an event to show that it is visible.
     * We pause all audio not in our slide and we make active all elements in our slide.
     *
     * @param e The event that showed the slideshow
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final SlideShowVisibilityEvent e)
    {
        // A one-element array lets the anonymous visitor set the flag; the match is by identity
        // and exact class, so a slide show from another vertical is ignored.
        final boolean[] correctEventForFragment = new boolean[]
        {
                false
        };
        vertical.forEachBlockItem(new BlockItemVisitor()
        {
            @Override
            public void visit(AbstractBlockItem blockItem2)
            {
                if (blockItem2.getClass() == SlideShowBlock.class && e.getSlideShowBlock() == blockItem2)
                {
                    correctEventForFragment[0] = true;
                }
            }
        });
        if (!correctEventForFragment[0])
        {
            return; // the slideshow does not belong to this fragment
        }
        // Pause actions below get this container as their root, while play actions and view
        // lookups use this fragment's own view.
        View rootView = e.getContainer();
        if (rootView == null)
            return;

        List<Block> blocks = e.getSlideShowBlock().blocks;
        int visibleItem = e.getVisibleItem();
        Block visibleBlock = null;
        // for the visible block, set media to be active and activate their on-load functions
        if (visibleItem >= 0 && visibleItem < blocks.size())
        {
            visibleBlock = blocks.get(e.getVisibleItem());
            for (AbstractBlockItem item : visibleBlock.items)
            {
                if (ClickableAreaBlock.class.isInstance(item))
                {
                    ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;
                    if (clickableAreaBlock.trigger == TriggerType.Visible)
                        clickableAreaBlock.activate(getActivity());
                }
                else if (MediaBlock.class.isInstance(item))
                {
                    MediaBlock mediaBlock = (MediaBlock) item;
                    // playMode 4 media gets a fresh tracked handle; other modes use the main
                    // handle after three gates, each skipping just this item via continue.
                    // playMode 2 plays only while returnedFromExternalMedia is clear, and
                    // autoplayMode 4 and 3 media play only if their mediaId is not yet in the
                    // issue or vertical list, being added when played.
                    if (mediaBlock.autoplayMode != 0)
                    {
                        if (mediaBlock.playMode == 4)
                            MediaActions.perform(this.getActivity(), getView(), createMediaManager(), mediaBlock, "play", vertical.id, issueGuid);
                        else
                        {
                            if (mediaBlock.playMode == 2)
                            {
                                if (returnedFromExternalMedia)
                                {
                                    continue;
                                }
                                else
                                {
                                    this.returnedFromExternalMedia = true;
                                }
                            }
                            if (mediaBlock.autoplayMode == 4)
                            {
                                if (this.mediaPlayedIssueList.contains(mediaBlock.mediaId))
                                {
                                    continue;
                                }
                                else
                                {
                                    this.mediaPlayedIssueList.add(mediaBlock.mediaId);
                                }
                            }

                            if (mediaBlock.autoplayMode == 3)
                            {
                                if (this.mediaPlayedVerticalList.contains(mediaBlock.mediaId))
                                {
                                    continue;
                                }
                                else
                                {
                                    this.mediaPlayedVerticalList.add(mediaBlock.mediaId);
                                }
                            }
                            MediaActions.perform(this.getActivity(), getView(), mediaManager, mediaBlock, "play", vertical.id, issueGuid);
                        }
                    }
                    else
                    {
                        // restore the state this media had when it was last visible inside the slide show
                        AlvaVexVideoView mediaView = (AlvaVexVideoView) getView().findViewById(BlockLayoutUtils.toViewId(mediaBlock.mediaId));
                        if (mediaView != null)
                        {
                            // Resumes only a video remembered as playing and not already playing;
                            // a view that is not built yet is left alone.
                            SlideShowState state = this.mediaPlayingStates.get(mediaBlock.mediaId);
                            //only continue the play if it was previously playing
                            if (state != null && state.enabled && !mediaView.isPlaying())
                                mediaView.start(); // was previously paused, continue playing.
                        }
                    }
                }
                else if (HtmlBlock.class.isInstance(item))
                {
                    HtmlBlock htmlBlock = (HtmlBlock) item;
                    htmlBlock.setActive(true);
                }
            }
        }
        // for all non-visible blocks, pause media and deactivate html items
        for (Block b : blocks)
        {
            // Only playMode 0 media is paused and has its play flag recorded; other media on
            // hidden pages is not touched here.
            if (b != visibleBlock)
            {
                for (AbstractBlockItem item : b.items)
                {
                    if (MediaBlock.class.isInstance(item))
                    {
                        MediaBlock mediaBlock = (MediaBlock) item;
                        if (mediaBlock.playMode == 0)
                        {
                            AlvaVexVideoView mediaView = (AlvaVexVideoView) getView().findViewById(BlockLayoutUtils.toViewId(mediaBlock.mediaId));
                            // only if the media view is already initialized, remember whether it was playing
                            if (mediaView != null)
                            {
                                SlideShowState state = new SlideShowState();
                                state.enabled = mediaView.isPlaying();
                                this.mediaPlayingStates.put(mediaBlock.mediaId, state);
                            }
                            MediaActions.perform(this.getActivity(), rootView, mediaManager, mediaBlock, "pause", vertical.id, issueGuid);
                        }
                    }
                    else if (HtmlBlock.class.isInstance(item))
                    {
                        HtmlBlock htmlBlock = (HtmlBlock) item;
                        htmlBlock.setActive(false);
                    }
                }
            }
        }
    }

    /**
     * Starts the current slide's media unless the pager is still scrolling, lets the tower apply
     * and update the return flag, starts the analytics timer, posts "Article Entered" and marks
     * the selection as triggered.
     */
    private void onArticleEntered()
    {
        DebugLog.log(logTag, "onVerticalSelected " + position);
        // start slide media
        Slide currentSlide = deckPager.getCurrentSlide();
        if (currentSlide != null)
        {
            if (!deckPager.mScrolling)
            {
                playSlideMedia(currentSlide);
            }
        }

        // initialize tower state
        if (towerView != null)
            returnedFromExternalMedia = towerView.applyReturnState(returnedFromExternalMedia);


        // Analytics - time when the article was entered
        openedTime = new Time();
        openedTime.setToNow();
        // Analytics - column entered (start timer)
        AnalyticsEvent e = new AnalyticsEvent();
        e.mEventDescription = "Article Entered";
        e.mParameters.put("issue", this.issueGuid);
        e.mParameters.put("article", vertical.id);
        EventBus.getDefault().post(e);
        // Marks the entry so onResume does not call this method again.
        selectionTriggered = true;
    }

    /**
     * Records the slide as current and activates what it shows: autoplay media through the same
     * gates as the slide-show handler, remembered videos, HTML, visible-triggered clickable areas
     * and nested slide shows. Blocks whose popup is not initially visible are skipped entirely.
     */
    void playSlideMedia(Slide slide)
    {
        currentSlideId = slide.id;
        for (Block block : slide.blocks)
        {
            if (block.popup != null && !block.popup.initiallyVisible)
            {
                continue;
            }
            for (AbstractBlockItem item : block.items)
            {
                if (MediaBlock.class.isInstance(item))
                {
                    MediaBlock mediaBlock = (MediaBlock) item;
                    if (mediaBlock.autoplayMode != 0)
                    {
                        if (mediaBlock.playMode == 4)
                            MediaActions.perform(this.getActivity(), getView(), this.createMediaManager(), mediaBlock, "play", vertical.id, issueGuid);
                        else
                        {
                            if (mediaBlock.playMode == 2)
                            {
                                if (returnedFromExternalMedia)
                                {
                                    continue;
                                }
                                else
                                {
                                    this.returnedFromExternalMedia = true;
                                }
                            }
                            if (mediaBlock.autoplayMode == 4)
                            {
                                if (this.mediaPlayedIssueList.contains(mediaBlock.mediaId))
                                {
                                    continue;
                                }
                                else
                                {
                                    this.mediaPlayedIssueList.add(mediaBlock.mediaId);
                                }
                            }
                            if (mediaBlock.autoplayMode == 3)
                            {
                                if (this.mediaPlayedVerticalList.contains(mediaBlock.mediaId))
                                {
                                    continue;
                                }
                                else
                                {
                                    this.mediaPlayedVerticalList.add(mediaBlock.mediaId);
                                }
                            }

                            MediaActions.perform(this.getActivity(), getView(), mediaManager, mediaBlock, "play", vertical.id, issueGuid);
                        }
                    }
                    else
                    {
                        // restore the state this media had when the slide was last visible
                        AlvaVexVideoView mediaView = (AlvaVexVideoView) getView().findViewById(BlockLayoutUtils.toViewId(mediaBlock.mediaId));
                        if (mediaView != null)
                        {
                            SlideShowState state = this.mediaPlayingStates.get(mediaBlock.mediaId);
                            if (state != null && state.enabled && !mediaView.isPlaying())
                                mediaView.start(); // was previously paused, continue playing.
                        }
                    }
                }
                else if (HtmlBlock.class.isInstance(item))
                {
                    HtmlBlock htmlBlock = (HtmlBlock) item;
                    htmlBlock.setActive(true);
                }
                else if (ClickableAreaBlock.class.isInstance(item))
                {
                    ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;
                    if (clickableAreaBlock.trigger == TriggerType.Visible)
                        clickableAreaBlock.activate(getActivity());
                }
                else if (SlideShowBlock.class.isInstance(item))
                {
                    SlideShowBlock slideShowBlock = (SlideShowBlock) item;
                    if (slideShowBlock.autoPlay)
                        slideShowBlock.startAutoPlay();
                    // A slide show whose pager is not built yet reports -1, so its pages count as
                    // hidden until a later visibility event.
                    onEventMainThread(new SlideShowVisibilityEvent(slideShowBlock, slideShowBlock.viewPager != null ? slideShowBlock.viewPager.getCurrentItem() : -1, getView()));
                }
            }
        }
    }

    /**
     * Counterpart of playSlideMedia: records and pauses playMode 0 media, deactivates HTML, and
     * stops nested slide shows, sending each a -1 visibility event so their pages pause too.
     * Unlike playSlideMedia it also covers popup blocks that are not initially visible.
     */
    void pauseSlideMedia(Slide slide)
    {
        for (Block block : slide.blocks)
        {
            for (AbstractBlockItem item : block.items)
            {
                if (MediaBlock.class.isInstance(item))
                {
                    MediaBlock mediaBlock = (MediaBlock) item;
                    if (mediaBlock.playMode == 0)
                    {
                        AlvaVexVideoView mediaView = (AlvaVexVideoView) getView().findViewById(BlockLayoutUtils.toViewId(mediaBlock.mediaId));
                        // only if the media view is already inizialized, remember whether it was playing
                        if (mediaView != null)
                        {
                            SlideShowState state = new SlideShowState();
                            state.enabled = mediaView.isPlaying();
                            this.mediaPlayingStates.put(mediaBlock.mediaId, state);
                        }
                        MediaActions.perform(this.getActivity(), getView(), mediaManager, mediaBlock, "pause", vertical.id, issueGuid);
                    }
                }
                else if (HtmlBlock.class.isInstance(item))
                {
                    HtmlBlock htmlBlock = (HtmlBlock) item;
                    htmlBlock.setActive(false);
                }
                else if (SlideShowBlock.class.isInstance(item))
                {
                    SlideShowBlock slideShowBlock = (SlideShowBlock) item;
                    if (slideShowBlock.autoPlay)
                        slideShowBlock.stopAutoPlay();
                    onEventMainThread(new SlideShowVisibilityEvent(slideShowBlock, -1, getView()));
                }
            }
        }
    }


    /**
     * Parses vertical.xml for the current orientation and scale, then builds the layout: bookmark
     * icon, deck pager with indicator, tower with its adapter and knockback, and compact sizing.
     * Returns null without a container or when parsing yields no vertical; a SAXException is
     * printed and ends the same way.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // if no container is provided, no view will be created
        if (container == null)
        {
            DebugLog.log(logTag, "No container for view, no view created");
            return null;
        }

        DebugLog.log("VerticalFragment", "Creating view for " + path);

        // parse the model
        vertical = null;
        if (path != null)
        {
            try
            {
                vertical = VerticalParser.parseVertical(path + "/vertical.xml", this.getResources().getConfiguration().orientation, true, scale, mibPath, this.issueGuid);
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }

            if (vertical == null)
            {
                DebugLog.log(logTag, "No vertical.xml for vertical, no view created");
                return null;
            }
        }

        // The vertical's own orientation is invalid only when set and different from the current
        // configuration.
        invalidOrientation = vertical.orientation != Configuration.ORIENTATION_UNDEFINED && vertical.orientation != this.getResources().getConfiguration().orientation;

        // set up layout
        VerticalView view = (VerticalView) inflater.inflate(LayoutResources.vertical, container, false);
        // Returns early, so the bookmark, pager and tower setup below does not run and deckPager
        // and towerView stay unset.
        if (invalidOrientation && hideIfInvalidOrientation)
        {
            view.setVisibility(View.GONE);
            return view;
        }
        // add bookmark icon
        if (bookmarkEnabled)
        {
            // The icon's margins are shifted by the issue border, by the side margin only outside
            // compact mode; alpha 0 hides an unbookmarked icon while it stays clickable.
            bookmarkIcon = view.findViewById(IdResources.bookmarkIcon);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookmarkIcon.getLayoutParams();
            params.topMargin += issueBorder.topMargin;
            if (!compact)
                params.rightMargin += issueBorder.sideMargin;
            bookmarkIcon.setLayoutParams(params);
            bookmarkIcon.setOnClickListener(new BookmarkToggleListener(this));
            if (bookmarkStore != null)
            {
                boolean bookmarked = bookmarkStore.isBookmarked(mibPath, vertical.id);
                bookmarkIcon.setAlpha(bookmarked ? 1 : 0);
            }
        }
        Deck deck = vertical.getDeck();
        deckPager = (DeckViewPager) view.findViewById(IdResources.deckViewPager);
        if (deck != null) // dual mode
        {
            // get and set up deck view pager
            deckPager.setVerticalPosition(this.position);
            deckPager.setHotZoneMargin(hotzoneMargin);
            deckPager.setIssueBorder(issueBorder);
            deckPager.setCompact(compact);
            // The adapter receives the slides together with the scaled issue size and the scale.
            deckPager.setAdapter(new SlidePagerAdapter(deck.slides, getActivity(), issueSize, scale));

            // add slide indicator
            DeckViewSlideIndicator indicator = (DeckViewSlideIndicator) view.findViewById(IdResources.deckViewIndicator);
            indicator.setDeckViewPager(deckPager);
            indicator.setOnPageChangedListener(pageChangeListener);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !compact)
            {
                // shift the indicator by the side margin
                FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                indicatorParams.leftMargin += issueBorder.sideMargin;
                indicator.setLayoutParams(indicatorParams);
            }
            // if there is at most 1 slide, hide the indicator
            if (deckPager.getCount() <= 1)
            {
                indicator.setVisibility(View.GONE);
                // An empty deck shows an opaque black background.
                if (deckPager.getCount() == 0)
                    deckPager.setBackgroundColor(0xFF000000); //make background black then
            }
        }
        else
        {
            // if the deck is empty, remove the whole view pager
            deckPager.setVisibility(View.GONE);
        }

        // get and set up tower view
        Tower tower = vertical.getTower();
        // Looked up even without a tower, since the gesture listener is attached to it in both
        // cases.
        towerView = (TowerScrollView) view.findViewById(IdResources.TowerView);
        // The gesture detector sees the touches of deck and tower without taking them from them.
        View.OnTouchListener gestureTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch to the pager or tower, so swiping and scrolling
                // still work.
                return false;
            }
        };
        deckPager.setOnTouchListener(gestureTouchListener);
        towerView.setOnTouchListener(gestureTouchListener);
        if (tower != null)
        {
            // The content height computed by this adapter becomes the minimum height of the tower
            // content below.
            TowerScrollAdapter mTowerScrollAdapter = new TowerScrollAdapter(getActivity(), scale, null, vertical.getTower().blocks, issueBorder, mibVersion);

            // The tower gets the same position, size, compact flag and hot-zone margin as the
            // deck, plus this fragment as parent.
            towerView.setVerticalPosition(this.position);
            towerView.setup(issueSize, compact, issueGuid, hotzoneMargin);
            towerView.setParentFragment(this);
            towerView.setCompact(compact);
            DisplayMetrics metrics = new DisplayMetrics();                                      // define display metrics to determine if your screen is big or small
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // increase topMargin of tower view by issueBorder.topMargin and limit its height to the screen
            FrameLayout.LayoutParams towerViewParams = (FrameLayout.LayoutParams) towerView.getLayoutParams();
            towerViewParams.topMargin += issueBorder.topMargin;
            // The height is the smaller of screen and issue height, e.g. a screen of 1920 and an
            // issue of 2400 gives 1920, so the tower scrolls inside the screen.
            towerViewParams.height = Math.min(metrics.heightPixels, this.issueSize.height);
            towerView.setLayoutParams(towerViewParams);

            TowerContentView contentView = (TowerContentView) inflater.inflate(LayoutResources.tower, towerView, false);
            contentView.setTowerModel(tower);
            contentView.setMinimumHeight(mTowerScrollAdapter.contentHeight);
            towerView.addView(contentView);
            towerView.setAdapter(mTowerScrollAdapter);

            // Knockback colours the vertical frame and is the only path that makes this fragment
            // the tower's scroll listener.
            if (vertical.hasKnockback)
            {
                view.findViewById(IdResources.verticalFrame).setBackgroundColor(vertical.knockbackColor);
                minDeckAlpha = vertical.knockbackAlpha;
                towerView.setTowerScrollListener(this);
            }
        }
        else
        {
            if (towerView != null)
            {
                towerView.setVisibility(View.GONE);
            }
        }

        // In compact portrait one new params object is shared by deck and tower: the width grows
        // by the side margin and the left margin moves out by it, e.g. width 1080 and side margin
        // 40 give 1120 pixels starting at -40. These params replace the tower params set above.
        if (this.compact && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            DisplayMetrics metrics = new DisplayMetrics();// define display metrics to determine if your screen is big or small
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // if in compact mode, widen the views by the side margin to cover the indicator
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(this.issueSize.width + this.issueBorder.sideMargin, this.issueSize.height);
            ((FrameLayout.LayoutParams) params).leftMargin = -this.issueBorder.sideMargin;
            params.height = Math.min(metrics.heightPixels, this.issueSize.height);
            deckPager.setLayoutParams(params);
            towerView.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Pairs with registerSticky in onViewCreated, so a destroyed view gets no more bus events.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        DebugLog.log("VerticalFragment", "Destroying view for " + path);
        EventBus.getDefault().unregister(this);
    }

    // listener for page changes; pauses play media in the non-current slide and starts play media on the now current slide
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // -1 until the first page change; then taken once from currentSlideId and afterwards from
        // the last selected page.
        int previouslyCurrentSlide = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int scrollState)
        {
            // Dragging and settling both pause the current slide; idle does nothing, since media
            // starts in onPageSelected.
            switch (scrollState)
            {
                case DeckViewPager.SCROLL_STATE_DRAGGING:
                    if (deckPager != null)
                    {
                        Slide currentSlide = deckPager.getCurrentSlide();
                        if (currentSlide != null)
                            pauseSlideMedia(currentSlide);
                    }
                    return;
                case DeckViewPager.SCROLL_STATE_SETTLING:
                    if (deckPager != null)
                    {
                        Slide currentSlide = deckPager.getCurrentSlide();
                        if (currentSlide != null)
                            pauseSlideMedia(currentSlide);
                    }
                    return;
                case DeckViewPager.SCROLL_STATE_IDLE:
                default:
                    break;
            }
        }

        // when a new page is selected, determine which slide was previously active and which slide is now active and do the media stuff.
        @Override
        public void onPageSelected(int selected)
        {
            // Example: currentSlideId names slide index 1 and the user swipes to 2: slide 1 is
            // paused, slide 2 played, and 2 remembered. If currentSlideId matches no slide in the
            // list, indexOf gives -1 and nothing is paused. The selected index must lie inside the
            // slide list.
            Slide foundCurrentSlide = null;
            if (vertical.getDeck() != null)
            {
                // search for selected slide in Deck
                Slide selectedSlide = vertical.getDeck().slides.get(selected);
                // figure out which slide was active previously
                if (previouslyCurrentSlide == -1)
                    previouslyCurrentSlide = vertical.getDeck().slides.indexOf(vertical.getDeck().getSlide(currentSlideId));
                if (previouslyCurrentSlide >= 0)
                {
                    Slide previousSlide = vertical.getDeck().slides.get(previouslyCurrentSlide);
                    if (previousSlide != null)
                    {
                        pauseSlideMedia(previousSlide);
                    }
                }
                foundCurrentSlide = selectedSlide;
                previouslyCurrentSlide = selected;
            }

            if (foundCurrentSlide != null)
            {
                playSlideMedia(foundCurrentSlide);
            }
        }
    };

    // callback for vertical scrolling, used to update the deck alpha wrt progress through vertical
    @Override
    public final void onTowerScrolled(int scrollY)
    {
        // Example with height 2000, width 1500, minDeckAlpha 0.6: hideLine 500, startShrink 1500,
        // floor 0.4. scrollY 400 gives 1, scrollY 1100 gives 1 - 600/1500 = 0.6, and scrollY 1700
        // gives 0.2, which is raised to 0.4.
        if (deckPager != null)
        {
            int verticalLength = this.issueSize.height;
            // fade the deck once the tower is scrolled past the deck area
            int hideLine = verticalLength - this.issueSize.width;
            // startShrink equals the issue width, the span of scrolling over which the fade runs.
            int startShrink = verticalLength - hideLine;
            float alpha = 1 - this.minDeckAlpha;
            // Up to hideLine the deck stays fully opaque.
            if (scrollY <= hideLine)
                alpha = 1;
            else if (scrollY > hideLine)
                alpha = 1 - (float) (scrollY - hideLine) / startShrink;
            if (alpha < (1 - this.minDeckAlpha))
                alpha = 1 - this.minDeckAlpha;

            deckPager.setAlpha(alpha);
        }
    }

    /**
     * Scroll without an action, so a matching overlay block is toggled.
     */
    public final void scrollToBlock(final String targetId)
    {
        scrollToBlockWithAction(targetId, null);
    }

    /**
     * "$top" and "$bottom" move both deck and tower to their ends. Any other id first toggles a
     * matching vertical block, then looks for a deck block with that id and switches to its slide,
     * and only if none is found scrolls the tower to the block.
     */
    public final void scrollToBlockWithAction(final String targetId, final String action)
    {
        // Looked up in the current view, hiding the field of the same name, so a view must exist.
        final TowerScrollView towerView = (TowerScrollView) getView().findViewById(IdResources.TowerView);
        if (targetId.equals("$top"))
        {
            deckPager.setCurrentItem(0);
            if (towerView != null)
            {
                View view = towerView.getChildAt(0);
                // When the tower content has no height yet, a pending scroll to 0 is recorded as
                // well as the direct scroll.
                if (view != null && view.getHeight() == 0)
                    towerView.setPendingScroll(0);
                towerView.scrollTo(0, 0);
            }
        }
        else if (targetId.equals("$bottom"))
        {
            deckPager.setCurrentItem(deckPager.getCount() - 1);
            towerView.fullScroll(View.FOCUS_DOWN);
        }
        else
        {
            final Block overlay = vertical.blocks.get(targetId);
            if (overlay != null)
            {
                toggleBlock(targetId, action);
            }

            // Matching deck blocks switch slides and stop the search before the tower.
            ArrayList<Slide> slides = vertical.getDeck() != null ? vertical.getDeck().slides : new ArrayList<Slide>();
            // A missing deck becomes an empty list, so the search falls through to the tower.
            for (int i = 0; i < slides.size(); i++)
            {
                for (Block block : slides.get(i).blocks)
                {
                    if (block.id != null)
                    {
                        if (block.id.equals(targetId))
                        {
                            deckPager.setCurrentItem(i);
                            return;  // done!
                        }
                    }
                }
            }

            Tower tower = vertical.getTower();

            for (Block block : tower != null ? tower.blocks : new ArrayList<Block>())
            {
                if (block.id != null)
                {
                    if (block.id.equals(targetId))
                    {
                        // Example: block top 3000 and top margin 120 give 2880; with tower content
                        // only 2500 high, the scroll is stored as pending instead of applied.
                        int scrollPosition = block.top - this.issueBorder.topMargin; // subtract the scroll offset as well...
                        if (towerView.getChildAt(0) != null && scrollPosition > towerView.getChildAt(0).getHeight())
                            towerView.setPendingScroll(scrollPosition); // will scroll paged view to the correct position
                        else
                            towerView.scrollTo(0, scrollPosition);
                        return;  // done!
                    }
                }
            }
        }

    }

    /**
     * Acts on media items of the overlay stored under targetId in vertical.overlays whose mediaId
     * also equals targetId. playMode 4 uses a fresh handle and moves on; a playMode 2 item while
     * returnedFromExternalMedia is set makes the method return, skipping any later items.
     */
    public final void handleMediaEvent(String targetId, String action)
    {
        DebugLog.log("VerticalFragment", "handleMediaEvent(" + targetId + ", " + action + ")");
        final Block overlay = vertical.overlays.get(targetId);
        if (overlay != null)
        {
            for (AbstractBlockItem item : overlay.items)
            {
                if (MediaBlock.class.isInstance(item))
                {
                    MediaBlock m = (MediaBlock) item;
                    if (m.mediaId.equals(targetId))
                    {
                        if (m.playMode == 4)
                        {
                            MediaActions.perform(this.getActivity(), getView(), this.createMediaManager(), m, action, vertical.id, issueGuid);
                            continue;
                        }
                        if (m.playMode == 2)
                        {
                            if (returnedFromExternalMedia)
                                return;
                            returnedFromExternalMedia = true;
                        }
                        MediaActions.perform(this.getActivity(), getView(), mediaManager, m, action, vertical.id, issueGuid);
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the block stored under targetId in vertical.blocks. Modal popups appear as a
     * dialog fragment tagged "modal_popup", with any earlier one removed first; other popups are
     * prebuilt views whose visibility is set. The block must carry a popup, whose url and style
     * are read without a check.
     */
    public final void toggleBlock(String targetId, String action)
    {
        // Each getMediaManager call creates a new handle that is tracked in mediaManagers.
        MediaManagerProvider mediaContainer = new MediaManagerProvider()
        {
            @Override
            public MediaHandle getMediaManager()
            {
                return createMediaManager();
            }
        };
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentActivity activity = this.getActivity();
        final MediaHandle mediaManager = this.mediaManager;
        final View root = this.getView();
        final Vertical vertical = this.vertical;
        final String viewGuid = this.issueGuid;
        final Block overlay = vertical.blocks.get(targetId);
        if (overlay != null)
        {
            boolean show = true;
            final String popupUrl = overlay.popup.url;
            if (overlay.popup.style == PopupStyle.MODAL)
            {
                // prepare modal popup fragment
                final ImagePopupFragment imagePopup = ImagePopupFragment.newInstance(overlay, vertical.dualLayout);

                // The URL is opened unless the popup is being closed.
                if (popupUrl != null && !"close".equalsIgnoreCase(action))
                    MediaActions.openPopupUrl(root, vertical, popupUrl);
                Fragment prev = fragmentManager.findFragmentByTag("modal_popup");
                if (prev != null)
                {
                    // Removing the earlier popup keeps a single "modal_popup" fragment; a "close"
                    // action ends after this removal, though a new popup fragment was still built.
                    fragmentManager.beginTransaction().remove(prev).commit();
                }

                if (!"close".equalsIgnoreCase(action))
                {
                    // show the modal popup fragment
                    int style = StyleResources.ModalPopup;
                    // A null animation, or one other than ZOOM and FLIP, keeps the plain
                    // ModalPopup style.
                    if (overlay.popup.animation != null)
                    {
                        switch (overlay.popup.animation)
                        {
                            case ZOOM:
                                style = StyleResources.ModalPopup_zoom;
                                break;
                            case FLIP:
                                style = StyleResources.ModalPopup_flip;
                                break;
                            default:
                                break;
                        }
                    }
                    imagePopup.setStyle(DialogFragment.STYLE_NO_TITLE, style);
                    imagePopup.show(fragmentManager, "modal_popup");
                }
            }
            else
            {
                // overlay blocks have been precreated, just reveal the correct block
                final View overlayView = root.findViewById(BlockLayoutUtils.toViewId(overlay.id));

                if (overlayView != null)
                {
                    // The comparison ignores case: "open" shows, "close" hides, and any other
                    // action, null included, toggles. Showing opens the popup URL when there is
                    // one.
                    if ("open".equalsIgnoreCase(action))
                    {
                        if (popupUrl != null)
                            MediaActions.openPopupUrl(root, vertical, popupUrl);
                        overlayView.setVisibility(View.VISIBLE);
                    }
                    else if ("close".equalsIgnoreCase(action))
                    {
                        overlayView.setVisibility(View.GONE);
                        show = false;
                    }
                    else
                    {
                        if (overlayView.getVisibility() == View.VISIBLE)
                        {
                            overlayView.setVisibility(View.GONE);
                            show = false;
                        }
                        else
                        {
                            if (popupUrl != null)
                                MediaActions.openPopupUrl(root, vertical, popupUrl);
                            overlayView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A shown overlay plays its autoplay media without the once-only gates used
                    // for slides, activates HTML and fires visible-triggered clickable areas; a
                    // hidden one only deactivates its HTML.
                    if (show)
                    {
                        for (AbstractBlockItem item : overlay.items)
                        {
                            if (MediaBlock.class.isInstance(item))
                            {
                                MediaBlock m = (MediaBlock) item;
                                if (m.autoplayMode != 0)
                                {
                                    if (m.playMode == 4)
                                        MediaActions.perform(activity, root, mediaContainer.getMediaManager(), m, "play", vertical.id, viewGuid);
                                    else
                                        MediaActions.perform(activity, root, mediaManager, m, "play", vertical.id, viewGuid);
                                }
                            }
                            else if (HtmlBlock.class.isInstance(item))
                            {
                                HtmlBlock htmlBlock = (HtmlBlock) item;
                                htmlBlock.setActive(true);
                            }
                            else if (ClickableAreaBlock.class.isInstance(item))
                            {
                                ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;
                                if (clickableAreaBlock.trigger == TriggerType.Visible)
                                    clickableAreaBlock.activate(activity);
                            }
                        }
                    }
                    else
                    {
                        for (AbstractBlockItem item : overlay.items)
                        {
                            if (HtmlBlock.class.isInstance(item))
                            {
                                HtmlBlock htmlBlock = (HtmlBlock) item;
                                htmlBlock.setActive(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Activates the first clickable area whose targetId equals the argument, searching deck slides
     * before the tower; nothing happens without a match.
     */
    public final void triggerClickableArea(String verticalId)
    {
        FragmentActivity activity = this.getActivity();

        ClickableAreaBlock areaBlock = null;

        Vertical vert = vertical;
        // start with deck blocks
        if (vert.getDeck() != null && vert.getDeck().slides != null)
        {
            // Breaking out of the labelled block keeps the match in areaBlock; running off the end
            // resets it to null, so a non-matching last area is not activated.
            findAreaBlock:
            {
                for (Slide s : vert.getDeck().slides)
                {
                    for (Block b : s.blocks)
                    {
                        for (AbstractBlockItem item : b.items)
                        {
                            if (ClickableAreaBlock.class.isInstance(item))
                            {
                                areaBlock = (ClickableAreaBlock) item;
                                if (verticalId.equals(areaBlock.targetId))
                                    break findAreaBlock; // return matching block!
                            }
                        }
                    }
                }
                areaBlock = null;
            }
        }
        // now search tower
        if (areaBlock == null)
        {
            Tower tower = vert.getTower();
            if (tower != null)
            {
                findAreaBlock:
                {
                    for (Block block : tower.blocks)
                    {
                        for (AbstractBlockItem item : block.items)
                        {
                            if (ClickableAreaBlock.class.isInstance(item))
                            {
                                areaBlock = (ClickableAreaBlock) item;
                                if (verticalId.equals(areaBlock.targetId))
                                    break findAreaBlock; // return matching block!
                            }
                        }
                    }
                    areaBlock = null;
                }
            }
        }
        if (areaBlock != null)
        {
            areaBlock.activate(activity);
        }
    }

    /**
     * Requires a parsed vertical.
     */
    public final String getArticleName()
    {
        return vertical.id;
    }

    /**
     * Creates a DEFAULT_MODE handle and tracks it in mediaManagers until its media stops, or until
     * pause or unselection releases it. Its listener logs unhandled commands and posts analytics
     * when media starts, when media stops, and when a URL opens outside the app.
     */
    public final MediaHandle createMediaManager()
    {
        final MediaHandle manager = new MediaHandle(getActivity(), MediaHandle.DEFAULT_MODE);
        manager.listener = new MediaHandle.Listener()
        {
            @Override
            public void unhandledCommand(String command, String commandParam, String callingVerticalId, String callingIssueGuid, Uri uriParameter)
            {
                DebugLog.log(logTag, "unhandled Command:" + command + " Param: " + commandParam + " Parameter: " + uriParameter);
            }

            @Override
            public void mediaStopped(String mediaId, String callingVerticalId)
            {
                AnalyticsEvent e = new AnalyticsEvent();
                e.mEventDescription = "Media Posted to Stack";

                e.mParameters.put("article", callingVerticalId);
                e.mParameters.put("issue", issueGuid);
                e.mParameters.put("media", mediaId);
                EventBus.getDefault().post(e);
                // Drops the handle once its media has stopped, so onPause and unselection no
                // longer save or release it.
                mediaManagers.remove(manager);
            }

            @Override
            public void mediaStarted(String mediaId, String callingVerticalId)
            {
                AnalyticsEvent e = new AnalyticsEvent();
                e.mEventDescription = "Media Opened in New Stack";

                e.mParameters.put("article", callingVerticalId);
                e.mParameters.put("issue", issueGuid);
                e.mParameters.put("media", mediaId);
                EventBus.getDefault().post(e);
            }

            @Override
            public void openURL(String url, String callingVerticalId)
            {
                AnalyticsEvent e = new AnalyticsEvent();
                e.mEventDescription = "URL Opened Outside App";
                e.mParameters.put("article", callingVerticalId);
                e.mParameters.put("issue", issueGuid);
                e.mParameters.put("url", url);
                EventBus.getDefault().post(e);
            }
        };
        mediaManagers.add(manager);
        return manager;
    }

}
