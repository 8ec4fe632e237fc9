/*
 * Custom Jackson deserializer that flattens a JSON array of one-field objects into a single map.
 * For example, [{"a":1},{"b":"x"}] becomes {a=1, b="x"}.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemDeserializer extends JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // A new mapper on each call turns every value node into plain Java values such as maps,
        // lists, strings or numbers.
        ObjectMapper objectMapper = new ObjectMapper();
        // A HashMap, so the order of the array's elements is not kept.
        Map<String, Object> map = new HashMap<>();

        // Each element is a single-field object; its field becomes one map entry
        JsonNode nd = ((JsonNode) jp.getCodec().readTree(jp));
        Iterator<JsonNode> it = nd.elements();
        while (it.hasNext()) {
            JsonNode n1 = it.next();
            // Only the first field of each element is read, and any further fields are dropped.
            Map.Entry<String, JsonNode> entry = n1.fields().next();
            // If two elements share a key, the later one overwrites the earlier.
            map.put(entry.getKey(), objectMapper.convertValue(entry.getValue(), Object.class));
        }
        return map;
    }
}
