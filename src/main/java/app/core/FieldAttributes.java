package app.core;

import com.google.common.base.Preconditions;

import java.lang.reflect.Field;

/**
 *
 * Wraps a {@link Field} object.
 *
 * @see ExclusionStrategy
 */
public final class FieldAttributes {
  private final Field field;

   public FieldAttributes(Field f) {
    // A null field is rejected here with NullPointerException.
    Preconditions.checkNotNull(f);
    this.field = f;
  }
}
