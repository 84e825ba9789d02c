// Stand-in for the API server's plug-in contract (jmms.engine.Plugin): the calls the server makes.
package jmms.engine;

import jmms.core.Api;

public interface Plugin {

    boolean isDefaultEnabled();

    void init(PluginContext context);

    void destroy(PluginContext context);

    void postDeployApi(Api api);
}
