/*
 * Abstract base for models, constructible empty or from a JSONObject, which it ignores.
 */
package app.core;

import org.json.JSONObject;

public abstract class JsonModel {
  public JsonModel(JSONObject obj) {}
  public JsonModel() {}
}
