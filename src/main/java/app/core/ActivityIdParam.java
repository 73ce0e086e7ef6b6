/*
 * Wraps a value as a key-value parameter under the key activity_id.
 */
package app.core;

public class ActivityIdParam extends KeyValueParam {
  public ActivityIdParam(String value) {
    super("activity_id", value);
  }
}
