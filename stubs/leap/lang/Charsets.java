// Stand-in for the utility library's leap.lang.Charsets: called members only.
package leap.lang;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Charsets {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    public static Charset forName(String name) {
        return Charset.forName(name);
    }
}
