/*
 * A ViewPager that never handles touches itself; in onInterceptTouchEvent it decides for each
 * gesture whether its children get the touches or they go to an IssueViewPager found two parents
 * up. It needs a TowerScrollView and a DeckViewPager with the given ids among its descendants, and
 * steps aside when neither is visible with children. A static canIntercept flag records that a
 * gesture began on interactive deck content, a ClickableAreaView, a hit ImageView or a WebView.
 * That gesture is then left to the children until an up or any action other than a move.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;

public class OverlayViewPager extends ViewPager {

  /**
   * Static, so the flag is shared by every instance of this pager.
   */
  private static boolean canIntercept = true;
  private final static String TAG = OverlayViewPager.class.getSimpleName();

  public OverlayViewPager(Context context) {
    this(context, null);
  }

  public OverlayViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    TowerScrollView towerScrollView = (TowerScrollView) findViewById(IdResources.TowerView);
    DeckViewPager deck = (DeckViewPager) findViewById(IdResources.deckViewPager);
    boolean postTrackingSupported = (towerScrollView.getVisibility()==VISIBLE&&towerScrollView.getChildCount()!=0) || (deck.getVisibility()==VISIBLE&&deck.getChildCount()!=0);
    if (!postTrackingSupported) {
      DebugLog.log(TAG, "overlay has neither tower or deck");
      return false;
    }
    int action = ev.getAction();
    final int maskedAction = action & MotionEvent.ACTION_MASK;
    // While a gesture belongs to the children, moves pass through and an up resets the flag. Any
    // other action, such as a new down, resets the flag and falls through to the normal checks
    // below.
    if (!canIntercept) {
      if (maskedAction == MotionEvent.ACTION_MOVE) {
        DebugLog.log(TAG, "Steal " + ev.getAction() + " finished " + canIntercept);
        return false;
      } else if (maskedAction == MotionEvent.ACTION_UP) {
        canIntercept = true;
        DebugLog.log(TAG, "Steal " + ev.getAction() + " finished " + canIntercept);
        return false;
      } else {
        canIntercept = true;
        DebugLog.log(TAG, "Reset, finished " + canIntercept);
      }
    }

    if (canIntercept) {
      boolean sendAlong = false;
      // If a pointer has been moved onTo a webview, linkbutton etc., dont switch page
      if(towerScrollView.isTouchInside(ev)){
        // The current deck page is found by an id equal to its index, so page views must carry ids
        // that match their positions.
        ViewGroup deckchild = (ViewGroup) deck.findViewById(deck.getCurrentItem());
        boolean interactive = MIBUtils.findViewAt(deckchild, ev, ClickableAreaView.class)!=null;
        ImageView art = (ImageView) MIBUtils.findViewAt(deckchild, ev, ImageView.class);
        // An ImageView counts as interactive only when isHit also accepts the event.
        interactive = (art!=null&&MIBUtils.isHit(art, ev)) || interactive;
        interactive|=MIBUtils.findViewAt(deckchild, ev, WebView.class)!=null;
        sendAlong = !interactive;
      }
      // A down outside the tower, or on interactive content, leaves the gesture to the children;
      // the full action is compared, so only a primary-pointer down matches.
      if (!sendAlong && ev.getAction()==MotionEvent.ACTION_DOWN) {
        // leave this gesture to the children
        canIntercept = false;
        DebugLog.log(TAG, "First down, Steal " + ev.getAction() + " finished " + canIntercept);
        return false;
      }
    }

    DebugLog.log(TAG, "Send along " + ev.getAction() + " finished " + canIntercept);
    // Use issueviewpagers onTouchEvent
    IssueViewPager issueViewPager = (IssueViewPager) ((View) getParent().getParent()).findViewById(IdResources.pager);
    // Returning true takes the gesture from the children after the event has been handed to the
    // IssueViewPager.
    issueViewPager.onTouchEvent(ev);
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Always returns false, so this pager never consumes touches itself.
    return false;
  }


}
