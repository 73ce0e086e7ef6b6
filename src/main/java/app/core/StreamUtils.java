package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides {@code InputStream}-based I/O operations.
 */
public final class StreamUtils {

    /**
     * Moves data from an {@code InputStream} to an {@code OutputStream}. Stops
     * if the {@code ProgressListener progress listener} asks for it while less
     * than 75% of the expected length has been copied.
     *
     * @param progressListener Indicates whether an ongoing transfer should be aborted.
     * @return {@code false} if the transfer was aborted, {@code true} otherwise
     */
    public static boolean copyStream(final InputStream input, final OutputStream output, final ProgressListener progressListener, int bufferSize)
            throws IOException {
        // available() is only an estimate. When it is 0 or negative, 500 * 1024 = 512,000 bytes is
        // assumed, and this value only feeds progress percentages. total may exceed it.
        int len = input.available();
        if (len <= 0) {
            len = 500 * 1024;
        }
        // bufferSize must be positive; with 0, read returns 0 every time and the loop never ends.
        byte[] buf = new byte[bufferSize];
        int total = 0;
        // The listener is asked once before any bytes move; at 0% any refusal aborts.
        if (shouldAbort(progressListener, total, len)) {
            return false;
        }
        int count = 0;
        while ((count = input.read(buf, 0, buf.length)) != -1) {
            output.write(buf, 0, count);
            total += count;
            if (shouldAbort(progressListener, total, len)) {
                return false;
            }
        }
        // Flushed only on success; neither stream is closed here.
        output.flush();
        return true;
    }

    private static boolean shouldAbort(final ProgressListener progressListener, final int total, final int len) {
        if (progressListener != null) {
            // Aborting needs both a refusal and under 75% copied. Example: len 1000 and total 800
            // gives 80, so the refusal is ignored. The 100L keeps the multiply in long.
            return !progressListener.onProgress(total, len) && total * 100L / len < 75;
        }
        return false;
    }

    /**
     * Reads to the end and discards the data. IOException is swallowed, and the stream is always
     * closed.
     */
    public static void drain(final InputStream input) {
        try {
            byte[] buf = new byte[32 * 1024];
            while (input.read(buf, 0, buf.length) != -1) {
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Every exception from close is swallowed, including the NullPointerException from a null
     * argument.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * A listener for copying bytes from one stream to another.
     *
     * @see StreamUtils
     */
    public interface ProgressListener {

        /**
         * Invoked before the copy starts and after each chunk is written.
         * <p/>
         * To indicate that a transfer should be aborted,
         * {@code onProgress} should return false. In that case,
         * {@code copyStream} aborts the transfer and returns false to the
         * caller, unless 75% or more of the expected length has been copied.
         *
         * @param current bytes copied so far
         * @param total expected number of bytes
         * @return {@code false} to request that the transfer be aborted;
         * {@code true} to continue.
         */
        boolean onProgress(int current, int total);
    }
}
