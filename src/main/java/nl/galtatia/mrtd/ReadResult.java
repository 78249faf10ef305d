/*
 * Holds the outcome of one read: session id, start time and elapsed time, retry, page and error
 * counts, an optional pages list and the final ReaderStatus. All eight fields are set in the
 * constructor and never change, and equals and hashCode both use all of them, so they stay
 * consistent.
 */
package nl.galtatia.mrtd;

import java.util.Collections;
import java.util.List;

public class ReadResult {
    private final long sessionId;
    private final long elapsedMillis;
    private final long startTime;
    private final int retryCount;
    private final int pageCount;
    private final int errorCount;
    private final List pages;
    private final ReaderStatus status;

    public ReadResult(final long sessionId, final long elapsedMillis, final long startTime, final int retryCount, final int pageCount, final int errorCount, final List pages, ReaderStatus status) {
        this.sessionId = sessionId;
        this.elapsedMillis = elapsedMillis;
        this.startTime = startTime;
        this.retryCount = retryCount;
        this.pageCount = pageCount;
        this.errorCount = errorCount;
        // The unmodifiable view is not a copy, so later changes to the caller's list still show
        // through getPages; null stays null.
        this.pages = pages == null ? null : Collections.unmodifiableList(pages);
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReadResult that = (ReadResult) o;
        if (retryCount != that.retryCount) return false;
        if (startTime != that.startTime) return false;
        if (elapsedMillis != that.elapsedMillis) return false;
        if (sessionId != that.sessionId) return false;
        if (pageCount != that.pageCount) return false;
        if (errorCount != that.errorCount) return false;
        if (status != that.status) return false;
        if (pages == null) {
            if (that.pages != null) return false;
        } else if (!pages.equals(that.pages)) return false;
        return true;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public ReaderStatus getStatus() {
        return status;
    }

    public List getPages() {
        return pages;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + retryCount;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (elapsedMillis ^ (elapsedMillis >>> 32));
        result = 31 * result + (int) (sessionId ^ (sessionId >>> 32));
        result = 31 * result + pageCount;
        result = 31 * result + errorCount;
        result = 31 * result + ((status == null) ? 0 : status.hashCode());
        result = 31 * result + ((pages == null) ? 0 : pages.hashCode());
        return result;
    }

    /**
     * Pairs a short code with an int count.
     */
    public interface Tally {
        public short getCode();
        public int getCount();
    }
}
