// Stand-in for the API server's part: loads the swagger-doc plug-in, deploys one API from a
// swagger file (JSON or YAML) and destroys the plug-in when the user presses Enter.
package jmms.engine;

import java.io.File;
import java.util.Map;

import jmms.core.Api;
import jmms.plugins.SwaggerDocPlugin;
import leap.lang.Charsets;
import leap.lang.io.IO;
import leap.lang.json.JSON;
import leap.lang.json.JsonObject;
import leap.lang.yaml.YAML;

public class PluginRunner {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: PluginRunner <swagger.json|swagger.yaml>");
            System.exit(2);
        }
        String content = IO.readString(new File(args[0]), Charsets.UTF_8);
        Map map = args[0].endsWith(".json") ? JSON.decodeMap(content) : (Map) YAML.decode(content);

        Plugin plugin = new SwaggerDocPlugin();
        PluginContext context = new PluginContext();
        if (!plugin.isDefaultEnabled()) {
            return;
        }
        plugin.init(context);
        plugin.postDeployApi(new Api(JsonObject.of(map)));

        System.out.println("Doc written to ./doc/, press Enter to stop");
        System.in.read();
        plugin.destroy(context);
    }
}
