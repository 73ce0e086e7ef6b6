/*
 * Gson element that stands for JSON null and is meant to be used through INSTANCE; every JsonNull
 * equals every other and all share one hash code.
 */
package app.core;

import com.google.gson.JsonElement;

public final class JsonNull extends JsonElement
{
  public static final JsonNull INSTANCE = new JsonNull();

  @Deprecated
  public JsonNull() {}

  public JsonNull deepCopy()
  {
    return INSTANCE;
  }

  public int hashCode()
  {
    return JsonNull.class.hashCode();
  }

  public boolean equals(Object paramObject)
  {
    return (this == paramObject) || ((paramObject instanceof JsonNull));
  }
}
