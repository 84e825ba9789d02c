// Stand-in for the utility library's leap.lang.Strings: called members only, most handed on to
// Spring's StringUtils.
package leap.lang;

import org.springframework.util.StringUtils;

public class Strings {

    public static boolean isEmpty(String s) {
        return !StringUtils.hasLength(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.hasText(s);
    }

    public static String firstNotEmpty(String... strings) {
        for (String s : strings) {
            if (!isEmpty(s)) {
                return s;
            }
        }
        return null;
    }

    public static String removeStart(String s, String prefix) {
        return null != s && null != prefix && s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    public static String removeEnd(String s, String suffix) {
        return null != s && null != suffix && s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    /**
     * Removes the given characters from the start of s.
     */
    public static String trimStart(String s, char... chars) {
        int i = 0;
        while (i < s.length() && contains(chars, s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    /**
     * Removes the given characters from the end of s.
     */
    public static String trimEnd(String s, char... chars) {
        int i = s.length();
        while (i > 0 && contains(chars, s.charAt(i - 1))) {
            i--;
        }
        return s.substring(0, i);
    }

    /**
     * "userName" and "UserName" give "user_name".
     */
    public static String lowerUnderscore(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && s.charAt(i - 1) != '_') {
                b.append('_');
            }
            b.append(Character.toLowerCase(c));
        }
        return b.toString();
    }

    /**
     * Replaces "{0}", "{1}", ... with the arguments; other text, braces included, stays as it is.
     */
    public static String format(String template, Object... args) {
        String s = template;
        for (int i = 0; i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return s;
    }

    private static boolean contains(char[] chars, char c) {
        for (char ch : chars) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }
}
