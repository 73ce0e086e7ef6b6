/*
 * Base class for hand-written converters between a type and Gson's streaming JSON. Subclasses
 * supply read and write, and toJsonTree reuses write against an in-memory tree writer to build a
 * JsonElement, wrapping any IOException in Gson's unchecked JsonIOException.
 */
package app.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class JsonAdapter<T> {

    public abstract T read(JsonReader in);

    public abstract void write(JsonWriter out, T value) throws IOException;

    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
