/*
 * Stand-in for Pinch (guru.benson.pinch), which no registry serves. Reads a remote zip archive over
 * HTTP: a HEAD request for its length, Range requests for its central directory, and Range requests
 * for single entries, which it writes unpacked.
 */
package guru.benson.pinch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class Pinch {
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final int CENTRAL_DIRECTORY_ENTRY = 0x02014b50;
    private static final int LOCAL_HEADER_LENGTH = 30;

    private final URL url;
    private final String userAgent;

    public Pinch(URL url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    /**
     * The archive's entries, or null when they cannot be read.
     */
    public ArrayList<ExtendedZipEntry> parseCentralDirectory() {
        try {
            HttpURLConnection head = open();
            head.setRequestMethod("HEAD");
            long length = head.getResponseCode() == 200 ? head.getContentLengthLong() : -1;
            head.disconnect();
            if (length < 22) return null;

            // The end record (22 bytes plus a comment of up to 64 KiB) closes the archive.
            long tailStart = Math.max(0, length - 22 - 0xffff);
            ByteBuffer tail = buffer(range(tailStart, length - tailStart));
            int end = tail.limit() - 22;
            while (end >= 0 && tail.getInt(end) != END_OF_CENTRAL_DIRECTORY) end--;
            if (end < 0) return null;
            int count = tail.getShort(end + 10) & 0xffff;
            long size = tail.getInt(end + 12) & 0xffffffffL;
            long offset = tail.getInt(end + 16) & 0xffffffffL;

            ByteBuffer directory = buffer(range(offset, size));
            ArrayList<ExtendedZipEntry> entries = new ArrayList<ExtendedZipEntry>(count);
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (directory.getInt(pos) != CENTRAL_DIRECTORY_ENTRY) return null;
                int nameLength = directory.getShort(pos + 28) & 0xffff;
                int extraLength = directory.getShort(pos + 30) & 0xffff;
                int commentLength = directory.getShort(pos + 32) & 0xffff;
                String name = new String(directory.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
                ExtendedZipEntry entry = new ExtendedZipEntry(name, directory.getInt(pos + 42) & 0xffffffffL);
                entry.setMethod(directory.getShort(pos + 10) & 0xffff);
                entry.setCrc(directory.getInt(pos + 16) & 0xffffffffL);
                entry.setCompressedSize(directory.getInt(pos + 20) & 0xffffffffL);
                entry.setSize(directory.getInt(pos + 24) & 0xffffffffL);
                entries.add(entry);
                pos += 46 + nameLength + extraLength + commentLength;
            }
            return entries;
        } catch (IOException e) {
            return null;
        }
    }

    public void downloadFile(ExtendedZipEntry entry, String dir) throws IOException, InterruptedException {
        downloadFile(entry, dir, null);
    }

    /**
     * Writes the entry unpacked to dir/<entry name>.
     */
    public void downloadFile(ExtendedZipEntry entry, String dir, ProgressListener listener) throws IOException, InterruptedException {
        File file = new File(dir, entry.getName());
        if (entry.isDirectory()) {
            file.mkdirs();
            return;
        }
        ByteBuffer header = buffer(range(entry.localHeaderOffset, LOCAL_HEADER_LENGTH));
        long dataStart = entry.localHeaderOffset + LOCAL_HEADER_LENGTH
                + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);

        file.getParentFile().mkdirs();
        HttpURLConnection connection = rangeConnection(dataStart, entry.getCompressedSize());
        InputStream in = connection.getInputStream();
        if (entry.getMethod() == ExtendedZipEntry.DEFLATED) in = new InflaterInputStream(in, new Inflater(true));
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                if (Thread.interrupted()) throw new InterruptedException();
                out.write(chunk, 0, read);
                if (listener != null) listener.onProgress(read);
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    private HttpURLConnection rangeConnection(long start, long length) throws IOException {
        HttpURLConnection connection = open();
        connection.setRequestProperty("Range", "bytes=" + start + "-" + (start + length - 1));
        int code = connection.getResponseCode();
        if (code != 206) {
            connection.disconnect();
            throw new IOException("Range request answered " + code);
        }
        return connection;
    }

    private byte[] range(long start, long length) throws IOException {
        HttpURLConnection connection = rangeConnection(start, length);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) length);
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) out.write(chunk, 0, read);
            return out.toByteArray();
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private static ByteBuffer buffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
