// Stand-in for the utility library's JSON value type: a view over one decoded value.
package leap.lang.json;

import java.util.Map;

public class JsonValue {

    private final Object raw;

    JsonValue(Object raw) {
        this.raw = raw;
    }

    public JsonObject asJsonObject() {
        return JsonObject.of(asMap());
    }

    public Map<String, Object> asMap() {
        return (Map<String, Object>) raw;
    }
}
