package app.core;

import java.lang.reflect.Field;

/**
 * Provides a mechanism to translate field names into a serialized form.
 */
public interface FieldNamingStrategy {
  /**
   * Returns the name to use for field f in serialized form.
   */
  public String translateName(Field f);
}
