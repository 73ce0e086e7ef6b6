package app.core;

/**
 * Define an exclusion strategy that is used to identify classes and fields that should be skipped.
 */
public interface ExclusionStrategy {
  /**
   * Determines whether the class should be excluded during serialziation or deserialization.
   *
   * @param clazz The class that is being considered for exclusion.
   * @return true if the class should be skipped; false otherwise.
   */
  public boolean shouldSkipClass(Class<?> clazz);

  /**
   * Determines whether the field should be excluded during serialziation or deserialization.
   *
   * @param f The field being considered for exclusion.
   * @return true if the field should be skipped; false otherwise.
   */
  public boolean shouldSkipField(FieldAttributes f);
}
