/*
 * Lays out a vertical tower of blocks once, in the constructor, and then creates or removes the
 * block views as a scroll window moves. layoutBlocks works out each block's layout params and a
 * render-order index, and files every block in two sorted maps by its top and bottom bounds; the
 * constructor then derives contentHeight from the params. showBlocksInRange and hideBlocksInRange
 * query those maps with a half-open pixel range and a scroll direction. They keep renderedViews
 * keyed by render index, so new views go into the container in block order. They move view
 * hierarchy state into and out of savedViewStates by view id, and saveState and restoreState carry
 * that array across a save and restore.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.layout.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.PopupStyle;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class TowerScrollAdapter {
    private static final String logTag = TowerScrollAdapter.class.getSimpleName();

    protected Context context;
    protected float scale;
    /**
     * Maps each laid-out block to its render-order index. Its key set also serves as the set of
     * all blocks.
     */
    protected Map<Block, Integer> blockIndexMap;
    protected Map<Block, FrameLayout.LayoutParams> blockLayoutParams;
    /**
     * Maps a top bound, as computed by computeTopBound, to the blocks that share it; several
     * blocks can have equal bounds, hence the lists.
     */
    protected SortedMap<Integer, ArrayList<Block>> blocksByTop;
    protected SortedMap<Integer, ArrayList<Block>> blocksByBottom;
    /**
     * Maps render index to the views currently in the container for that block. It is sorted so
     * the first and last rendered indices can be read cheaply.
     */
    protected SortedMap<Integer, List<View>> renderedViews;
    /**
     * Maps view id to the hierarchy state captured when hideBlocksInRange removed that view.
     */
    protected SparseArray<SparseArray<Parcelable>> savedViewStates;
    protected com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
    /**
     * The largest visual bottom among non-modal blocks; it stays 0 when there are no blocks.
     */
    public int contentHeight = 0;
    protected DisplayConfig displayConfig;

    /**
     * Returns the highest point a block reaches: the smallest of the top margin and each clickable
     * area top. For example, a margin of 100 and a clickable area top of -20 give 80. The result is never
     * below the margin's level, only above it.
     */
    private static int computeTopBound(Block block, int topMargin) {
        int topBound = topMargin;
        for (AbstractBlockItem item : block.items) {
            if (ClickableAreaBlock.class.isInstance(item)) {
                ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;

                int clickableareaTop = topMargin + clickableAreaBlock.top;
                if (topBound > clickableareaTop) {
                    topBound = clickableareaTop;
                }
            }
        }
        return Math.min(topMargin, topBound);
    }

    /**
     * The base bottom is the top margin plus the height, minus the bottom margin and bottom
     * offset, raised to the lowest clickable-area bottom. For example, a topMargin of 100, height
     * of 300, marginBottom of 10 and bottomOffset of 0 give 390. A clickable area with top 250 and
     * height 200 reaches 550, so the result is 550. Because clickableareaMax starts at 0, a
     * negative base with no clickable areas yields 0.
     */
    private static int computeBottomBound(Block block, int topMargin) {
        int bottomBound = topMargin + block.height - (block.marginBottom + block.bottomOffset);
        int clickableareaMax = 0;
        for (AbstractBlockItem item : block.items) {
            if (ClickableAreaBlock.class.isInstance(item)) {
                ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;

                int clickableareaBottom = topMargin + clickableAreaBlock.top + clickableAreaBlock.height;
                if (clickableareaMax < clickableareaBottom) {
                    clickableareaMax = clickableareaBottom;
                }
            }
        }
        return Math.max(bottomBound, clickableareaMax);
    }

    /**
     * Fills blockIndexMap, blockLayoutParams, blocksByTop and blocksByBottom, and sets each
     * block's top field. Flowing blocks (absoluteTop -1) stack by adding their heights to a
     * running offset. Absolute blocks are placed at the running offset plus absoluteTop and do not
     * advance it. For example, flowing blocks of height 500 and 300 followed by an absolute block
     * with absoluteTop 200 put that block 1000 below the first. In landscape the method reads the
     * first block, so the list must not be empty there.
     */
    private void layoutBlocks(List<Block> blocks, String mibVersion) {
        int orientation = this.context.getResources().getConfiguration().orientation;
        int mode = context.getResources().getInteger(IntegerResources.brand_a_layer_order_mode);
        // mode 0: pick the layer order from the mib version
        if (mode == 0) {
            double version = 5.0;
            try {
                // A missing or unparsable version keeps the default of 5.0, which selects mode 1.
                // For example, "4.2" selects mode 2 and "5" selects mode 1.
                version = Double.valueOf(mibVersion);
            } catch (NumberFormatException | NullPointerException e) {
                DebugLog.error(logTag, "Unable to parse mib version.", e);
            }
            if (version < 5.0) {
                mode = 2;
            } else {
                mode = 1;
            }
        }
        // In mode 2 the render index is simply the block's position in the list. Any mode value
        // other than 2 takes the sorted branch below.
        if (mode == 2) {
            // in landscape, move blocks up by the top inset unless the
            // first block has position mode 1
            int offset = 0;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Block topBlock = blocks.get(0);
                if (topBlock != null && topBlock.positionMode != 1) {
                    offset = -displayConfig.topInset;
                }
            }
            for (int i = 0; i < blocks.size(); i++) {
                Block b = blocks.get(i);
                FrameLayout.LayoutParams params = BlockLayoutUtils.createLayoutParams(b, displayConfig);
                params.topMargin += offset;

                // -1 means the block follows the previous ones
                if (b.absoluteTop != -1) {
                    params.topMargin += b.absoluteTop;
                }

                // The index is assigned before the bounds are filed, so every block in the bound
                // maps also has an index.
                this.blockIndexMap.put(b, i);
                this.blockLayoutParams.put(b, params);

                int topBlockY = computeTopBound(b, params.topMargin);
                if (!this.blocksByTop.containsKey(topBlockY)) {
                    this.blocksByTop.put(topBlockY, new ArrayList<Block>());
                }
                this.blocksByTop.get(topBlockY).add(b);
                int bottomBlockY = computeBottomBound(b, params.topMargin);
                if (!this.blocksByBottom.containsKey(bottomBlockY)) {
                    this.blocksByBottom.put(bottomBlockY, new ArrayList<Block>());
                }
                this.blocksByBottom.get(bottomBlockY).add(b);

                if (b.absoluteTop == -1) {
                    offset += b.height;
                }

                // b.top leaves out the landscape shift, because the top inset is added back.
                b.top = params.topMargin + displayConfig.topInset;
            }
        } else {
            // Here the landscape inset is always subtracted at first. It is undone further down if
            // the first block in render order has position mode 1.
            int offset = 0;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                offset -= displayConfig.topInset;
            }
            List<Pair<Integer, Block>> blocksWithAbsoluteTop = new ArrayList<Pair<Integer, Block>>(
                    blocks.size());
            for (Block b : blocks) {
                FrameLayout.LayoutParams params = BlockLayoutUtils.createLayoutParams(b, displayConfig);
                params.topMargin += offset;

                // -1 means the block follows the previous ones
                if (b.absoluteTop != -1) {
                    params.topMargin += b.absoluteTop;
                }

                // Records the running offset as it stood before this block's own height is added.
                // This is where the block sits in the flow, and it is the sort key for the render
                // order.
                blocksWithAbsoluteTop.add(new Pair<Integer, Block>(offset, b));

                this.blockLayoutParams.put(b, params);

                int topBlockY = computeTopBound(b, params.topMargin);
                if (!this.blocksByTop.containsKey(topBlockY)) {
                    this.blocksByTop.put(topBlockY, new ArrayList<Block>());
                }
                this.blocksByTop.get(topBlockY).add(b);

                int bottomBlockY = computeBottomBound(b, params.topMargin);
                if (!this.blocksByBottom.containsKey(bottomBlockY)) {
                    this.blocksByBottom.put(bottomBlockY, new ArrayList<Block>());
                }
                this.blocksByBottom.get(bottomBlockY).add(b);

                if (b.absoluteTop == -1) {
                    offset += b.height;
                }

                b.top = params.topMargin + displayConfig.topInset;
            }

            // Collections.sort is stable, so ties keep list order except where the comparator
            // separates them. For example, flowing A (height 400), then absolute B, then flowing C
            // give offsets 0, 400 and 400, and the order becomes A, C, B.
            Collections.sort(blocksWithAbsoluteTop, new Comparator<Pair<Integer, Block>>() {
                @Override
                public int compare(Pair<Integer, Block> first, Pair<Integer, Block> second) {
                    // with the same offset, blocks with an absolute top go after the others
                    if (first.first.equals(second.first)) {
                        assert first.second != null;
                        if (first.second.absoluteTop != second.second.absoluteTop) {
                            if (first.second.absoluteTop >= 0 && second.second.absoluteTop < 0) {
                                return 1;
                            } else if (second.second.absoluteTop >= 0 && first.second.absoluteTop < 0) {
                                return -1;
                            }
                        }
                        return 0;
                    }

                    return first.first.compareTo(second.first);
                }
            });
            // In landscape mode, if the first block after sorting has
            // position mode 1, move all blocks down by the top inset.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Pair<Integer, Block> firstEntry = blocksWithAbsoluteTop
                        .get(0);
                if (firstEntry != null
                        && firstEntry.second.positionMode == 1) {
                    // This shifts every block, not only the first, which cancels the earlier
                    // negative inset; their tops and bounds move with them.
                    for (Map.Entry<Block, FrameLayout.LayoutParams> entry : this.blockLayoutParams
                            .entrySet()) {
                        entry.getValue().topMargin += displayConfig.topInset;
                        entry.getKey().top += displayConfig.topInset;
                    }
                    for (SortedMap<Integer, ArrayList<Block>> map : Arrays.asList(this.blocksByTop, this.blocksByBottom)) {
                        // TreeMap keys cannot change in place, so each map is copied, cleared and
                        // refilled with shifted keys. For example, with a topInset of 40, key 100
                        // becomes 140.
                        SortedMap<Integer, ArrayList<Block>> unshifted = new TreeMap<Integer, ArrayList<Block>>(map);
                        map.clear();
                        for (Map.Entry<Integer, ArrayList<Block>> entry : unshifted.entrySet()) {
                            map.put(entry.getKey() + displayConfig.topInset, entry.getValue());
                        }
                    }
                }
            }
            // Render indices follow the sorted order, so showBlocksInRange orders views by flow
            // position rather than by list position.
            for (int j = 0; j < blocksWithAbsoluteTop.size(); ++j) {
                this.blockIndexMap.put(blocksWithAbsoluteTop.get(j).second, j);
            }
        }
    }

    /**
     * The constructor builds all indexes through layoutBlocks, which must run before the height
     * loop, since that loop reads blockLayoutParams for every key of blockIndexMap. Modal popups
     * are left out of contentHeight. Other blocks contribute the top margin plus the height, minus
     * bottomOffset and marginBottom, ignoring clickable areas. For example, a topMargin of 1000,
     * height of 400 and marginBottom of 20 give 1380.
     */
    public TowerScrollAdapter(Context context, float scale, com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader,
            List<Block> blocks, DisplayConfig displayConfig,
            String mibVersion) {
        this.context = context.getApplicationContext();
        this.scale = scale;
        this.displayConfig = displayConfig;
        // the image loader parameter is not used
        this.imageLoader = null;

        int capacity = blocks.size();
        this.blockIndexMap = new HashMap<Block, Integer>(capacity);
        this.blockLayoutParams = new HashMap<Block, FrameLayout.LayoutParams>(
                capacity);
        this.blocksByTop = new TreeMap<Integer, ArrayList<Block>>();
        this.blocksByBottom = new TreeMap<Integer, ArrayList<Block>>();
        this.renderedViews = new TreeMap<Integer, List<View>>();
        this.savedViewStates = new SparseArray<SparseArray<Parcelable>>();

        this.layoutBlocks(blocks, mibVersion);

        // compute layout height
        for (Block b : this.blockIndexMap.keySet()) {
            if (b.popup != null
                    && b.popup.style == PopupStyle.MODAL) {
                continue;
            }
            int bottom = this.blockLayoutParams.get(b).topMargin + b.height
                    - (b.bottomOffset + b.marginBottom);
            if (bottom > this.contentHeight) {
                this.contentHeight = bottom;
            }
        }
    }
    
    /**
     * Walks the groups in the given order and returns the container index of the first regular
     * view, or -1. Clickable areas and popups are skipped because showBlocksInRange keeps raising
     * them to the front, so their child positions do not follow block order. Video views are
     * skipped as well.
     */
    private int findInsertIndex(ViewGroup container, Collection<List<View>> views) {
        int index = -1;
        for (List<View> group : views) {
            for (View view : group) {
                if (!ClickableAreaView.class.isInstance(view) && !AlvaVexVideoView.class.isInstance(view) && !InlinePopupView.class.isInstance(view)) {
                    index = container.indexOfChild(view);
                    break;
                }
            }
            if (index != -1) {
                break;
            }
        }
        return index;
    }

    /**
     * Creates views for blocks that enter the range. When scrolling down, a block is picked up by
     * its top; when scrolling up, by its bottom. With no direction, it shows every block starting
     * before bottom that does not end before top. Bounds are half-open: top is included and bottom
     * is not.
     * With no direction, popup blocks are shown too, wherever they lie, so that a link can reveal
     * them.
     */
    public final void showBlocksInRange(int top, int bottom,
            ViewGroup container, int direction) {
        Set<Block> blocksInRange = new HashSet<Block>();
        if (direction > 0) {
            // scrolling down
            SortedMap<Integer, ArrayList<Block>> subMap = this.blocksByTop.subMap(top, bottom);
            for (ArrayList<Block> blocks : subMap.values()) {
                blocksInRange.addAll(blocks);
            }
        } else if (direction < 0) {
            // scrolling up
            SortedMap<Integer, ArrayList<Block>> subMap = this.blocksByBottom
                    .subMap(top, bottom);
            for (ArrayList<Block> blocks : subMap.values()) {
                blocksInRange.addAll(blocks);
            }
        } else {
            // no scroll direction
            SortedMap<Integer, ArrayList<Block>> topMap = this.blocksByTop
                    .headMap(bottom);
            for (ArrayList<Block> blocks : topMap.values()) {
                blocksInRange.addAll(blocks);
            }
            SortedMap<Integer, ArrayList<Block>> bottomMap = this.blocksByBottom
                    .headMap(top);
            for (ArrayList<Block> blocks : bottomMap.values()) {
                blocksInRange.removeAll(blocks);
            }
            for (Block b : this.blockIndexMap.keySet()) {
                if (b.popup != null) {
                    blocksInRange.add(b);
                }
            }
        }

        for (Block b : blocksInRange) {
            // The lookup never fails here, since every block in the bound maps was also given an
            // index by layoutBlocks.
            int blockIndex = this.blockIndexMap.get(b);
            // Blocks that are already rendered are skipped, so repeated calls do not duplicate
            // their views.
            if (!this.renderedViews.containsKey(blockIndex)) {
                FrameLayout.LayoutParams layoutParams = this.blockLayoutParams
                        .get(b);
                List<View> createdViews;
                // There are three placements. An index past the last rendered one is appended, and
                // an index before the first goes to child 0. Otherwise the new views go just
                // before the first regular view of a later rendered block. For example, with
                // blocks 2 and 7 rendered and 7's first regular view at child 3, block 5 is
                // inserted at 3.
                if (this.renderedViews.isEmpty()
                        || this.renderedViews.lastKey() < blockIndex) {
                    // default add at the end
                    createdViews = BlockViewFactory.createViews(
                            context,
                            container,
                            b,
                            layoutParams,
                            scale,
                            this.imageLoader, this.displayConfig);
                } else if (this.renderedViews.firstKey() > blockIndex) {
                    // add at beginning
                    createdViews = BlockViewFactory.createViews(
                            context,
                            container,
                            b,
                            layoutParams,
                            scale,
                            this.imageLoader,
                            this.displayConfig, 0);
                } else {
                    // find insert index
                    int insertIndex = findInsertIndex(container, this.renderedViews.tailMap(blockIndex).values());
                    if (insertIndex == -1) {
                        // When no later block has a regular view, the earlier groups are searched
                        // from nearest to farthest. The views go right after the first regular
                        // view found, or at child 0 if none is found.
                        List<List<View>> headViews = new ArrayList<List<View>>(this.renderedViews.headMap(blockIndex).values());
                        Collections.reverse(headViews);
                        insertIndex = findInsertIndex(container, headViews);
                        if (insertIndex == -1) {
                            insertIndex = 0;
                        } else {
                            insertIndex += 1;
                        }
                    }
                    createdViews = BlockViewFactory.createViews(
                            context,
                            container,
                            b, layoutParams,
                            scale,
                            this.imageLoader,
                            this.displayConfig, insertIndex);
                }
                // Restores state that hideBlocksInRange saved under the same view id. This relies
                // on the factory giving recreated views the same ids.
                for (View v : createdViews) {
                    SparseArray<Parcelable> state = this.savedViewStates
                            .get(v.getId());
                    if (state != null) {
                        v.restoreHierarchyState(state);
                    }
                }
                this.renderedViews.put(blockIndex, createdViews);
            }
        }

        // Runs over all rendered views after any inserts, so newly created content cannot cover
        // clickable areas or popups. Because the walk goes in index order, later blocks' overlays
        // end up on top.
        for (List<View> views : this.renderedViews.values()) {
            for (View v : views) {
                if (v != null) {
                    if (ClickableAreaView.class.isInstance(v)
                            || InlinePopupView.class.isInstance(v)) {
                        v.bringToFront();
                    }
                }
            }
        }
    }

    /**
     * Removes views for blocks that leave the range, mirroring showBlocksInRange. With no
     * direction, it hides every block that starts at or after bottom or ends before top, so a
     * block that spans the whole range stays.
     * Popup blocks stay.
     */
    public final void hideBlocksInRange(int top, int bottom,
            ViewGroup container, int direction) {
        Set<Block> blocksOutOfRange = new HashSet<Block>();

        // Blocks whose top bound lies in the half-open range are removed.
        if (direction < 0) {
            // scrolling up
            SortedMap<Integer, ArrayList<Block>> map = this.blocksByTop
                    .subMap(top, bottom);
            for (ArrayList<Block> blocks : map.values()) {
                blocksOutOfRange.addAll(blocks);
            }
        } else if (direction > 0) {
            // scrolling down
            SortedMap<Integer, ArrayList<Block>> map = this.blocksByBottom
                    .subMap(top, bottom);
            for (ArrayList<Block> blocks : map.values()) {
                blocksOutOfRange.addAll(blocks);
            }
        } else {
            // no scroll direction
            Collection<Block> collection = this.blockIndexMap.keySet();
            blocksOutOfRange.addAll(collection);
            SortedMap<Integer, ArrayList<Block>> topMap = this.blocksByTop
                    .headMap(bottom);
            for (ArrayList<Block> blocks : topMap.values()) {
                blocksOutOfRange.removeAll(blocks);
            }
            SortedMap<Integer, ArrayList<Block>> bottomMap = this.blocksByBottom
                    .headMap(top);
            for (ArrayList<Block> blocks : bottomMap.values()) {
                blocksOutOfRange.addAll(blocks);
            }
        }

        for (Block b : blocksOutOfRange) {
            // Popup blocks are never removed, matching showBlocksInRange, which adds them whenever
            // no direction is given.
            if (b.popup != null) {
                continue;
            }
            int blockIndex = this.blockIndexMap.get(b);
            // remove returns null for a block that was not rendered, which makes hiding it a
            // no-op.
            List<View> views = this.renderedViews.remove(blockIndex);
            if (views != null) {
                for (View v : views) {
                    int id = v.getId();
                    // A SparseArray keyed by id cannot hold views without an id, so their state is
                    // lost on removal.
                    if (id != View.NO_ID) {
                        SparseArray<Parcelable> stateArray = new SparseArray<Parcelable>();
                        v.saveHierarchyState(stateArray);
                        this.savedViewStates.put(id, stateArray);
                    }
                    container.removeView(v);
                }
            }
        }
    }

    /**
     * Only the states of views that were hidden are included, not those of views still in the
     * container. The live array is handed over by reference.
     */
    public final Parcelable saveState() {
        SavedState state = new SavedState();
        state.viewStates = this.savedViewStates;
        return state;
    }

    /**
     * The Parcelable must be the SavedState produced by saveState. A null array leaves the current
     * states in place.
     */
    public final void restoreState(Parcelable state) {
        if (state != null) {
            SavedState savedState = (SavedState) state;
            if (savedState.viewStates != null) {
                this.savedViewStates = savedState.viewStates;
            }
        }
    }

    /**
     * This is the largest bottom bound, counting clickable areas and modal popups, so it can
     * exceed contentHeight. It is 0 when there are no blocks.
     */
    public final int getLastBottom() {
        return this.blocksByBottom == null || this.blocksByBottom.isEmpty() ? 0
                : this.blocksByBottom.lastKey();
    }
}
