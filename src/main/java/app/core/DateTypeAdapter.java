/*
 * Gson adapter that reads and writes java.sql.Date values as text in the pattern "MMM d, yyyy",
 * plugged into Gson through FACTORY.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter
  extends TypeAdapter<java.sql.Date>
{
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
  {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
    {
      // Matches only the exact java.sql.Date raw type, not subclasses; returning null for any
      // other type lets Gson fall back to its other factories.
      return typeToken.getRawType() == java.sql.Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
    }
  };
  /**
   * SimpleDateFormat keeps mutable state, so read and write are synchronized on the adapter; month
   * names follow the default locale.
   */
  private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
  
  @Override
  public synchronized java.sql.Date read(JsonReader input)
    throws IOException
  {
    // A JSON null is consumed and mapped to a null Date.
    if (input.peek() == JsonToken.NULL)
    {
      input.nextNull();
      return null;
    }
    try
    {
      java.util.Date date = dateFormat.parse(input.nextString());
      return new java.sql.Date(date.getTime());
    }
    catch (ParseException e)
    {
      // Text that does not match the pattern surfaces as Gson's JsonSyntaxException.
      throw new JsonSyntaxException(e); }
  }
  
  @Override
  public synchronized void write(JsonWriter out, java.sql.Date value)
    throws IOException
  {
    out.value(value == null ? null : dateFormat.format(value));
  }
}
