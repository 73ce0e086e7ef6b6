/*
 * Captures, at construction, the type variable given as the type argument of an anonymous
 * subclass. Instances are compared, hashed and printed by that variable alone.
 */
package app.core;

import com.google.common.base.Preconditions;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import javax.annotation.Nullable;

public abstract class TypeCapture<T> {
    public final TypeVariable<?> typeVariable;

    /**
     * The argument must be a type variable, such as T inside a generic method, not a concrete
     * class such as String; otherwise checkArgument throws IllegalArgumentException.
     */
    protected TypeCapture() {
        Type type = capture();
        Preconditions.checkArgument(type instanceof TypeVariable, "%s should be a type variable.", type);
        this.typeVariable = (TypeVariable<?>) type;
    }

    /**
     * Reads the first actual type argument of the direct generic superclass; a raw subclass fails
     * the check with IllegalArgumentException.
     */
    public final Type capture() {
        Type superclass = getClass().getGenericSuperclass();
        Preconditions.checkArgument(superclass instanceof ParameterizedType, "%s isn\'t parameterized", superclass);
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    @Override
    public final int hashCode() {
        return typeVariable.hashCode();
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (o instanceof TypeCapture) {
            return typeVariable.equals(((TypeCapture<?>) o).typeVariable);
        }
        return false;
    }

    @Override
    public String toString() {
        return typeVariable.toString();
    }
}
