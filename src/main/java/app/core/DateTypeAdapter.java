package app.core;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter
  extends JsonAdapter<java.sql.Date>
{
  public static final JsonTypeAdapterFactory FACTORY = new JsonTypeAdapterFactory()
  {
    @Override
    public <T> JsonAdapter<T> create(AdapterProvider paramAnonymousGson, TypeKey<T> paramAnonymousTypeToken)
    {
      return paramAnonymousTypeToken.getRawType() == java.sql.Date.class ? (JsonAdapter<T>) new DateTypeAdapter() : null;
    }
  };
  private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
  
  @Override
  public synchronized java.sql.Date read(JsonInput input)
  {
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
      throw new JsonSyntaxException(e); }
  }
  
  @Override
  public synchronized void write(JsonOutput out, java.sql.Date value)
    throws IOException
  {
    out.value(value == null ? null : dateFormat.format(value));
  }
}
