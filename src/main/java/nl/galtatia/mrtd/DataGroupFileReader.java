package nl.galtatia.mrtd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import passport.access.LdsReadLogMessage;

/**
 * Buffers a data group from the chip. Bytes read so far are kept in the read cache, so a read
 * resumed after a lost connection skips what it already has.
 */
final class DataGroupFileReader {
    private DataGroupFileReader() {
    }

    /**
     * Returns the bytes cached for this data group and skips as many on the stream, so reading
     * carries on after them. Nothing cached gives an empty array. Skipping stops when skip returns
     * 0 or less, so the logged count can fall short of the cached length.
     */
    private static byte[] resume(ReadState s, int dgNumber, InputStream in) throws IOException {
        final byte[] cached = (byte[]) s.cache.dataGroupBytes.get(dgNumber);
        if (cached == null || cached.length == 0) {
            return new byte[0];
        }
        s.traceLog.logIntEvent(LdsReadLogMessage.LDS_DG_RETURN_FROM_RESUME_CACHE, cached.length);
        long skipped = 0;
        while (skipped < cached.length) {
            final long n = in.skip(cached.length - skipped);
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
        s.traceLog.logIntEvent(LdsReadLogMessage.LDS_DG_SKIP_FROM_RESUME_CACHE, (int) skipped);
        return cached;
    }

    static byte[] read(ReadState s, int dgNumber, InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(resume(s, dgNumber, in));
        out.write(DocumentReader.readStreamFully(in, s.status));
        final byte[] bytes = out.toByteArray();
        // Stores the full bytes, so a later resume starts after them.
        s.cache.dataGroupBytes.put(dgNumber, bytes);
        s.traceLog.logIntEvent(LdsReadLogMessage.LDS_DG_READ_BYTES, bytes.length);
        return bytes;
    }

    /**
     * Reads in chunks and reports each chunk: data group, chunk number, chunks in the file, bytes
     * read (counted from offset) and total bytes.
     */
    static byte[] readWithProgress(ReadState s, int dgNumber, InputStream in, int chunkSize, int fileLength, int offset, int totalSize) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(fileLength, 0));
        out.write(resume(s, dgNumber, in));
        // A chunk size below 1 becomes 1, which avoids dividing by zero below.
        final int size = Math.max(chunkSize, 1);
        // Ceiling division: a 500-byte file with 223-byte chunks gives 3 pages.
        final int pages = (fileLength + size - 1) / size;
        final byte[] buffer = new byte[size];
        // The loop ends at fileLength, at a fatal status or at end of stream. Cached bytes of
        // fileLength or more skip it entirely.
        while (out.size() < fileLength && !s.status.isFatal()) {
            int len = in.read(buffer, 0, Math.min(size, fileLength - out.size()));
            if (len < 0) {
                break;
            }
            out.write(buffer, 0, len);
            // The cache is refreshed after every chunk, so a lost connection loses at most the
            // chunk being read.
            s.cache.dataGroupBytes.put(dgNumber, out.toByteArray());
            // The page is the number of chunks read so far: 300 bytes in 223-byte chunks is page
            // 2.
            s.listener.setProgressValues(dgNumber, (out.size() + size - 1) / size, pages, offset + out.size(), totalSize);
        }
        final byte[] bytes = out.toByteArray();
        s.traceLog.logIntEvent(LdsReadLogMessage.LDS_DG_READ_BYTES, bytes.length);
        return bytes;
    }
}
