/*
 * Key strings for reading the Swagger document maps that SwaggerDocGen walks. Most name standard
 * Swagger fields; one names a key the generator adds itself.
 */
package jmms.plugins;

public class SwaggerConstants {

    public static final String PARAMETERS = "parameters";

    public static final String RESPONSES = "responses";

    public static final String SCHEMA = "schema";

    public static final String SCHEMA_REF = "$ref";

    public static final String SCHEMA_TYPE = "type";

    public static final String SCHEMA_ITEMS = "items";

    public static final String SCHEMA_TITLE = "title";

    /**
     * Not a Swagger field: SwaggerDocGen writes the expanded properties of a referenced definition
     * under this key, next to the $ref.
     */
    public static final String PARAMETER_MODEL = "model";

    public static final String PROPERTY_DESCRIPTION = "description";

    /**
     * Same string as SCHEMA_TYPE; this one is used when checking whether a definition property is
     * an array.
     */
    public static final String PROPERTY_TYPE = "type";

    public static final String PROPERTY_TYPE_ARRAY = "array";

    public static final String PARAMETERS_IN = "in";

    public static final String PARAMETERS_IN_QUERY = "query";

    public static final String PARAMETERS_NAME = "name";

}
