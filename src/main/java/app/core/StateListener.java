/*
 * Callback that receives a jdeferred promise state together with its data and result values.
 */
package app.core;

import org.jdeferred.Promise;

public interface StateListener<D, R> {
    public void onStateChange(Promise.State state, D data, R result);
}
