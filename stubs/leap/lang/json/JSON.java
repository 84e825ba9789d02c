// Stand-in for the utility library's leap.lang.json.JSON: called members only, handed on to Jackson.
package leap.lang.json;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import leap.lang.Try;

public class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Objects decode to LinkedHashMaps, so key order is kept.
     */
    public static Map<String, Object> decodeMap(String json) {
        Map[] map = new Map[1];
        Try.throwUnchecked(() -> map[0] = MAPPER.readValue(json, LinkedHashMap.class));
        return map[0];
    }

    public static String stringify(Object value) {
        String[] s = new String[1];
        Try.throwUnchecked(() -> s[0] = MAPPER.writeValueAsString(value));
        return s[0];
    }
}
