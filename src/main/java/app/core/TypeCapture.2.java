package app.core;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import javax.annotation.Nullable;

public abstract class TypeCapture<T> extends TypeCaptureBase<T> {
  public final TypeVariable<?> typeVariable;

  protected TypeCapture() {
    Type type = capture();
    Guards.checkArgument(type instanceof TypeVariable, "%s should be a type variable.", new Object[]{type});
    this.typeVariable = (TypeVariable<?>) type;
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
