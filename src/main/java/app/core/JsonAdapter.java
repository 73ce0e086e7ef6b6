package app.core;

import com.google.gson.JsonIOException;

import java.io.IOException;

public abstract class JsonAdapter<T> {

    public abstract T read(JsonInput in);

    public abstract void write(JsonOutput out, T value) throws IOException;

    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.getJsonElement();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
