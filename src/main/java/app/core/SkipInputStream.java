package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@code FilterInputStream} whose {@link #skip(long)} keeps skipping
 * until {@code n} bytes are skipped or the stream ends.
 *
 */
public class SkipInputStream extends FilterInputStream {

    public SkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        // A non-positive n skips nothing and returns 0.
        long total = 0, cur;
        while (total < n) {
            cur = in.skip(n - total);
            // The wrapped stream may skip 0 bytes before its end. Reading one byte tells a stall
            // from end of stream.
            if (cur == 0) {
                if (read() < 0)
                    break;
                cur = 1;
            }
            total += cur;
        }
        // This is less than n only when the stream ended first.
        return total;

    }

}
