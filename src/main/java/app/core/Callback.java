/*
 * Single-method callback that hands one result of type D back to the caller.
 */
package app.core;

public interface Callback<D> {
    public void onResult(D d);
}
