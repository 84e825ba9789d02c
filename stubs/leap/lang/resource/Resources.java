// Stand-in for the utility library's leap.lang.resource.Resources: called members only, handed on
// to Spring's PathMatchingResourcePatternResolver (folders and jars).
package leap.lang.resource;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import leap.lang.Charsets;
import leap.lang.Try;

public class Resources {

    private static final PathMatchingResourcePatternResolver RESOLVER = new PathMatchingResourcePatternResolver();

    /**
     * Finds the resources that a "classpath:" or "classpath*:" pattern with "*" and "**" matches.
     */
    public static ResourceSet scan(String pattern) {
        // The folder part of the pattern, e.g. "a/b/", locates each match's path below the root.
        String path = pattern.substring(pattern.indexOf(':') + 1);
        String root = path.substring(0, path.lastIndexOf('/', indexOfWildcard(path)) + 1);

        List<Resource> list = new ArrayList<>();
        Try.throwUnchecked(() -> {
            for (org.springframework.core.io.Resource r : RESOLVER.getResources(pattern)) {
                String url = URLDecoder.decode(r.getURL().toString(), Charsets.UTF_8);
                list.add(new Resource(r, root + url.substring(url.lastIndexOf(root) + root.length())));
            }
        });
        return new ResourceSet(list);
    }

    /**
     * location is "classpath:" followed by the path below the classpath root.
     */
    public static Resource getResource(String location) {
        ClassPathResource r = new ClassPathResource(location.substring(location.indexOf(':') + 1));
        return new Resource(r, r.getPath());
    }

    public static Resource createFileResource(File file) {
        return new Resource(new FileSystemResource(file), null);
    }

    private static int indexOfWildcard(String path) {
        int i = path.indexOf('*');
        return i < 0 ? path.length() : i;
    }
}
