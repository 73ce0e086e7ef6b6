/*
 * Map entry that forwards every call, including equals and hashCode, to the entry returned by
 * delegate().
 */
package app.core;

import com.google.common.base.Objects;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class DelegatingMapEntry<K, V> extends DelegatingWrapper implements
        Map.Entry<K, V> {

    @Override
    public abstract Map.Entry<K, V> delegate();

    @Override
    public K getKey() {
        return delegate().getKey();
    }

    @Override
    public V getValue() {
        return delegate().getValue();
    }

    @Override
    public V setValue(V value) {
        return delegate().setValue(value);
    }

    @Override
    public boolean equals(@Nullable Object object) {
        return delegate().equals(object);
    }

    @Override
    public int hashCode() {
        return delegate().hashCode();
    }

    /**
     * Compares by content instead of delegating. It is true only when the other object is a
     * Map.Entry whose key and value both match this entry's, and Objects.equal treats two nulls as
     * equal.
     */
    public boolean standardEquals(@Nullable Object object) {
        if (object instanceof Map.Entry) {
            Map.Entry<?, ?> that = (Map.Entry<?, ?>) object;
            return Objects.equal(this.getKey(), that.getKey())
                    && Objects.equal(this.getValue(), that.getValue());
        }
        return false;
    }

}
