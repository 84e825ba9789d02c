// Stand-in for the utility library's leap.lang.resource.Resource: called members only, handed on
// to Spring's Resource.
package leap.lang.resource;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.springframework.util.StreamUtils;

import leap.lang.Charsets;
import leap.lang.Try;

public class Resource {

    private final org.springframework.core.io.Resource resource;
    private final String classpath;

    Resource(org.springframework.core.io.Resource resource, String classpath) {
        this.resource = resource;
        this.classpath = classpath;
    }

    public boolean exists() {
        return resource.exists();
    }

    /**
     * The path below the classpath root, e.g. "jmms/plugins/swaggerdoc/markdown/README.hbs"; null
     * for a file resource.
     */
    public String getClasspath() {
        return classpath;
    }

    /**
     * The content read as UTF-8.
     */
    public String getContent() {
        String[] s = new String[1];
        Try.throwUnchecked(() -> s[0] = StreamUtils.copyToString(resource.getInputStream(), Charsets.UTF_8));
        return s[0];
    }

    public Reader getInputStreamReader(Charset charset) {
        Reader[] reader = new Reader[1];
        Try.throwUnchecked(() -> reader[0] = new InputStreamReader(resource.getInputStream(), charset));
        return reader[0];
    }
}
