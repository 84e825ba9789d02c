// Stand-in for the utility library's leap.lang.yaml.YAML: called members only, handed on to SnakeYAML.
package leap.lang.yaml;

import org.yaml.snakeyaml.Yaml;

public class YAML {

    /**
     * Mappings decode to LinkedHashMaps, so key order is kept.
     */
    public static Object decode(String yaml) {
        return new Yaml().load(yaml);
    }
}
