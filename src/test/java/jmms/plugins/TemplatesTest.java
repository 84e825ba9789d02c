/*
 * Checks the helpers registered by Templates by writing a one-off template to
 * tpl/_templates/t.hbs, loading every template under tpl/ with the "zh" locale, and rendering the
 * one named t against data decoded from JSON. Each test builds its template and data inline, and
 * render rebuilds tpl/ from scratch on every call.
 */
package jmms.plugins;

import static jmms.plugins.SwaggerDocPluginTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Map;

import leap.lang.json.JSON;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.trimou.Mustache;

/**
 * The helpers that Templates registers, on small templates rendered as the generator renders them.
 */
class TemplatesTest {

    /**
     * A plain JavaBean whose getters, name and size, are what each is expected to walk as keys and
     * values.
     */
    public static class Bean {
        public String getName() {
            return "n";
        }

        public int getSize() {
            return 2;
        }
    }

    @Test
    void eachWalksListsMapsAndBeans() throws Exception {
        Map data = JSON.decodeMap("{\"list\": [\"a\", \"b\"], \"map\": {\"x\": 1, \"y\": 2}}");
        // The decoded LinkedHashMap accepts a put, so the bean sits beside the JSON values.
        data.put("bean", new Bean());
        // A list gives each element as this, while a map and a bean give @key with the value as
        // this.
        assertEquals("a,b,|x=1;y=2;|name=n;size=2;", render(
                "{{#each list}}{{this}},{{/each}}|{{#each map}}{{@key}}={{this}};{{/each}}|{{#each bean}}{{@key}}={{this}};{{/each}}",
                data));
    }

    @Test
    void valueHelpers() throws Exception {
        Map data = JSON.decodeMap("{\"a\": \"x\", \"list\": [\"a\", \"b\"], \"map\": {\"x\": 1}}");
        // lower_ turns "UserName" into "user_name", and basename keeps what follows the last "/"
        // or ".". lower_basename chains both: "a/PetOwner" gives "PetOwner", then "pet_owner".
        assertEquals("eq neq a+b {\"x\":1} user_name Pet Pet /Pet pet_owner", render(
                "{{#ifeq a \"x\"}}eq{{/ifeq}} {{#ifneq a \"y\"}}neq{{/ifneq}} {{join list delimiter=\"+\"}} {{json map}}"
                        + " {{lower_ \"UserName\"}} {{basename \"a/b/Pet\"}} {{basename \"com.x.Pet\"}} {{basename \"/Pet\"}}"
                        + " {{lower_basename \"a/PetOwner\"}}", data));
    }

    @Test
    void swaggerPathAddsAPlaceholderForEachQueryParameter() throws Exception {
        Map data = JSON.decodeMap("{\"path\": \"/pets/{id}\", \"parameters\": ["
                + "{\"in\": \"query\", \"name\": \"limit\"}, {\"in\": \"path\", \"name\": \"id\"}, {\"in\": \"query\", \"name\": \"q\"}]}");
        // Only the two query parameters are added, in their order, with "?" before the first and
        // "&" before the next. The path parameter id stays in the path as written.
        assertEquals("/pets/{id}?limit={limit}&q={q}", render("{{swagger_path path parameters}}", data));
    }

    @Test
    void swaggerModelLinesUpDescriptionsAfterEachLine() throws Exception {
        Map data = JSON.decodeMap("{\"model\": {"
                + "\"id\": {\"type\": \"string\", \"description\": \"Order id\"},"
                + "\"boss\": {\"$ref\": \"#/definitions/E\", \"description\": \"Boss\","
                + "  \"model\": {\"name\": {\"type\": \"string\", \"description\": \"Name\"}}},"
                + "\"deputy\": {\"$ref\": \"#/definitions/E\", \"model\": {\"name\": {\"type\": \"string\"}}},"
                + "\"reports\": {\"type\": \"array\", \"items\": {\"$ref\": \"#/definitions/E\", \"title\": \"Employee\","
                + "  \"model\": {\"name\": {\"type\": \"string\"}}}},"
                + "\"level\": {\"type\": \"integer\"},"
                + "\"tags\": {\"type\": \"array\", \"items\": {\"type\": \"string\"}, \"description\": \"Tags\"}}}");
        // Each description comment starts 30 characters into its line: "  \"boss\" : {" is 12
        // characters plus 18 spaces. The comma comes before the padding. A property without a
        // description, such as deputy, gets no comment, and reports takes its items' title
        // "Employee".
        assertEquals("{\n"
                + "  \"boss\" : {                  //Boss\n"
                + "    \"name\" : \"string\"         //Name\n"
                + "  },\n"
                + "  \"reports\" : \"E\",            //Employee\n"
                + "  \"deputy\" : \"E\",\n"
                + "  \"level\" : \"integer\",\n"
                + "  \"id\" : \"string\",            //Order id\n"
                + "  \"tags\" : [ \"string\" ]       //Tags\n"
                + "}\n", render("{{swagger_model model}}", data));
    }

    private static String render(String template, Map data) throws Exception {
        // tpl/ is rebuilt on every call, so only this call's template named t is found.
        FileUtils.deleteDirectory(new File("tpl"));
        write("tpl/_templates/t.hbs", template);
        for (Mustache mustache : Templates.markdown("tpl/", "zh").all()) {
            // A template's name is its file name without the .hbs extension.
            if ("t".equals(mustache.getName())) {
                return mustache.render(data);
            }
        }
        throw new AssertionError("no template t");
    }
}
