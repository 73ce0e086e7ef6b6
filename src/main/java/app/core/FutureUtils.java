/*
 * Waits for a future's result, retrying get after each interrupt instead of giving up.
 */
package app.core;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {

    public static <V> V getUninterruptibly(Future<V> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            // The interrupt is raised again once after the result or ExecutionException, so
            // callers still see it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
