package app.core;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeTypeAdapter extends JsonAdapter<Time> {
    public static final JsonTypeAdapterFactory FACTORY = new JsonTypeAdapterFactory() {
        @Override
        public <T> JsonAdapter<T> create(AdapterProvider adapterProvider, TypeKey<T> typeKey) {
            return typeKey.getRawType() == Time.class ? (JsonAdapter<T>) new TimeTypeAdapter() : null;
        }
    };

    private final DateFormat dateFormat;

    public TimeTypeAdapter() {
        this.dateFormat = new SimpleDateFormat("hh:mm:ss a");
    }

    @Override
    public synchronized Time read(JsonInput in) {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            Date date = this.dateFormat.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonOutput out, Time value) throws IOException {
        out.value(value == null ? null : this.dateFormat.format(value));
    }
}
