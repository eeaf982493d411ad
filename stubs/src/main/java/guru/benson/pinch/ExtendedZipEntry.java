/*
 * Stand-in for Pinch's ExtendedZipEntry (guru.benson.pinch), which no registry serves. A zip entry
 * read from a remote central directory, with the offset of its local header.
 */
package guru.benson.pinch;

import java.util.zip.ZipEntry;

public class ExtendedZipEntry extends ZipEntry {
    final long localHeaderOffset;

    ExtendedZipEntry(String name, long localHeaderOffset) {
        super(name);
        this.localHeaderOffset = localHeaderOffset;
    }
}
