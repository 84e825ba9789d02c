// Stand-in for the utility library's leap.lang.Maps: called members only.
package leap.lang;

import java.util.Map;

public class Maps {

    public static boolean isEmpty(Map m) {
        return null == m || m.isEmpty();
    }
}
