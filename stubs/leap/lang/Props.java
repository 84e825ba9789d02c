// Stand-in for the utility library's leap.lang.Props: called members only.
package leap.lang;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class Props {

    private final Properties properties = new Properties();

    /**
     * Reads a properties file as UTF-8, as resource bundles are read.
     */
    public static Props load(File file) {
        Props props = new Props();
        Try.throwUnchecked(() -> {
            try (Reader reader = Files.newBufferedReader(file.toPath(), Charsets.UTF_8)) {
                props.properties.load(reader);
            }
        });
        return props;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        properties.stringPropertyNames().forEach(name -> map.put(name, properties.getProperty(name)));
        return map;
    }
}
