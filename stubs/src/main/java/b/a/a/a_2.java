/*
 * Stand-in for Pinch's ExtendedZipEntry (guru.benson.pinch), which no registry serves; kept under
 * the obfuscated name the app uses. A zip entry read from a remote central directory, with the
 * offset of its local header.
 */
package b.a.a;

import java.util.zip.ZipEntry;

public class a_2 extends ZipEntry {
    final long localHeaderOffset;

    a_2(String name, long localHeaderOffset) {
        super(name);
        this.localHeaderOffset = localHeaderOffset;
    }
}
