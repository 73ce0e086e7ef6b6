package app.core;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapter<T> extends JsonAdapter<T> {

    private final AdapterProvider converter;
    private final JsonAdapter<T> delegate;
    private final Type valueType;

    RuntimeTypeAdapter(AdapterProvider converter, JsonAdapter<T> delegate, Type valueType) {
        this.converter = converter;
        this.delegate = delegate;
        this.valueType = valueType;
    }

    @Override
    public T read(JsonInput in) {
        return delegate.read(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonOutput out, T value) throws IOException {
        JsonAdapter<T> chosen = delegate;

        Type runtimeType = resolveType(valueType, value);

        if (runtimeType != valueType) {
            JsonAdapter<T> runtimeAdapter = (JsonAdapter<T>) converter.adapterFor(TypeKey.get(runtimeType));

            if (runtimeAdapter instanceof ReflectiveAdapter.PlaceholderAdapter) {
                if (delegate instanceof ReflectiveAdapter.PlaceholderAdapter) {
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
