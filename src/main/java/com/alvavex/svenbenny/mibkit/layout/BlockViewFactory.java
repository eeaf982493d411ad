/*
 * Builds the Android views for one Block, adds them to a parent ViewGroup and returns the views
 * that were added. An empty block becomes a colored background view or a Space. A non-modal popup
 * block first becomes an InlinePopupView, which then serves as the parent for the block's content.
 * Content larger than the block, or a block that asks for zoom, becomes a single
 * ZoomableImageView. Otherwise each item becomes a view chosen by its type, offset from the
 * block's margins, and then clickable areas and media are raised to the front. The position index
 * advances after each insert so the items keep their order, and -1 appends.
 */
package com.alvavex.svenbenny.mibkit.layout;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlTextBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.PopupStyle;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.ZoomableImageView;
import com.alvavex.svenbenny.mibkit.BoolResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Factory to create View elements for an {@link com.alvavex.svenbenny.mibkit.model.AbstractBlockItem}
 */
public class BlockViewFactory {
    private static String TAG = BlockViewFactory.class.getSimpleName();

    /**
     * Passes position -1, so every addView call appends to the end of the parent instead of
     * inserting at an index.
     */
    public static List<View> createViews(Context context, ViewGroup parent, Block block, FrameLayout.LayoutParams params, float minZoom, DisplayImageOptions options, DisplayConfig dc) {
        return createViews(context, parent, block, params, minZoom, options, dc, -1);
    }

    /**
     * Position is the child index for the first view and is moved forward as views are added. The
     * returned list holds only the popup container when the block is a popup, and it is empty for
     * a modal popup.
     */
    public static List<View> createViews(Context context, ViewGroup parent, Block block, FrameLayout.LayoutParams params, float minZoom, DisplayImageOptions options, DisplayConfig dc, int position) {
        List<AbstractBlockItem> items = block.items;
        // These lists collect clickable areas and media views while items are added, so they can
        // be raised above the other views once all of them exist.
        ArrayList<View> toFrontInclickables = new ArrayList<>();
        ArrayList<View> toFrontMedia = new ArrayList<>();

        List<View> views = new ArrayList<>();
        // A block with no items still takes up its space, so content below it keeps its offsets.
        // The Space gets the block height and copies only the top margin from params.
        if(items.isEmpty()){
            // An alpha of 0 means fully transparent, so a background view is created only for a
            // color that has some opacity.
            if(Color.alpha(block.backgroundColor) != 0x00){
                View background = new View(context);
                background.setBackgroundColor(block.backgroundColor);
                parent.addView(background, position, params);
                views.add(background);
            }else{
                Space spaceBlock = new Space(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, block.height);
                p.setMargins(0, params.topMargin, 0, 0);
                parent.addView(spaceBlock, position, p);
                views.add(spaceBlock);
            }
            return views;
        }

        boolean isPopupView = false;
        if(block.popup != null){
            // Modal popups get no views from this method, and nothing is added to the parent.
            if(block.popup.style == PopupStyle.MODAL){
                return views;
            }
            InlinePopupView popup = new InlinePopupView(context);
            // The popup starts as GONE unless it is initially visible, so it takes no layout space
            // until it is shown.
            if(block.popup != null && !block.popup.initiallyVisible){
                popup.setVisibility(View.GONE);
            }

            // The block id is turned into a view id so the popup can be found with findViewById.
            if(!TextUtils.isEmpty(block.id)){
                popup.setId(BlockLayoutUtils.toViewId(block.id));
            }
            parent.addView(popup, position, params);
            views.add(popup);
            isPopupView = true;
            // From here on, the items go inside the popup. The old position was an index in the
            // outer parent and has no meaning in the new, empty popup, so it is reset to append.
            parent = popup;
            position = -1;
        }

        // The usable area is the block size minus the margins. Content that exceeds it, or a zoom
        // factor above 1, turns the block into a single zoomable image.
        int widthUsed = block.width - (block.marginLeft + block.marginRight);
        int heightUsed = block.height - (block.marginTop + block.marginBottom);
        // For example, with width 1024 and margins 12 and 12, widthUsed is 1000, so a contentWidth
        // of 2000 switches to zoom mode.
        boolean doZoom = (block.contentWidth > widthUsed || block.contentHeight > heightUsed)
                || block.maxZoom > 1.0f;
        if(doZoom){
            ZoomableImageView imageView = new ZoomableImageView(context);
            if(!TextUtils.isEmpty(block.id)){
                imageView.setId(BlockLayoutUtils.toViewId(block.id));
            }
            // Each view gets a copy of the params, so changing its margins never changes the
            // caller's params. Inside a popup the margins are set to zero because the popup itself
            // already sits at those margins.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
            if(isPopupView){
                p.topMargin = 0;
                p.leftMargin = 0;
            }
            imageView.setLayoutParams(p);

            Uri uri = null;
            // Only the first ImageBlock supplies the picture. Every other item in the block is
            // ignored in zoom mode.
            for(AbstractBlockItem item: items){
                if(ImageBlock.class.isInstance(item)){
                    uri = item.getUri();
                    break;
                }
            }
            if(uri != null){
                imageView.setImageURI(uri);
            } else {
                // Without an image the zoom view is never added. The list may still hold the popup
                // added above.
                DebugLog.e(TAG, "uri is null, Panning/Zoom blocks must contain a image");
                return views;
            }
            // Returning false leaves the long press unconsumed.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            // Setting a click listener, even an empty one, makes the view clickable.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Strict zoom applies only when the block explicitly allows zooming beyond 1.0.
            boolean wantsStrictZoom = block.maxZoom > 1.0f;

            // With contentWidth 2000, initialWidth 1000, contentHeight 1500 and initialHeight
            // 1000, the ratios are 2.0 and 1.5, and 1.5 is kept.
            float blockMinZoom = (float)block.contentWidth / block.initialWidth;
            float maxZoom = (float)block.contentHeight / block.initialHeight;

            // use the smaller of the two ratios
            if(!(blockMinZoom < maxZoom)){
                blockMinZoom = maxZoom;
            }

            // This ratio can only be infinite when both initialWidth and initialHeight are zero. A
            // single zero is replaced by the other ratio, because the comparison above keeps the
            // smaller value. In that case the zoom falls back to 1.0.
            if(Float.isInfinite(blockMinZoom)){
                blockMinZoom = 1.0f;
            }

            float minWidthZoom;
            // Without strict zoom, the minimum and maximum zoom are both blockMinZoom. The view
            // then pans at one fixed zoom level.
            if(wantsStrictZoom){
                minWidthZoom = 1.0f;
            }else{
                minWidthZoom = blockMinZoom;
            }

            if(wantsStrictZoom){
                // For example, contentWidth 1000 with maxZoom 2.0 over a width of 800 gives 2.5,
                // and contentHeight 600 with maxZoom 2.0 over a height of 600 gives 2.0. The
                // smaller value, 2.0, becomes the maximum.
                float widthZoom = (block.contentWidth * block.maxZoom) / params.width;
                float heightZoom = (block.contentHeight * block.maxZoom) / params.height;
                if(!(widthZoom < heightZoom)){
                    widthZoom = heightZoom;
                }
                imageView.setMaxZoom(widthZoom);
            }else{
                imageView.setMaxZoom(blockMinZoom);
            }

            imageView.setMinZoom(minWidthZoom);
            // The start offsets are passed as fractions of the content size, for example initialX
            // 500 of contentWidth 2000 gives 0.25.
            float startX = (float)block.initialX / block.contentWidth;
            float startY = (float)block.initialY / block.contentHeight;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Strict zoom starts at the fitted ratio. Otherwise the view starts at the caller's
            // minZoom.
            imageView.setZoom(wantsStrictZoom ? blockMinZoom : minZoom, startX, startY);

            if(Color.alpha(block.backgroundColor) != 0x00){
                imageView.setBackgroundColor(block.backgroundColor);
            }

            // No params are passed here, so the LayoutParams already set on the view are the ones
            // used.
            parent.addView(imageView, position);
            views.add(imageView);
            return views;
        }

        // Children added later draw above earlier ones, so the background goes first. The position
        // then moves past it so the items are inserted after it.
        if(Color.alpha(block.backgroundColor) != 0x00){
            View background = new View(context);
            background.setBackgroundColor(block.backgroundColor);
            parent.addView(background, position, params);
            views.add(background);
            if(position >= 0){
                position += 1;
            }
        }

        for(AbstractBlockItem item : items){
            // The clamp keeps the index within the child count, which addView requires. A value of
            // -1 stays -1. For example, position 7 in a parent with 5 children becomes 5.
            int pos = Math.min(position, parent.getChildCount());
            if(ImageBlock.class.isInstance(item)){
                ImageBlock imageBlock = (ImageBlock)item;
                ImageView imageView = imageBlock.createImageView(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                // Inside a popup, an item's offsets are measured from the popup itself. Outside
                // one, they are added to the block's margins, so a topMargin of 100 plus a top of
                // 20 gives 120.
                if(isPopupView){
                    p.topMargin = imageBlock.top;
                    p.leftMargin = imageBlock.left;
                }else{
                    if(!TextUtils.isEmpty(block.id)){
                        // Several views of the same block can receive the same id from block.id.
                        imageView.setId(BlockLayoutUtils.toViewId(block.id));
                    }
                    p.topMargin += imageBlock.top;
                    p.leftMargin += imageBlock.left;
                }
                // A width or height of zero keeps the block's size from params.
                if(imageBlock.height != 0){
                    p.height = imageBlock.height;
                }
                if(imageBlock.width != 0){
                    p.width = imageBlock.width;
                }

                parent.addView(imageView, pos, p);
                views.add(imageView);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The default options are built once and assigned to options, so later images in
                // the same call reuse them. They cache in memory, skip the disk cache and do no
                // scaling.
                if(options == null){
                    Builder builder = new Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(false);
                    builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE);
                    options = builder.build();
                }
                ImageLoader.getInstance().displayImage(item.getUri().toString(), imageView, options);
            }else if(MediaBlock.class.isInstance(item)){
                MediaBlock mediaBlock = (MediaBlock)item;
                // Media with a mediaType other than 0 produces no view.
                if(mediaBlock.mediaType == 0){
                    View mediaView = mediaBlock.createView(context);
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                    p.height = mediaBlock.height;
                    p.width = mediaBlock.width;
                    if(isPopupView){
                        p.leftMargin = mediaBlock.left;
                        p.topMargin = mediaBlock.top;
                    }else{
                        p.leftMargin += mediaBlock.left;
                        p.topMargin += mediaBlock.top;
                    }

                    // The view returned by createView may already be attached to a parent. addView
                    // rejects a child that still has a parent, so it is detached first.
                    if(mediaView.getParent() != null){
                        ((ViewGroup)mediaView.getParent()).removeView(mediaView);
                    }
                    parent.addView(mediaView, pos, p);
                    views.add(mediaView);
                    toFrontMedia.add(mediaView);
                }
            }else if(ClickableAreaBlock.class.isInstance(item)){
                ClickableAreaBlock clickableBlock = (ClickableAreaBlock)item;
                View view = clickableBlock.createView(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                p.height =  clickableBlock.height;
                p.width = clickableBlock.width;
                if(isPopupView){
                    p.leftMargin = clickableBlock.left;
                    p.topMargin = clickableBlock.top;
                }else{
                    p.leftMargin += clickableBlock.left;
                    p.topMargin += clickableBlock.top;
                    if(!TextUtils.isEmpty(block.id)){
                        view.setId(BlockLayoutUtils.toViewId(block.id));
                    }
                }
                parent.addView(view, pos, p);
                views.add(view);
                toFrontInclickables.add(view);
            }else if(SlideShowBlock.class.isInstance(item)){
                SlideShowBlock slideShowBlock = (SlideShowBlock)item;
                View slides = slideShowBlock.createView(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                if(isPopupView){
                    p.topMargin = 0;
                    p.leftMargin = 0;
                }else{
                    if(!TextUtils.isEmpty(block.id)){
                        slides.setId(BlockLayoutUtils.toViewId(block.id));
                    }
                }
                parent.addView(slides, pos, p);
                views.add(slides);
            }else if(HtmlBlock.class.isInstance(item)){
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                // A resource flag turns on fullscreen detection. For example, on a 1080 by 1920
                // screen, 95% of the area is 1,969,920, so a block of 1080 by 1900, which is
                // 2,052,000, is marked fullscreen. The flag is set before createView so the view
                // is built already knowing it.
                if(context.getResources().getBoolean(BoolResources.use_em_fullscreen_html_handling)){
                    if(!isPopupView && dc != null) {
                        double blockArea = p.height * p.width;
                        double percent = 0.95;
                        if (blockArea >= (percent * dc.screenWidth * dc.screenHeight)) {
                            ((HtmlBlock) item).fullscreen = true;
                        }
                    }
                }
                View view = item.createView(context);
                if(isPopupView){
                    p.topMargin = 0;
                    p.leftMargin = 0;
                }else{
                    if(!TextUtils.isEmpty(block.id)){
                        view.setId(BlockLayoutUtils.toViewId(block.id));
                    }
                }
                parent.addView(view, pos, p);
                views.add(view);
            }else if(HtmlTextBlock.class.isInstance(item)){
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                View view = item.createView(context);
                if(isPopupView){
                    p.topMargin = 0;
                    p.leftMargin = 0;
                }else{
                    if(!TextUtils.isEmpty(block.id)){
                        view.setId(BlockLayoutUtils.toViewId(block.id));
                    }
                }
                parent.addView(view, pos, p);
                views.add(view);
            }else{
                // Any other item type is sized to its content and keeps the block's margins, even
                // inside a popup.
                View view = item.createView(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)params);
                p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if(!isPopupView){
                    if(!TextUtils.isEmpty(block.id)){
                        view.setId(BlockLayoutUtils.toViewId(block.id));
                    }
                }
                parent.addView(view, pos, p);
                views.add(view);
            }
            // The next item goes right after this one. When appending, the position stays -1.
            if(pos >= 0){
                position = pos + 1;
            }
        }

        // bringToFront moves a view to the end of the child list, so it draws on top and gets
        // touches first. Media is raised after clickables, so media ends up topmost.
        for(View view : toFrontInclickables){
            view.bringToFront();
        }

        for(View view : toFrontMedia){
            view.bringToFront();
        }

        // In debug builds, a one-pixel blue line marks the top of the block at its top margin.
        if(DebugLog.enabled && block.hasTopLine()){
            View bl = new View(context);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            p.setMargins(0, params.topMargin, 0, 0);
            bl.setBackgroundColor(Color.BLUE);
            parent.addView(bl, position, p);
            views.add(bl);
        }

        // The other views are children of the popup, so the caller only receives the popup
        // container that was added to the outer parent.
        if(isPopupView){
            views = new ArrayList<>();
            views.add(parent);
        }
        return views;
    }
}
