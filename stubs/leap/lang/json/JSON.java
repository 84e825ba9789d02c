// Stand-in for the utility library's leap.lang.json.JSON: called members only, handed on to Jackson.
package leap.lang.json;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Objects decode to LinkedHashMaps, so key order is kept.
     */
    public static Map<String, Object> decodeMap(String json) {
        try {
            return MAPPER.readValue(json, LinkedHashMap.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String stringify(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
