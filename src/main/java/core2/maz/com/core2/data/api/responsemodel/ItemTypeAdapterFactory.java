/*
 * Gson factory whose adapter reads the JSON into a generic tree first, rebuilds it as a HashMap
 * and returns that map cast to the requested type. It does this for whatever field it is attached
 * to. Writing goes straight to the adapter Gson would otherwise use.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson counterpart of ItemDeserializer: reads a JSON array of single-field objects, e.g.
 * [{"a":1},{"b":"x"}], into one map {a=1, b=x}. A plain object is read field by field; writing is
 * left to Gson's own adapter.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so write does not loop back into it.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                // JSON null yields a null field rather than an empty map.
                if (element == null || element.isJsonNull())
                    return null;
                Map<String, Object> map = new HashMap<>();
                if (element.isJsonArray()) {
                    for (JsonElement item : element.getAsJsonArray()) {
                        if (item.isJsonObject() && item.getAsJsonObject().size() > 0) {
                            // Only the first key of each object is kept. Empty objects and
                            // non-object elements are skipped, and a key seen again overwrites the
                            // earlier value.
                            Map.Entry<String, JsonElement> entry = item.getAsJsonObject().entrySet().iterator().next();
                            // Converting to Object gives Gson's default types: numbers become
                            // Double, objects become maps and arrays become lists.
                            map.put(entry.getKey(), gson.fromJson(entry.getValue(), Object.class));
                        }
                    }
                } else if (element.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
                        map.put(entry.getKey(), gson.fromJson(entry.getValue(), Object.class));
                }
                // A bare string or number matches neither branch and yields an empty map. The
                // unchecked cast holds only where the field's type accepts a Map.
                return (T) map;
            }
        };
    }
}
