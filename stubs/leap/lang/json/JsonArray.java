// Stand-in for the utility library's leap.lang.json.JsonArray: a view over a decoded list, never a
// copy.
package leap.lang.json;

import java.util.Iterator;
import java.util.List;

public class JsonArray implements Iterable<JsonValue> {

    private final List<Object> list;

    JsonArray(List<Object> list) {
        this.list = list;
    }

    public <T> List<T> asList() {
        return (List<T>) list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public Iterator<JsonValue> iterator() {
        Iterator<Object> it = list.iterator();
        return new Iterator<JsonValue>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public JsonValue next() {
                return new JsonValue(it.next());
            }
        };
    }
}
