// Stand-in for the utility library's leap.lang.Collections2: called members only.
package leap.lang;

import java.util.Collection;

public class Collections2 {

    public static boolean isNotEmpty(Collection c) {
        return null != c && !c.isEmpty();
    }
}
