// Stand-in for the utility library's leap.lang.json.JsonObject: a view over a decoded map, never a
// copy, so what is put through asMap() is seen by every view of it.
package leap.lang.json;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonObject {

    private final Map<String, Object> map;

    private JsonObject(Map<String, Object> map) {
        this.map = map;
    }

    public static JsonObject of(Map map) {
        return new JsonObject(map);
    }

    public Map<String, Object> asMap() {
        return map;
    }

    public Set<String> keys() {
        return map.keySet();
    }

    public boolean hasProperty(String name) {
        return map.containsKey(name);
    }

    public JsonValue getValue(String name) {
        return map.containsKey(name) ? new JsonValue(map.get(name)) : null;
    }

    public String getString(String name) {
        Object v = map.get(name);
        return null == v ? null : v.toString();
    }

    public JsonObject getObject(String name) {
        Object v = map.get(name);
        return v instanceof Map ? of((Map) v) : null;
    }

    public JsonArray getArray(String name) {
        Object v = map.get(name);
        return v instanceof List ? new JsonArray((List) v) : null;
    }

    @Override
    public String toString() {
        return JSON.stringify(map);
    }
}
