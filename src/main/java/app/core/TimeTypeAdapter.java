/*
 * Gson adapter that converts java.sql.Time to and from 12-hour clock strings such as "03:15:42
 * PM". FACTORY returns it only for the exact raw type Time and returns null otherwise, so Gson
 * falls back to other adapters. read and write are synchronized because SimpleDateFormat is not
 * thread-safe and each adapter shares one formatter.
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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeTypeAdapter extends TypeAdapter<Time> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
        }
    };

    private final DateFormat dateFormat;

    public TimeTypeAdapter() {
        // The pattern uses the default locale for the AM/PM marker and the default time zone. A
        // parsed value carries only the time of day plus the formatter's default date part.
        this.dateFormat = new SimpleDateFormat("hh:mm:ss a");
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // A JSON null reads as null. A string that does not match the pattern becomes a
            // JsonSyntaxException.
            Date date = this.dateFormat.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Time value) throws IOException {
        out.value(value == null ? null : this.dateFormat.format(value));
    }
}
