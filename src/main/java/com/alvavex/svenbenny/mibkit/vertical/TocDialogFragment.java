/*
 * Shows an issue's table-of-contents vertical in a dialog sized to its content. newInstance copies
 * the issue's toc element, sizes, guid, path, version and compact flag into the arguments.
 * onCreateView parses the vertical's XML and, if a configured dimension is negative, measures the
 * blocks to size the dialog. It then scales that size and parses again to build the deck pager and
 * tower scroller at that size. The fragment listens on the default EventBus only between onStart
 * and onStop and dismisses itself on a JumpEvent.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.StyleResources;
import com.alvavex.svenbenny.mibkit.adapters.SlidePagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import de.greenrobot.event.EventBus;

import org.xml.sax.SAXException;

/** This DialogFragment shows the table of contents vertical of an issue.
 * 
 *  If the TOC width and/or height are negative, they are calculated from the blocks
 *  of a temporary Vertical created via the VerticalParser.
 */
public class TocDialogFragment extends DialogFragment {

  private static final String logTag = TocDialogFragment.class.getSimpleName();

  public TocDialogFragment() {
  }

  /**
   * The style is fixed here, before any dialog exists: no title bar, plus the TOC dialog style.
   * IssueSize takes height first, then width.
   */
  public static TocDialogFragment newInstance(MIBIssue issue) {

    TocDialogFragment fragment = new TocDialogFragment();
    fragment.setStyle(STYLE_NO_TITLE, StyleResources.TOCDialogStyle);

    Bundle args = new Bundle();
    args.putParcelable("toc", issue.toc);
    args.putParcelable("issue_size", new IssueSize(issue.height, issue.width));
    args.putParcelable("toc_size", new IssueSize(issue.tocHeight, issue.tocWidth));
    args.putString("guid", issue.guid);
    args.putString("path", issue.path);
    args.putString("version", issue.mibVersion);
    args.putBoolean("compact", issue.compactVerticals);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    // animation
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    // Selects the animation style for showing and hiding the table-of-contents window.
    lp.windowAnimations = StyleResources.TOCAnimationStyle;

    // A transparent window background leaves only the inflated layout visible, and touches outside
    // it cancel the dialog.
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }



  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    Bundle args = getArguments();

    int orientation = getResources().getConfiguration().orientation;
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    // prepare toc
    String baseDirectory = args.getString("path");
    // The vertical file is expected at path/verticals/<toc id>/vertical.xml under the issue
    // directory.
    String vertical = baseDirectory + "/verticals/"
            + ((VerticalListElement) args.getParcelable("toc")).id + "/vertical.xml";

    Vertical mVertical = null;
    // The scale factor comes from the screen metrics and the issue's design size. It is applied to
    // the TOC size and passed to both parses and the adapters.
    float scaleFactor = BlockLayoutUtils.getScaleFactor(displayMetrics, (IssueSize) args.getParcelable("issue_size"));
    IssueSize tocSize = (IssueSize) args.getParcelable("toc_size");

    // only need to create this if the width or height is negative
    if ((tocSize.height < 0) || (tocSize.width < 0)) {
      try {
        mVertical = VerticalParser.parseVertical(vertical,
                orientation, false, scaleFactor, baseDirectory, args.getString("guid"));
      } catch (SAXException e) {
        e.printStackTrace();
      }
      // A parse error is printed and leaves mVertical null; with nothing to measure, no view is
      // returned.
      if (mVertical == null) return null;

      int maxBlockWidth = 0;
      int towerHeight = 0;
      int deckHeight = 0;

      // determine tower size
      if (mVertical.getTower() != null) {
        for (Block block : mVertical.getTower().blocks) {
          // Only blocks with absoluteTop == -1 add to the tower height; the widest block of tower or deck
          // gives the width.
          if (block.absoluteTop == -1) towerHeight += block.height;
          int newWidth = block.width;
          if (newWidth > maxBlockWidth) maxBlockWidth = newWidth;
        }
      }

      // determine deck size
      if (mVertical.getDeck() != null) {
        // Deck height is the sum of all slide heights, and slide blocks also count toward the
        // widest block.
        for (Slide slide : mVertical.getDeck().slides) {
          deckHeight += slide.height;
          for (Block block : slide.blocks) {
            int newWidth = block.width;
            if (newWidth > maxBlockWidth) maxBlockWidth = newWidth;
          }
        }
      }

      float scaleWidth = displayMetrics.widthPixels;
      float scaleHeight = displayMetrics.heightPixels;

      // With no deck, deck height falls back to the tower height, so the minimum below is not
      // forced to zero.
      if (deckHeight <= 0) deckHeight = towerHeight;

      // calculate tower or deck size
      int calculatedHeight = towerHeight > 0 ? towerHeight : deckHeight;

      // Both sizes are capped at 90% of the screen, and when a tower exists the height is the
      // smaller of tower and deck. For example, on 1080 by 1920 with tower 1500, no deck and
      // widest block 800, height is min(1728, 1500) = 1500 and width is min(972, 800) = 800.
      int maxWidth = (int) (scaleWidth * 0.9f);
      tocSize.height = Math.min((int) (scaleHeight * 0.9f), Math.min(calculatedHeight, deckHeight));
      tocSize.width = Math.min(maxWidth, maxBlockWidth);
    }

    // Scaling happens after the 90% cap, so a factor of 0.75 turns that example into 1125 high and
    // 600 wide. A factor above 1 can push the size past the cap.
    IssueSize size = new IssueSize((int) (tocSize.height * scaleFactor), (int) (tocSize.width * scaleFactor));

    DebugLog.debug(logTag, "tocSize[" + size.width + "," + size.height + "] scaled from [" + tocSize.width + "," + tocSize.height +"] using scaleFactor: " + scaleFactor);


    // prepare vertical with the correct deck/tower size
    mVertical = null;
    try {
      // This parse passes true where the measuring parse passed false, and its result builds the
      // views; a parse error here also returns no view.
      mVertical = VerticalParser.parseVertical(vertical,
              orientation, true, scaleFactor, baseDirectory, args.getString("guid"));
    } catch (SAXException e) {
      e.printStackTrace();
      return null;
    }

    FrameLayout dialogLayout = (FrameLayout) inflater.inflate(LayoutResources.toc_dialog, container, false);
    VerticalView verticalFrame =
            (VerticalView) dialogLayout.findViewById(IdResources.verticalFrame);

    // With offsetY at zero, the top-margin adjustment below leaves the tower's inflated margin
    // unchanged.
    DisplayConfig displayConfig = new DisplayConfig(displayMetrics,orientation,size.height,size.width);
    displayConfig.offsetY = 0;
    displayConfig.offsetX = 0;

    DeckViewPager mDeckViewPager = (DeckViewPager) verticalFrame.findViewById(IdResources.deckViewPager);
    mDeckViewPager.setTOC(true);
    if (mVertical.getDeck() != null) {
      mDeckViewPager.setAdapter(new SlidePagerAdapter(
          mVertical.getDeck().slides, getActivity(), size, scaleFactor));
    }

    Tower mTower = mVertical.getTower();
    TowerScrollView towerScrollView = (TowerScrollView) verticalFrame.findViewById(IdResources.TowerView);
    towerScrollView.setTOC(true);
    towerScrollView.setup(size, args.getBoolean("compact"), args.getString("guid"), 0.0F);

    if (mTower != null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) towerScrollView.getLayoutParams();
      params.topMargin = params.topMargin + displayConfig.offsetY;
      // Tower height is limited to the screen height even when the scaled TOC is taller.
      params.height = Math.min(displayMetrics.heightPixels, size.height);
      towerScrollView.setLayoutParams(params);

      TowerScrollAdapter mAdapter = new TowerScrollAdapter(getActivity(),
              scaleFactor, null, mTower.blocks, displayConfig, args.getString("version", ""));

      TowerContentView towerView = (TowerContentView) inflater.inflate(LayoutResources.tower, towerScrollView, false);
      towerView.setTowerModel(mTower);
      // The minimum height comes from the bottom reported by the adapter, so the scroller can
      // reach every tower block.
      towerView.setMinimumHeight(mAdapter.getLastBottom());
      towerScrollView.addView(towerView);
      towerScrollView.setAdapter(mAdapter);
    } else {
      // Without a tower, the scroller is removed from the layout entirely.
      towerScrollView.setVisibility(View.GONE);
    }

    // The vertical frame takes the scaled size, which sets the visible size of the dialog content.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) verticalFrame.getLayoutParams();
    params.height = size.height;
    params.width = size.width;
    verticalFrame.setLayoutParams(params);

    return dialogLayout;
  }

  @Override
  public void onStart() {
    super.onStart();
    // listen to events, eg. jump
    EventBus.getDefault().register(this);
  }

  /** On stop unregister from event bus */
  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /** Dismiss toc if jumping */
  public void onEventMainThread(JumpEvent event){
    // Under greenrobot EventBus naming, this handler runs on the main thread, where dismissing the
    // dialog is allowed.
    dismiss();
  }
}
