package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.adapters.VerticalFragmentPagerAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadedEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.vertical.VerticalFragment;

import de.greenrobot.event.EventBus;

/**
 * Pager of an issue's verticals. It tells the verticals which one is selected (a sticky
 * VerticalSelectedEvent), goes where jump links point and hands popup, media and trigger links to
 * the current vertical.
 */
public class IssueViewPager extends BaseViewPager {
  private MIBIssue issue;
  private boolean userCanSwipe = true;
  private OnPageChangeListener pageChangeListener;

  public IssueViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The pager keeps the one listener slot of ViewPager and passes page changes on to the listener
    // set from outside (the page indicator).
    super.setOnPageChangeListener(new OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null)
          pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
        // The verticals hear of the selection before the outside listener does.
        postSelection(position);
        if (pageChangeListener != null)
          pageChangeListener.onPageSelected(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null)
          pageChangeListener.onPageScrollStateChanged(state);
      }
    });
  }

  public void setMIBIssue(MIBIssue issue) {
    this.issue = issue;
  }

  public void setUserCanSwipe(boolean userCanSwipe) {
    this.userCanSwipe = userCanSwipe;
  }

  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    // Overridden so the listener set in the constructor keeps the pager's one slot; the outside
    // listener is only stored. A second call replaces the first listener.
    pageChangeListener = listener;
  }

  private void postSelection(int position) {
    VerticalSelectedEvent event = new VerticalSelectedEvent();
    event.mPosition = position;
    // setMIBIssue must have been called before any selection is posted.
    event.mIssueGUID = issue.guid;
    // Sticky, so a vertical that registers later still gets the last selection.
    EventBus.getDefault().postSticky(event);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered only while attached; detaching unregisters, so events arriving while detached are
    // not handled here.
    EventBus.getDefault().register(this);
    // After the first layout, so that the verticals made there (the cover shares position 0 with
    // the first one) are all told.
    post(new Runnable() {
      @Override
      public void run() {
        // Runs after the first layout, once the verticals made there exist.
        postSelection(getCurrentItem());
      }
    });
  }

  @Override
  protected void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this);
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With swiping off, touches are neither intercepted nor handled. setCurrentItem still moves
    // the pager.
    return userCanSwipe && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning false here also means the pager does not keep the rest of the gesture.
    return userCanSwipe && super.onTouchEvent(ev);
  }

  /**
   * A jump goes to a vertical by position, or by a path "/verticalId[/blockId[/action]]"; the
   * block part is handed to that vertical as a sticky ScrollToBlockEvent once it is entered, since
   * entering puts its tower back at the top.
   */
  public void onEventMainThread(JumpEvent event) {
    int position = event.mVerticalPosition;
    // Stays empty for a jump by position, so no block event is posted.
    String[] parts = {};
    if (event.mPath != null) {
      // The leading slash is dropped, so "/a/b/c" gives ["a", "b", "c"]: vertical a, block b,
      // action c.
      parts = event.mPath.replaceFirst("^/", "").split("/");
      position = -1;
      // If ids repeat, the last match wins.
      for (int i = 0; i < issue.verticals.size(); i++) {
        if (issue.verticals.get(i).id.equals(parts[0]))
          position = i;
      }
      // A path naming no known vertical is ignored.
      if (position == -1)
        return;
    }
    setCurrentItem(position, !issue.disableJumpLinkAnimations);
    if (parts.length > 1) {
      ScrollToBlockEvent scrollEvent = new ScrollToBlockEvent();
      scrollEvent.mPosition = position;
      // A path of only a vertical id posts no block event.
      scrollEvent.mBlockID = parts[1];
      scrollEvent.mAction = parts.length > 2 ? parts[2] : null;
      // Posted after the page change and kept sticky, so the vertical gets it even if it
      // subscribes only once it is entered.
      EventBus.getDefault().postSticky(scrollEvent);
    }
  }

  public VerticalFragment currentVertical() {
    // Null while the current page's fragment is not cached; the handlers below then drop the
    // event.
    return ((VerticalFragmentPagerAdapter) getAdapter()).getCachedFragment(getCurrentItem());
  }

  public void onEventMainThread(PopupEvent event) {
    VerticalFragment fragment = currentVertical();
    if (fragment != null)
      fragment.toggleBlock(event.mPopup, event.mAction);
  }

  public void onEventMainThread(MediaEvent event) {
    VerticalFragment fragment = currentVertical();
    if (fragment != null)
      fragment.handleMediaEvent(event.mMediaId, event.mAction);
  }

  public void onEventMainThread(TriggerEvent event) {
    VerticalFragment fragment = currentVertical();
    if (fragment != null)
      fragment.triggerClickableArea(event.mTriggerId);
  }

  /** A vertical that arrived replaces its loading fragment (the adapter rebuilds only those). */
  public void onEventMainThread(VerticalDownloadedEvent event) {
    // The selection is posted again so that the fragment just rebuilt learns it is the current
    // one.
    getAdapter().notifyDataSetChanged();
    postSelection(getCurrentItem());
  }
}
