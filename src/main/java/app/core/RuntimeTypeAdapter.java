/*
 * Wraps a Gson adapter so that writing can use the adapter for a value's actual class rather than
 * its declared type, while reading always goes through the delegate. Writing resolves the runtime
 * type, asks Gson for that type's adapter and chooses between it and the delegate.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {

    private final Gson converter;
    private final TypeAdapter<T> delegate;
    private final Type valueType;

    RuntimeTypeAdapter(Gson converter, TypeAdapter<T> delegate, Type valueType) {
        this.converter = converter;
        this.delegate = delegate;
        this.valueType = valueType;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = delegate;

        Type runtimeType = resolveType(valueType, value);

        // Example: declared class Animal, value a Dog, so the runtime type is Dog and Dog's
        // adapter is fetched. A reflective Dog adapter replaces the delegate only when the
        // delegate is reflective too, so a custom adapter for Animal is kept, while a
        // non-reflective Dog adapter always wins.
        if (runtimeType != valueType) {
            TypeAdapter<T> runtimeAdapter = (TypeAdapter<T>) converter.getAdapter(TypeToken.get(runtimeType));

            if (runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) {
                if (delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
                    chosen = runtimeAdapter;
                }
            } else {
                chosen = runtimeAdapter;
            }
        }

        chosen.write(out, value);
    }

    private Type resolveType(Type declared, Object value) {
        if (value == null) return declared;

        if (declared == Object.class
                || declared instanceof TypeVariable || declared instanceof Class) {
            return value.getClass();
        }

        return declared;
    }
}
