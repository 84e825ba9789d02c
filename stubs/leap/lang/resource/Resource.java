// Stand-in for the utility library's leap.lang.resource.Resource: called members only, handed on
// to Spring's Resource.
package leap.lang.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import org.springframework.util.StreamUtils;

import leap.lang.Charsets;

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
        try (InputStream in = resource.getInputStream()) {
            return StreamUtils.copyToString(in, Charsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Reader getInputStreamReader(Charset charset) {
        try {
            return new InputStreamReader(resource.getInputStream(), charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
