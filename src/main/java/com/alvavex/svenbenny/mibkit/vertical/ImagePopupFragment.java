/*
 * Shows a block's items in a dialog as a popup. newInstance packs the block and its layout numbers
 * into the arguments, and onCreateView rebuilds a FrameLayout from the parcelled block. Image and
 * generic items get the block's inner size, and clickable areas are placed at their own offsets.
 * Clickable areas are raised above everything once all items are added. A tap outside closes the
 * dialog, and when the inner area exceeds half the screen area a tap on the popup itself closes it
 * too.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImagePopupFragment extends DialogFragment {

  /**
   * Margins and size are stored as flat ints next to the whole parcelled block. onCreateView takes
   * the items from the block but runs the close-on-tap size test on these ints.
   */
  public static ImagePopupFragment newInstance(Block popupBlock, boolean twoPanes) {
    ImagePopupFragment fragment = new ImagePopupFragment();
    Bundle args = new Bundle();
    args.putString("id", popupBlock.id);
    args.putInt("margin-left", popupBlock.marginLeft);
    args.putInt("margin-top", popupBlock.marginTop);
    args.putInt("margin-right", popupBlock.marginRight);
    args.putInt("margin-bottom", popupBlock.marginBottom);
    args.putInt("height", popupBlock.height);
    args.putInt("width", popupBlock.width);
    args.putString("path", popupBlock.popup.imageUrl);
    args.putBoolean("centered", popupBlock.popup.center);
    args.putBoolean("closebox-enabled", popupBlock.popup.closeBox);
    args.putBoolean("initially-visible", popupBlock.popup.initiallyVisible);
    args.putParcelable("block", popupBlock);
    args.putBoolean("dual-layout", twoPanes);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only a restored instance is affected: if it was created for a two-pane layout, it closes
    // itself instead of being shown again.
    if (savedInstanceState != null) {
      if (getArguments() != null && getArguments().getBoolean("dual-layout", false)) {
        dismissAllowingStateLoss();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Block popupBlock = getArguments().getParcelable("block");

    FrameLayout view = new FrameLayout(getActivity());
    // add block Items
    List<View> hotzoneViews = new ArrayList<View>();
    for (AbstractBlockItem blockItem : popupBlock.items) {
      View blockItemView;
      if(ImageBlock.class.isInstance(blockItem)) {
        blockItemView = ((ImageBlock)blockItem).createImageView(getActivity());

        // Inner size is the block size minus both margins, and pinning to a side subtracts that
        // side's margin a second time. For example, width 500 with margins 20 and 30 gives 450, or
        // 420 when pinTo is 3.
        int width = popupBlock.width - popupBlock.marginLeft - popupBlock.marginRight;
        int height = popupBlock.height - popupBlock.marginTop - popupBlock.marginBottom;
        if (popupBlock.pinTo == 3) {
          width -= popupBlock.marginRight;
        } else if (popupBlock.pinTo == 1) {
          width -= popupBlock.marginLeft;
        }
        // The same rule applies vertically: height 400 with top and bottom margins of 10 gives
        // 380, or 370 when vpinTo is 7.
        if (popupBlock.vpinTo == 7) {
          height -= popupBlock.marginBottom;
        } else if (popupBlock.vpinTo == 5) {
          height -= popupBlock.marginTop;
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height);

        // A view can have only one parent, so an item view still attached elsewhere is detached
        // before addView.
        if (blockItemView.getParent() != null) {
          ((ViewGroup)blockItemView.getParent()).removeView(blockItemView);
        }

        // add media
        view.addView(blockItemView, params);

        ((ImageView)blockItemView).setScaleType(ImageView.ScaleType.FIT_XY);

        // The image loads asynchronously from the item's URI into the view just added, and FIT_XY
        // stretches it to the computed size.
        ImageLoader.getInstance().displayImage(blockItem.getUri().toString(), (ImageView) blockItemView);
      } else if(ClickableAreaBlock.class.isInstance(blockItem)) {
        blockItemView = ((ClickableAreaBlock)blockItem).createView(getActivity());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(((ClickableAreaBlock)blockItem).width, ((ClickableAreaBlock)blockItem).height);
        // Clickable areas keep their own size and use left and top as margins, so they sit at
        // fixed offsets over the content.
        params.leftMargin = ((ClickableAreaBlock)blockItem).left;
        params.topMargin = ((ClickableAreaBlock)blockItem).top;

        if (blockItemView.getParent() != null) {
          ((ViewGroup)blockItemView.getParent()).removeView(blockItemView);
        }

        // add clickable areas (hotzones), but keep reference for later to bring into front after all items have been added
        view.addView(blockItemView, params);
        hotzoneViews.add(blockItemView);
      }
      else { // use direct display for everything else
        blockItemView = blockItem.createView(getActivity());

        int width = popupBlock.width - popupBlock.marginLeft - popupBlock.marginRight;
        int height = popupBlock.height - popupBlock.marginTop - popupBlock.marginBottom;
        if (popupBlock.pinTo == 3) {
          width -= popupBlock.marginRight;
        } else if (popupBlock.pinTo == 1) {
          width -= popupBlock.marginLeft;
        }
        if (popupBlock.vpinTo == 7) {
          height -= popupBlock.marginBottom;
        } else if (popupBlock.vpinTo == 5) {
          height -= popupBlock.marginTop;
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height);

        // The params are set on the view here, and the one-argument addView keeps them, so these
        // items get the same inner size as images.
        blockItemView.setLayoutParams(params);

        if (blockItemView.getParent() != null) {
          ((ViewGroup)blockItemView.getParent()).removeView(blockItemView);
        }

        // add media
        view.addView(blockItemView);
      }
    }

    // must bring hotzones to the front after all items have been attached to the layout, because the order influences
    // which views receive the clicks (images in the background, hotzones in the foreground)
    Iterator<View> hotzoneViewIterator = hotzoneViews.iterator();
    while (hotzoneViewIterator.hasNext()) {
      View hotzoneView = hotzoneViewIterator.next();
      hotzoneView.bringToFront();
    }

    // Set background if exists
    if (Color.alpha(popupBlock.backgroundColor) != 0)
      view.setBackgroundColor(popupBlock.backgroundColor);

    // close the dialog on touches outside of it
    if (getDialog() != null)
      getDialog().setCanceledOnTouchOutside(true);

    // If the block covers more than half of the screen area, a click on it closes the popup
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Holds half the screen area in pixels; a 1080 by 1920 screen gives 1036800.
    int halfScreenWidth = metrics.widthPixels*metrics.heightPixels/2;

    int imageWidth = getArguments().getInt("width", 0);
    int imageHeight = getArguments().getInt("height", 0);

    int xMargin = getArguments().getInt("margin-left", 0) + getArguments().getInt("margin-right", 0);
    int yMargin = getArguments().getInt("margin-top", 0) + getArguments().getInt("margin-bottom", 0);

    // Inner area from the argument ints, with each margin subtracted once and pinning ignored. For
    // example, 1000 by 1200 with no margins gives 1200000, which exceeds 1036800, so a tap on the
    // popup closes it.
    int blockSize = (imageWidth-xMargin)*(imageHeight-yMargin);

    if (halfScreenWidth < blockSize) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismissAllowingStateLoss();
        }
      });
    }

    return view;
  }
}
