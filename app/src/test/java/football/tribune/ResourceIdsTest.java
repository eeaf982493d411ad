/*
 * Robolectric tests that check the int constants of several holder classes against the app's real
 * resource table. Each id must resolve back to the expected resource type and entry name, and a
 * few are read as values instead. assertEntry does the type-and-name check. The three tests split
 * the holders into file and id holders, value holders and the service-plus holders. A constant
 * that no longer matches the resource of its name fails here on the type, the name or the value.
 */
package football.tribune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import com.alvavex.svenbenny.applib.ResourceIds;
import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.ColorResources;
import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.DrawableResources;
import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.MenuResources;
import com.alvavex.svenbenny.mibkit.StyleResources;
import com.alvavex.svenbenny.mibkit.StringResources;
import com.alvavex.svenbenny.serviceplus.BrandResources;
import com.alvavex.svenbenny.serviceplus.RequestResources;
import com.alvavex.svenbenny.serviceplus.StoreResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hard-coded ids of the holder classes resolve to the resources of the same name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Comparing both type and entry name catches an id that points at the right name in another
     * type, or at the right type with another name. An id missing from the table makes the lookup
     * throw, which also fails the test.
     */
    private void assertEntry(String type, String name, int id) {
        assertEquals(type, res.getResourceTypeName(id));
        assertEquals(name, res.getResourceEntryName(id));
    }

    @Test
    public void fileAndIdHoldersResolveByName() {
        assertEntry("layout", "main_content", LayoutResources.main_content);
        assertEntry("layout", "vertical_loading", LayoutResources.vertical_loading);
        assertEntry("drawable", "ic_media_play", DrawableResources.ic_media_play);
        assertEntry("drawable", "vpi__tab_indicator", DrawableResources.vpi__tab_indicator);
        assertEntry("menu", "base_web_menu", MenuResources.base_web_menu);
        assertEntry("id", "pager", IdResources.pager);
        assertEntry("id", "triangle", IdResources.triangle);
        assertEntry("style", "TOCDialogStyle", StyleResources.TOCDialogStyle);
        // Style entries keep their dots in the resource table, while the Java field uses an
        // underscore for each dot, so ModalPopup_zoom must resolve to ModalPopup.zoom.
        assertEntry("style", "ModalPopup.zoom", StyleResources.ModalPopup_zoom);
        assertEntry("style", "Widget.TabPageIndicator", StyleResources.Widget_TabPageIndicator);
    }

    @Test
    public void valueHoldersResolveByName() {
        assertEntry("string", "vertical_loading_failed", StringResources.vertical_loading_failed);
        // Here the value behind the id is checked rather than its name, so the string must read
        // exactly Retry.
        assertEquals("Retry", res.getString(StringResources.vertical_download_retry));
        assertEntry("bool", "use_em_fullscreen_html_handling", BoolResources.use_em_fullscreen_html_handling);
        assertTrue(res.getBoolean(BoolResources.default_circle_indicator_centered));
        // The applib holder is checked alongside the mibkit ones. Its brand_push_enabled must name
        // the same bool that BaseReaderActivity reads through R.
        assertEntry("bool", "brand_push_enabled", ResourceIds.brand_push_enabled);
        assertEntry("integer", "offscreenPageLimit", IntegerResources.offscreenPageLimit);
        assertEntry("dimen", "default_scrubber_height", DimenResources.default_scrubber_height);
        assertEntry("color", "solid_grey_40", ColorResources.solid_grey_40);
        assertEntry("color", "vpi__dark_theme", ColorResources.vpi__dark_theme);
    }

    @Test
    public void servicePlusHoldersResolveByName() {
        // The resources under test point service_plus_url at a loopback address, and the string
        // must match exactly, trailing slash included.
        assertEquals("http://127.0.0.1:8089/", res.getString(BrandResources.service_plus_url));
        assertEntry("string", "brand_id", BrandResources.brand_id);
        assertTrue(res.getBoolean(StoreResources.store_google));
        // Only positivity is asserted, so any configured request size above zero passes.
        assertTrue(res.getInteger(RequestResources.max_request_size) > 0);
    }
}
