// Stand-in for the utility library's leap.lang.Locales: called members only.
package leap.lang;

import java.util.Locale;

public class Locales {

    /**
     * "zh", "zh_CN" or "zh-CN".
     */
    public static Locale forName(String name) {
        return Locale.forLanguageTag(name.replace('_', '-'));
    }
}
