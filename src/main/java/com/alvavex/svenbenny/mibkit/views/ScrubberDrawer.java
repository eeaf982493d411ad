/*
 * Bottom drawer that shows the current vertical's title above a gallery of thumbnails, and turns a
 * thumbnail tap into a JumpEvent by position on the event bus. While attached it listens on the
 * bus, toggling its visibility on tap and hot-zone events and setting it from scrubber events. It
 * follows page selection to keep the title and the gallery in step with the issue pager.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.adapters.ScrubberAdapter;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import de.greenrobot.event.EventBus;

/**
 * Drawer at the bottom of the issue: the title of the current vertical over a strip of thumbnails
 * of all verticals; a thumbnail tapped jumps to its vertical. A tap on a vertical or on a loading
 * one shows or hides the drawer; ScrubberEvent "off" hides it and "on" shows it.
 */
public class ScrubberDrawer extends LinearLayout implements ViewPager.OnPageChangeListener {
  public boolean visible;
  private MIBIssue issue;
  private Gallery gallery;
  private TextView verticalName;

  public ScrubberDrawer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    gallery = (Gallery) findViewById(IdResources.scrubber);
    verticalName = (TextView) findViewById(IdResources.scrubberVerticalName);
    // Starts hidden; INVISIBLE keeps the drawer's space in the layout, unlike GONE.
    setVisible(false);
  }

  /**
   * Must come after inflation, since it uses the gallery found there; until it is called,
   * onPageSelected has no issue to read.
   */
  public void setMIBIssue(MIBIssue issue) {
    this.issue = issue;
    gallery.setAdapter(new ScrubberAdapter(getResources(), issue));
    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JumpEvent event = new JumpEvent();
        event.mVerticalPosition = position;
        // Posted not sticky and with no path, so IssueViewPager goes straight to this position.
        EventBus.getDefault().post(event);
      }
    });
  }

  public void showImmediately() {
    setVisible(true);
  }

  private void setVisible(boolean visible) {
    this.visible = visible;
    setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBus.getDefault().register(this);
    // Looks the pager up among the parent's children, so the drawer needs a View parent; the title
    // is synced here only once an issue is set.
    ViewPager pager = (ViewPager) ((View) getParent()).findViewById(IdResources.pager);
    if (issue != null && pager != null)
      onPageSelected(pager.getCurrentItem());
  }

  @Override
  protected void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this);
    super.onDetachedFromWindow();
  }

  public void onEventMainThread(SingleTapEvent event) {
    setVisible(!visible);
  }

  public void onEventMainThread(HotZoneEvent event) {
    setVisible(!visible);
  }

  public void onEventMainThread(ScrubberEvent event) {
    // Any action other than on and off leaves the drawer as it is.
    if ("off".equals(event.mAction))
      setVisible(false);
    else if ("on".equals(event.mAction))
      setVisible(true);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Positions past the last vertical change nothing and leave the previous title and selection.
    if (position < issue.verticals.size()) {
      verticalName.setText(issue.verticals.get(position).title);
      gallery.setSelection(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
