// Stand-in for the API server's plug-in context (jmms.engine.PluginContext): handed over, never read.
package jmms.engine;

public class PluginContext {
}
