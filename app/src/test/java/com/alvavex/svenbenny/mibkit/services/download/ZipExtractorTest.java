/*
 * Builds small zip archives in a temporary folder and checks ZipExtractor.extract. It must write
 * each entry at its relative path, creating nested folders on the way. An entry whose name climbs
 * out of the target must raise a ZipException and leave no file behind.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate name and text, so an even count is needed, since i + 1 must exist. Each
     * text is stored as UTF-8 bytes.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void extractsEntriesIntoTheirFolders() throws Exception {
        File out = tmp.newFolder("out");
        // The second entry needs the folders verticals/1 created under out.
        ZipExtractor.extract(zip("issue.xml", "<issue/>", "verticals/1/vertical.xml", "<vertical/>"), out.getPath());
        assertEquals("<issue/>", new String(Files.readAllBytes(new File(out, "issue.xml").toPath()), StandardCharsets.UTF_8));
        assertEquals("<vertical/>", new String(Files.readAllBytes(new File(out, "verticals/1/vertical.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnEntryOutsideTheTarget() throws Exception {
        File out = tmp.newFolder("target");
        try {
            // "../evil.txt" would resolve to the target's parent folder.
            ZipExtractor.extract(zip("../evil.txt", "x"), out.getPath());
            fail("an entry outside the target was extracted");
        } catch (ZipException expected) {
            // Nothing may be written to the parent, even though the call threw.
            assertFalse(new File(out.getParentFile(), "evil.txt").exists());
        }
    }
}
