package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.vertical.VerticalFragment;

/**
 * Scrolling tower of a vertical. Its only child is the TowerContentView; the adapter adds the
 * views of the blocks that come into sight and removes those that leave it.
 */
public class TowerScrollView extends ScrollView {
  private TowerScrollAdapter adapter;
  private TowerScrollListener towerScrollListener;
  private VerticalFragment parentFragment;
  public int verticalPosition;
  public IssueSize issueSize;
  public boolean compact;
  public String issueGuid;
  public float hotzoneMargin;
  public boolean toc;
  /**
   * Scroll position to go to once the content is laid out, -1 for none.
   */
  private int pendingScroll = -1;
  private boolean blocksShown;

  public TowerScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setVerticalPosition(int verticalPosition) {
    this.verticalPosition = verticalPosition;
  }

  public void setup(IssueSize issueSize, boolean compact, String issueGuid, float hotzoneMargin) {
    this.issueSize = issueSize;
    this.compact = compact;
    this.issueGuid = issueGuid;
    this.hotzoneMargin = hotzoneMargin;
  }

  public void setParentFragment(VerticalFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public void setTOC(boolean toc) {
    this.toc = toc;
  }

  public void setAdapter(TowerScrollAdapter adapter) {
    this.adapter = adapter;
    // The new adapter shows its first blocks on the next layout.
    blocksShown = false;
    requestLayout();
  }

  public void setTowerScrollListener(TowerScrollListener towerScrollListener) {
    this.towerScrollListener = towerScrollListener;
  }

  public void setPendingScroll(int pendingScroll) {
    this.pendingScroll = pendingScroll;
  }

  /**
   * Back to the top of the tower.
   */
  public void reset() {
    // The pending scroll is dropped so that a later layout does not move the tower away from the
    // top.
    pendingScroll = -1;
    scrollTo(0, 0);
  }

  /**
   * On entering the vertical the tower starts at its top, unless the reader comes back from media
   * played outside the app; either way the return is then dealt with.
   */
  public boolean applyReturnState(boolean returnedFromExternalMedia) {
    if (!returnedFromExternalMedia) {
      reset();
    }
    // Always returns false, whether or not the tower was reset.
    return false;
  }

  public boolean isTouchInside(MotionEvent ev) {
    // Compares the event with this view's bounds in its parent, so the coordinates must be in the
    // parent's frame.
    return ev.getX() >= getLeft() && ev.getX() < getRight() && ev.getY() >= getTop() && ev.getY() < getBottom();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Only the first layout after an adapter is set fills the visible window. After that, blocks
    // come and go through scroll changes.
    if (adapter != null && getChildCount() != 0 && !blocksShown) {
      blocksShown = true;
      adapter.showBlocksInRange(getScrollY(), getScrollY() + getHeight(), (ViewGroup) getChildAt(0), 0);
    }
    // Waits until the content is tall enough: a pending 2000 with content 1500 high waits for a
    // later layout.
    if (pendingScroll >= 0 && getChildCount() != 0 && getChildAt(0).getHeight() >= pendingScroll) {
      scrollTo(0, pendingScroll);
      pendingScroll = -1;
    }
  }

  /**
   * Moving down, blocks whose top comes into the window are shown and those whose bottom leaves
   * it are removed; moving up, the other way round.
   */
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Before the first fill, or without an adapter, nothing is shown or hidden. The listener is
    // still told.
    if (adapter != null && getChildCount() != 0 && blocksShown) {
      ViewGroup content = (ViewGroup) getChildAt(0);
      int height = getHeight();
      if (t > oldt) {
        // Height 800, from 100 down to 150: the strip 900–950 comes into the window and 100–150
        // leaves it.
        adapter.showBlocksInRange(oldt + height, t + height, content, 1);
        adapter.hideBlocksInRange(oldt, t, content, 1);
      } else if (t < oldt) {
        // Moving up from 150 to 100: the strip 100–150 comes in and 900–950 leaves.
        adapter.showBlocksInRange(t, oldt, content, -1);
        adapter.hideBlocksInRange(t + height, oldt + height, content, -1);
      }
    }
    if (towerScrollListener != null) {
      towerScrollListener.onTowerScrolled(t);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle state = new Bundle();
    // Saved as a Bundle under "super" and "adapter"; restoring expects that same shape.
    state.putParcelable("super", super.onSaveInstanceState());
    if (adapter != null) {
      state.putParcelable("adapter", adapter.saveState());
    }
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle) state;
    // The view's class loader lets the adapter's parcelable be read back from the Bundle.
    bundle.setClassLoader(getClass().getClassLoader());
    super.onRestoreInstanceState(bundle.getParcelable("super"));
    // The adapter must be set before restoring, or its saved state is dropped.
    if (adapter != null) {
      adapter.restoreState(bundle.getParcelable("adapter"));
    }
  }
}
