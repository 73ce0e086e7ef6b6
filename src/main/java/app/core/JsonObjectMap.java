/*
 * Gson JSON object element whose members are kept in a LinkedTreeMap keyed by name, in insertion
 * order.
 */
package app.core;

import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

public final class JsonObjectMap
  extends JsonElement
{
  private final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap();
  
  public void add(String name, JsonElement element)
  {
    // Null is stored as JsonNull.INSTANCE, so members never holds null and deepCopy can call
    // deepCopy on every value; adding an existing name replaces its value.
    if (element == null) {
      element = JsonNull.INSTANCE;
    }
    members.put(name, element);
  }
  
  public JsonObjectMap deepCopy()
  {
    JsonObjectMap result = new JsonObjectMap();
    for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
      result.add(entry.getKey(), entry.getValue().deepCopy());
    }
    return result;
  }

  /**
   * Returns the live entry set, so changes made through it alter this object.
   */
  public Set<Map.Entry<String, JsonElement>> entrySet()
  {
    return members.entrySet();
  }
  
  public boolean equals(Object paramObject)
  {
    // Equal only to another JsonObjectMap with equal members, which keeps it consistent with
    // hashCode.
    return (paramObject == this) || (((paramObject instanceof JsonObjectMap)) && (((JsonObjectMap)paramObject).members.equals(members)));
  }
  
  public int hashCode()
  {
    return members.hashCode();
  }
}
