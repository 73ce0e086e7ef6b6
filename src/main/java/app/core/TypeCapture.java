package app.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeCapture<T> {
    public final Type capture() {
        Type superclass = getClass().getGenericSuperclass();
        Guards.checkArgument(superclass instanceof ParameterizedType, "%s isn\'t parameterized", new Object[]{superclass});
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }
}
