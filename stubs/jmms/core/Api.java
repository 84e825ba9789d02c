// Stand-in for the API server's deployed API (jmms.core.Api): only what the plug-in calls.
package jmms.core;

import leap.lang.json.JsonObject;

public class Api {

    private final JsonObject swagger;

    public Api(JsonObject swagger) {
        this.swagger = swagger;
    }

    public JsonObject getSwagger() {
        return swagger;
    }
}
