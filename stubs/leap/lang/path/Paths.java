// Stand-in for the utility library's leap.lang.path.Paths: called members only.
package leap.lang.path;

public class Paths {

    public static String suffixWithSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }
}
