/*
 * A jdeferred Promise that can also be resolved with a value and handed out as a plain Promise.
 */
package app.core;

import org.jdeferred.Promise;

public interface DeferredPromise<D, F, P> extends Promise<D, F, P> {

    DeferredPromise<D, F, P> resolveWith(D resolve);

    Promise<D, F, P> asPromise();

}
