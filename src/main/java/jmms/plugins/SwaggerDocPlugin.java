/*
 * Plugin, enabled by default, that drives SwaggerDoc from the engine lifecycle. init prepares
 * ./doc/ and its watcher, each deployed API triggers a render, and destroy stops the watcher.
 */
package jmms.plugins;

import jmms.core.Api;
import jmms.engine.Plugin;
import jmms.engine.PluginContext;

import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;

/**
 * 根据swagger，自动生成其文档
 */
public class SwaggerDocPlugin implements Plugin {
    private static final Log log = LogFactory.get(SwaggerDocPlugin.class);

    private SwaggerDoc doc;

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    public void init(PluginContext context) {
        doc = new SwaggerDoc();
        doc.init();
    }

    @Override
    public void destroy(PluginContext context) {
        if (null != doc) {
            doc.close();
        }
    }

    @Override
    public void postDeployApi(Api api) {
        // A held document wins: once a swagger file was loaded, or a deployed API supplied a
        // non-null document, later APIs re-render that one and their own swagger is not used.
        if (doc.hasSwagger()) {
            doc.gen();
        } else {
            doc.gen(api.getSwagger());
        }
    }

}
