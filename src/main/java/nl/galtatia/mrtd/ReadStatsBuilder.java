/*
 * Collects statistics for one phase of reading: the time from construction to build, the APDU
 * count, the total and largest command and response lengths, and the response status words grouped
 * into runs. Each exchange goes through recordApdu. Then setReaderStatus and build produce a
 * ReadResult. The read steps push one builder per phase or data group onto ReadState.stack and
 * build it on pop.
 */
package nl.galtatia.mrtd;

import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.WrappedAPDUEvent;

class ReadStatsBuilder {

    /**
     * Timing starts when the builder is created, so the duration covers the whole time from push
     * to build.
     */
    private final long startTimeMillis;

    private long commandBytes;
    private long responseBytes;
    private int apduCount;
    private int maxCommandLength;
    private int maxResponseLength;

    /**
     * Run-length list of StatusWordCount. For example, 9000, 9000, 6A82, 9000 gives the runs 9000
     * x 2, 6A82 x 1 and 9000 x 1.
     */
    private final List statusWords;

    private ReaderStatus readerStatus;

    public ReadStatsBuilder() {
        startTimeMillis = System.currentTimeMillis();
        commandBytes = 0;
        responseBytes = 0;
        apduCount = 0;
        maxCommandLength = 0;
        maxResponseLength = 0;
        statusWords = new ArrayList();
    }

    /**
     * Builds a ReadResult with the recorded stats.
     */
    public ReadResult build() {
        // The duration is measured when build is called, so each call to build reports a longer
        // time.
        final long durationMillis = System.currentTimeMillis() - startTimeMillis;
        return new ReadResult(
            durationMillis,
            commandBytes,
            responseBytes,
            apduCount,
            maxCommandLength,
            maxResponseLength,
            statusWords,
            readerStatus);
    }

    /**
     * Sets the status to be included in the ReadResult.
     */
    public ReadStatsBuilder setReaderStatus(ReaderStatus readerStatus) {
        this.readerStatus = readerStatus;
        return this;
    }

    /**
     * Tallies the command and response lengths in the appropriate stat fields.
     * Then tallies the status word.
     */
    public ReadStatsBuilder recordApdu(APDUEvent e) {
        if (e == null) {
            return this;
        }

        if (e instanceof WrappedAPDUEvent) {
            // Secure messaging exchanges are not tallied
            return this;
        }

        // Only plain, non-null exchanges reach this point and are counted.
        apduCount += 1;

        final int commandLength = e.getCommandAPDU().getBytes().length;

        commandBytes += commandLength;
        if (commandLength > maxCommandLength) {
            maxCommandLength = commandLength;
        }

        final ResponseAPDU response = e.getResponseAPDU();
        final int responseLength = response.getBytes().length;

        responseBytes += responseLength;
        if (responseLength > maxResponseLength) {
            maxResponseLength = responseLength;
        }

        // Keeps the low 16 bits of the status word. Values of 0x8000 and above become negative
        // shorts.
        final short statusWord = (short) response.getSW();

        // The first status word starts the list with a count of 1.
        if (statusWords.isEmpty()) {
            statusWords.add(new StatusWordCount(statusWord));
            return this;
        }

        final StatusWordCount lastElement = (StatusWordCount) statusWords.get(statusWords.size() - 1);
        // Only the last run is compared, so a word that comes back after a different one starts a
        // new run instead of adding to its earlier count.
        if (lastElement.getCode() == statusWord) {
            lastElement.increment();
        } else {
            statusWords.add(new StatusWordCount(statusWord));
        }

        return this;
    }

    /**
     * One run of a single status word. Equality and hashCode use both the word and the count, so
     * two runs of the same word are equal only when their counts match.
     */
    private static class StatusWordCount implements ReadResult.Tally {

        private final short statusWord;
        private int count;

        public StatusWordCount(short statusWord) {
            this(statusWord, 1);
        }

        public StatusWordCount(short statusWord, int count) {
            this.statusWord = statusWord;
            this.count = count;
        }

        @Override
        public short getCode() {
            return statusWord;
        }

        public void increment() {
            count += 1;
        }

        @Override
        public boolean equals(Object o1) {
            if (this == o1) return true;
            if (o1 == null) return false;
            if (getClass() != o1.getClass()) return false;
            StatusWordCount other = (StatusWordCount) o1;
            if (count != other.count) return false;
            return statusWord == other.statusWord;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + count;
            result = 31 * result + statusWord;
            return result;
        }

        @Override
        public String toString() {
            // Masking with 0xFFFF prints a negative short as four hex digits. For example, (short)
            // 0x9000, which is -28672, prints as "9000 x 3".
            return Integer.toHexString(statusWord & 0xFFFF).toUpperCase() + " x " + count;
        }
    }
}
