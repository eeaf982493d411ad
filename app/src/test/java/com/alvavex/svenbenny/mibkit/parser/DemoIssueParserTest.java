/*
 * Unpacks the demo.zip asset into a fresh temporary folder before each test, then checks what
 * IssueParser and VerticalParser build from it. The checks cover the issue's verticals, pages,
 * size and audio track, a deck of slides, and a tower holding every block kind with popups and a
 * slideshow. They also cover a dual layout whose slide height follows the layout mode, and the
 * height VerticalMeasure reports. Tests share nothing but the unpacked folder's path, set again in
 * @Before, so they can run in any order.
 */
package com.alvavex.svenbenny.mibkit.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlTextBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.model.PopupAnimation;
import com.alvavex.svenbenny.mibkit.model.PopupStyle;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The demo issue shipped as the Help screen's asset, read through IssueParser and VerticalParser. */
@RunWith(RobolectricTestRunner.class)
public class DemoIssueParserTest {
    /**
     * Gives each test its own folder, deleted after it, so one test's unpacked copy never reaches
     * the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String issue;
    private Resources resources;

    @Before
    public void unzipDemo() throws Exception {
        resources = RuntimeEnvironment.getApplication().getResources();
        File dir = tmp.newFolder("demo");
        // The archive is streamed by hand with ZipInputStream, so these tests do not depend on the
        // app's own extractors.
        try (ZipInputStream in = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("demo/demo.zip"))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entries are laid out by their stored relative names, such as
                // verticals/v1/vertical.xml under the issue root.
                File file = new File(dir, entry.getName());
                // Creates the entry's parent folders, since a nested file can arrive before or
                // without a folder entry of its own.
                file.getParentFile().mkdirs();
                // Copies only the current entry: ZipInputStream reports end of stream when that
                // entry ends, and the next getNextEntry moves on.
                Files.copy(in, file.toPath());
            }
        }
        issue = dir.getPath();
    }

    /**
     * Builds a vertical's path from its id and parses it. layoutMode picks the layout: for v3, 2
     * gives 768-high slides and 1 gives 1024. The 1f is the scale that the measure test varies.
     */
    private Vertical vertical(String id, int layoutMode) throws Exception {
        return VerticalParser.parseVertical(issue + "/verticals/" + id + "/vertical.xml", layoutMode, false, 1f, issue, "demo");
    }

    /**
     * Keeps the list's order, so a whole tower's block order can be checked in one assertEquals.
     */
    private static List<String> ids(List<Block> blocks) {
        List<String> ids = new ArrayList<>();
        for (Block block : blocks) ids.add(block.id);
        return ids;
    }

    @Test
    public void issueListsItsVerticalsTocOverlayHeightsAndTracks() throws Exception {
        MIBIssue mib = IssueParser.parse(issue, resources);
        assertEquals(3, mib.verticals.size());
        assertEquals("v1", mib.verticals.get(0).id);
        assertEquals("Scrolling", mib.verticals.get(1).title);
        assertEquals("v3", mib.pages.get(2).id);
        assertEquals("toc", mib.toc.id);
        assertEquals("cover", mib.overlay.id);
        assertEquals("demo", mib.guid);
        assertEquals(1024, mib.width);
        assertEquals(768, mib.height);
        assertEquals(NavigationMode.Default, mib.navigationMode);
        // "false" in issue.xml is false
        assertTrue(mib.bookmarkEnabled);
        assertFalse(mib.compactVerticals);
        // v1: two slides of 1024; v2: tower of 2700; v3 portrait: slide 1024 over a 200 tower
        assertEquals(20.48f, mib.rectHeights.get(0), 0.001f);
        assertEquals(27f, mib.rectHeights.get(1), 0.001f);
        assertEquals(10.24f, mib.rectHeights.get(2), 0.001f);
        assertEquals(1, mib.audioTracks.size());
        // The track's URI is the issue root plus the vertical's own assets folder, here v3's.
        assertEquals("file://" + issue + "/verticals/v3/assets/tone.wav", mib.audioTracks.get(0).uri.toString());
        assertTrue(mib.audioTracks.get(0).repeatAtEnd);
    }

    @Test
    public void deckHoldsItsSlidesAndTheirBlocks() throws Exception {
        Vertical v1 = vertical("v1", 1);
        // A vertical made only of a deck has no tower, so getTower returns null.
        assertNull(v1.getTower());
        List<Slide> slides = v1.getDeck().slides;
        assertEquals("s1", slides.get(0).id);
        assertEquals("s2", slides.get(1).id);
        // 0x80EEEEEE is an ARGB int with alpha 0x80, about half opaque. As a Java int literal it
        // is negative, so it matches the int field exactly.
        assertEquals(0x80EEEEEE, slides.get(1).backgroundColor);
        Block welcome = slides.get(0).blocks.get(0);
        assertEquals("file://" + issue + "/verticals/v1/assets/red.png", welcome.items.get(0).getUri().toString());
        ClickableAreaBlock next = (ClickableAreaBlock) welcome.items.get(1);
        assertEquals("next", next.targetId);
        assertEquals(TriggerType.Tap, next.trigger);
        assertEquals(900, next.top);
        assertEquals("jump://v2", next.getUri().toString());
        assertTrue(slides.get(1).blocks.get(0).items.get(0) instanceof HtmlTextBlock);
    }

    @Test
    public void towerHoldsEveryBlockKindWithPopupsAndTransition() throws Exception {
        Vertical v2 = vertical("v2", 1);
        List<Block> blocks = v2.getTower().blocks;
        // The ids must match the order in which the blocks appear in the tower.
        assertEquals(java.util.Arrays.asList("top", "page", "gallery", "info", "photo", "map"), ids(blocks));
        assertTrue(v2.hasKnockback);
        // A delta of 0 demands exactly 0.5, which a float holds without rounding.
        assertEquals(0.5f, v2.knockbackAlpha, 0f);

        HtmlBlock page = (HtmlBlock) blocks.get(1).items.get(0);
        assertTrue(page.scalesPageToFit);
        assertEquals("file://" + issue + "/verticals/v2/assets/page.html", page.getUri().toString());

        // the tower transition goes to the block after it
        Block gallery = blocks.get(2);
        // The block before gallery keeps no transition of its own.
        assertNull(blocks.get(1).transition);
        assertEquals("s1", gallery.transition.toSlide);
        assertEquals(1, gallery.transition.effect);
        // the image before the slideshow becomes its third page
        assertEquals(1, gallery.items.size());
        SlideShowBlock show = (SlideShowBlock) gallery.items.get(0);
        assertEquals(3, show.blocks.size());
        assertEquals("g1", show.blocks.get(0).id);
        assertTrue(show.blocks.get(2).items.get(0) instanceof ImageBlock);
        // The moved image page takes a width of 768.
        assertEquals(768, show.blocks.get(2).width);
        assertTrue(show.loop);
        assertEquals(2, show.transitionType);
        assertEquals(-1, show.scrollDuration);

        Block info = blocks.get(3);
        // The blocks map, keyed by id, holds the same object as the tower list, so a change made
        // through either is seen through both.
        assertSame(info, v2.blocks.get("info"));
        assertEquals(PopupStyle.STANDARD, info.popup.style);
        assertFalse(info.popup.initiallyVisible);
        assertEquals("file://" + issue + "/verticals/v2/assets/green.png", info.popup.imageUrl);
        // info carries an absoluteTop of 100, while the first block, top, reads -1.
        assertEquals(100, info.absoluteTop);
        assertEquals(-1, blocks.get(0).absoluteTop);
        assertEquals(PopupStyle.MODAL, v2.blocks.get("photo").popup.style);
        assertEquals(PopupAnimation.ZOOM, v2.blocks.get("photo").popup.animation);

        Block map = blocks.get(5);
        assertEquals(2f, map.maxZoom, 0f);
        // This URI resolves under shared_assets at the issue root, not under v2's own assets
        // folder.
        assertEquals("file://" + issue + "/shared_assets/shared.png", map.items.get(0).getUri().toString());
    }

    @Test
    public void dualLayoutFollowsTheLayoutModeAndKeysOverlaysByMediaId() throws Exception {
        // Parses v3 twice: mode 2 gives slides 768 high, mode 1 gives 1024 high, so the mode picks
        // which of the two layouts is read.
        Vertical landscape = vertical("v3", 2);
        assertTrue(landscape.dualLayout);
        assertTrue(landscape.towerAndDeck);
        assertEquals(768, landscape.getDeck().slides.get(0).height);
        assertEquals(1024, vertical("v3", 1).getDeck().slides.get(0).height);
        // Overlays are keyed by media id, so "m1" finds the block whose second item is the
        // MediaBlock.
        Block player = landscape.overlays.get("m1");
        MediaBlock media = (MediaBlock) player.items.get(1);
        assertEquals("m1", media.mediaId);
        assertEquals(1, media.autoplayMode);
        assertTrue(media.addToPlaylist);
        // In v3's landscape tower, the first block's clickable area fires on Visible rather than
        // Tap.
        assertEquals(TriggerType.Visible, ((ClickableAreaBlock) landscape.getTower().blocks.get(0).items.get(1)).trigger);
    }

    @Test
    public void measureIgnoresTheScaleOfTheLastParse() throws Exception {
        // Parses v2 first with the true flag and scale 2f. The measure must still give 27 (2700 /
        // 100), so measureVertical carries over no scale from an earlier parse.
        VerticalParser.parseVertical(issue + "/verticals/v2/vertical.xml", 1, true, 2f, issue, "demo");
        VerticalMeasure measure = VerticalParser.measureVertical(issue + "/verticals/v2/vertical.xml", 1);
        assertEquals(27f, measure.height, 0.001f);
        assertEquals("v2", measure.verticalId);
        // v2 has no audio, since the issue's only track sits in v3, so its measure has no
        // playlist.
        assertNull(measure.playlist);
    }
}
