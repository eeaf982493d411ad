/*
 * Builds TowerScrollAdapter over hand-made blocks on a 1280x800 screen showing a page 600 high and
 * 1280 wide. It then inspects the adapter's fields directly: each block's index in blockIndexMap,
 * the tops in blocksByTop, and the content height. It also checks the views the adapter adds to
 * and removes from a container for a scroll range.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tower's layout of blocks and the views it keeps for a scroll window. */
@RunWith(RobolectricTestRunner.class)
public class TowerScrollAdapterTest {

    /**
     * Only width, height and absoluteTop are set; every other Block field keeps its default.
     */
    private static Block block(int height, int absoluteTop) {
        Block block = new Block();
        block.width = 100;
        block.height = height;
        block.absoluteTop = absoluteTop;
        return block;
    }

    /** A screen of 1280x800 showing an issue page of 1280x600: a top margin of 100. */
    private static TowerScrollAdapter adapter(List<Block> blocks, int orientation) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1280;
        metrics.heightPixels = 800;
        return new TowerScrollAdapter(RuntimeEnvironment.getApplication(), 1f, null, blocks,
                new DisplayConfig(metrics, orientation, 600, 1280), null);
    }

    @Test
    public void placedBlocksAtTheSameOffsetKeepTheirOrder() {
        // sections of two placed pictures and the text block that follows them
        List<Block> blocks = new ArrayList<Block>();
        // Blocks 0 and 1 get absoluteTop 10 and 11 and block 2 gets -1. The pattern repeats, so
        // every index with i % 3 == 2 has -1.
        for (int i = 0; i < 32; i++)
            blocks.add(block(10, i % 3 == 2 ? -1 : 10 + i));
        TowerScrollAdapter adapter = adapter(blocks, Configuration.ORIENTATION_PORTRAIT);
        // Checks the pairs (0,1), (3,4) and so on up to (30,31): the second block of each pair
        // gets the index right after the first.
        for (int i = 0; i + 1 < 32; i += 3)
            assertEquals("block " + i, adapter.blockIndexMap.get(blocks.get(i)) + 1,
                    (int) adapter.blockIndexMap.get(blocks.get(i + 1)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShiftOfAPositionedFirstBlockMovesItsBoundsAndTop() {
        Block first = block(300, -1);
        first.positionMode = 1;
        TowerScrollAdapter adapter = adapter(Arrays.asList(first, block(300, -1)), Configuration.ORIENTATION_LANDSCAPE);
        // With the top margin of 100, the first block is keyed at 100 and the second at 100 + 300
        // = 400, so the content ends at 400 + 300 = 700.
        assertEquals(Arrays.asList(100, 400), new ArrayList<Integer>(adapter.blocksByTop.keySet()));
        assertEquals(700, adapter.contentHeight);
        assertEquals(700, adapter.getLastBottom());
        // The positioned first block's own top is 200, apart from its key of 100.
        assertEquals(200, first.top);
    }

    @Test
    public void hidingWithoutDirectionKeepsABlockSpanningTheRange() {
        Block tall = block(1000, -1);
        TowerScrollAdapter adapter = adapter(Arrays.asList(tall, block(500, -1)), Configuration.ORIENTATION_PORTRAIT);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // The tall block and the one after it both get views for the range 1000 to 1200.
        adapter.showBlocksInRange(1000, 1200, container, 0);
        assertEquals(2, container.getChildCount());

        // With the last argument 0, hiding 300 to 500 removes the second block's view. The tall
        // block, which spans that whole range, keeps its view.
        adapter.hideBlocksInRange(300, 500, container, 0);
        assertEquals(1, container.getChildCount());
        // The remaining child is the first view rendered for the tall block.
        assertEquals(adapter.renderedViews.get(adapter.blockIndexMap.get(tall)).get(0), container.getChildAt(0));
    }
}
