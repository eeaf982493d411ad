/*
 * Builds the view tree for one issue inside a fragment and returns it with no parent, for the
 * caller to place. The issue pager gets the issue, a size from the screen scale factor, a
 * VerticalFragmentPagerAdapter and a starting page. Depending on navigation mode and vertical
 * count, a scrubber and rect indicator are then wired to it, or swiping is turned off. The overlay
 * pager shows a cover only when the issue has an overlay, and every call posts one "Issue Opened"
 * event on the default EventBus.
 */
package com.alvavex.svenbenny.mibkit;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvavex.svenbenny.mibkit.adapters.CoverFragmentPagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.VerticalFragmentPagerAdapter;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.OverlayViewPager;
import com.alvavex.svenbenny.mibkit.views.RectPageIndicator;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;

// Builds the main view of an issue for a fragment: the issue pager, the
// scrubber with its page indicator and the overlay pager.
public class IssueViewFactory {

  private static final String TAG = IssueViewFactory.class.getSimpleName();

  /**
   * Needs a fragment attached to an activity, since the adapter takes its context from
   * getActivity(), and an issue whose verticals list is non-null.
   */
  public final View createIssueView(Fragment fragment, BookmarkStore bookmarkStore, int pageNum, MIBIssue mIBIssue, String externalDir, String externalCacheDir) {
    View mainContentView;
    IssueViewPager viewPager;
    OverlayViewPager overlayPager;
    VerticalFragmentPagerAdapter adapter;
    CoverFragmentPagerAdapter overlayAdapter;

    /* Inflate and configure main_content.xml layout */
    LayoutInflater inflater = fragment.getLayoutInflater(null);
    // With a null root the inflated tree has no parent; its root is later cast to RelativeLayout,
    // so main_content must have a RelativeLayout at the top.
    mainContentView = inflater.inflate(LayoutResources.main_content, null);

    /* Hand the issue to the main pager */
    viewPager = (IssueViewPager) mainContentView.findViewById(IdResources.pager);
    viewPager.setMIBIssue(mIBIssue);

    /* Determine size of pages */
    IssueSize issueSize = new IssueSize(mIBIssue.width, mIBIssue.height);
    float xFactor = BlockLayoutUtils.getScaleFactor(fragment.getResources().getDisplayMetrics(), issueSize);
    // Both sides use the same factor, which keeps the aspect ratio, and the int casts truncate: a
    // 768 by 1024 issue with factor 1.5 gives 1152 by 1536.
    int scaledWidth = (int) (mIBIssue.width * xFactor), scaledHeight = (int) (xFactor * mIBIssue.height);
    Configuration config = fragment.getResources().getConfiguration();
    int orientation = config.orientation;

    /* Choose adapter for this layout */
    adapter = new VerticalFragmentPagerAdapter(
        fragment.getChildFragmentManager(),
        mIBIssue,
        bookmarkStore,
        fragment.getActivity().getApplicationContext(),
        externalDir,
        externalCacheDir);

    /* Make the main pager a square with the larger of the scaled sides. */
    int resultingSize = Math.max(scaledWidth, scaledHeight);
    // The square of max(1152, 1536) = 1536 is applied unless issue and device are both portrait,
    // so a portrait issue on a landscape device still gets a 1536 by 1536 pager.
    if (mIBIssue.orientation != Configuration.ORIENTATION_PORTRAIT || orientation != Configuration.ORIENTATION_PORTRAIT){
      ViewGroup.LayoutParams actualParams = viewPager.getLayoutParams();
      actualParams.height = resultingSize;
      actualParams.width = resultingSize;
      viewPager.setLayoutParams(actualParams);
    }

    final FrameLayout verticalFrame = (FrameLayout)mainContentView.findViewById(IdResources.issueViewFrame);
    /* Width and height are swapped in portrait. */
    RelativeLayout.LayoutParams layoutParams;
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      // With the same example, a portrait device gets a frame 1536 wide and 1152 tall; in
      // landscape the frame stays 1152 by 1536.
      layoutParams = new RelativeLayout.LayoutParams(scaledHeight, scaledWidth);
    } else {
      layoutParams =  new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
    }
    verticalFrame.setLayoutParams(layoutParams);

    viewPager.setAdapter(adapter);

    viewPager.setOffscreenPageLimit(viewPager.getResources().getInteger(IntegerResources.offscreenPageLimit));

    // Runs after setAdapter because ViewPager ignores a current item set while it has no adapter;
    // it also clamps pageNum into the page range, so an oversized value lands on the last page.
    viewPager.setCurrentItem(pageNum);
    

    /* Inflate the scrubber; it is only shown in default navigation mode */
    final ScrubberDrawer scrubberDrawer = (ScrubberDrawer)inflater.inflate(
        LayoutResources.scrubber_view, null);

    // The scrubber appears only in Default mode with at least two verticals, so a Default issue
    // with one vertical gets none.
    if (mIBIssue.navigationMode == NavigationMode.Default && mIBIssue.verticals.size() > 1) {
      /* Initialize the scrubber */
      scrubberDrawer.setMIBIssue(mIBIssue);
     
      /* Full-width scrubber below the pager, aligned to the bottom */
      RelativeLayout.LayoutParams bookmarkLayoutParams;
      int scrubberHeightPx = (int)fragment.getResources().getDimension(DimenResources.default_scrubber_height);
      bookmarkLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrubberHeightPx);
      
      ((RelativeLayout)mainContentView).addView(scrubberDrawer, bookmarkLayoutParams);
      bookmarkLayoutParams.addRule(RelativeLayout.BELOW, IdResources.pager);
      bookmarkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      
      final RectPageIndicator ind = (RectPageIndicator)mainContentView.findViewById(IdResources.indicator);
      // The indicator follows the pager and forwards every page change to the scrubber drawer,
      // which is its listener.
      ind.setViewPager(viewPager);
      ind.setRectHeights(mIBIssue.rectHeights);
      ind.setOnPageChangeListener(scrubberDrawer);
    } else {
      // In Links or LinksNoChrome mode with several verticals, the user cannot swipe between them;
      // issues with one vertical keep the pager's default swiping.
      if ((mIBIssue.navigationMode == NavigationMode.Links ||
          mIBIssue.navigationMode == NavigationMode.LinksNoChrome) && mIBIssue.verticals.size() > 1) {
        viewPager.setUserCanSwipe(false);
      }
      
      scrubberDrawer.setVisibility(View.GONE);
    }


    overlayPager = (OverlayViewPager) mainContentView.findViewById(IdResources.overlay);
    /* Configure top turning page */
    if (mIBIssue.overlay != null) {
      overlayAdapter = new CoverFragmentPagerAdapter(fragment.getChildFragmentManager(), mIBIssue);
      overlayPager.setAdapter(overlayAdapter);
      // The cover pager starts at its first page and gets the square size under the same rule as
      // the main pager.
      overlayPager.setCurrentItem(0);
      if (mIBIssue.orientation != Configuration.ORIENTATION_PORTRAIT || orientation != Configuration.ORIENTATION_PORTRAIT) {
        ViewGroup.LayoutParams actualParams = overlayPager.getLayoutParams();
        actualParams.height = resultingSize;
        actualParams.width = resultingSize;
        overlayPager.setLayoutParams(actualParams);
      }
    }
    else {
      overlayPager.setVisibility(View.GONE);
    }
    
    /* Post an analytics event */
    AnalyticsEvent evt = new AnalyticsEvent();
    evt.mEventDescription = "Issue Opened";
    evt.mParameters.put("issue", mIBIssue.guid);
    evt.mParameters.put("article", mIBIssue.guid);
 
    // Each call posts one event, so every rebuild of this view reports the issue as opened again.
    de.greenrobot.event.EventBus.getDefault().post(evt);
    
    /* An issue without verticals gets a black frame that swallows clicks. */
    if (mIBIssue.verticals.isEmpty()) {
      verticalFrame.setBackgroundColor(0xFF000000);
      // Setting a click listener makes the frame clickable, so touches on it are consumed there
      // instead of reaching the views behind it.
      verticalFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Do nothing except provide a sink
        }
      });
    }
    return mainContentView;
  }
}
