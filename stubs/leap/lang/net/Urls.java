// Stand-in for the utility library's leap.lang.net.Urls: called members only.
package leap.lang.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Urls {

    /**
     * Appends "name=value", encoded, after "?" or, when the url has a query already, after "&".
     */
    public static String appendQueryParams(String url, String name, String value) {
        return url + (url.indexOf('?') >= 0 ? "&" : "?")
                + URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
