/*
 * Renders the swagger text in SWAGGER once, before any test, into gen/ with the "zh" locale, and
 * then checks the generated SUMMARY.md, api.md and README.md against fixed text. Every test except
 * one only reads that shared output. aSwaggerWithoutDefinitionsRenders renders its own minimal
 * document into gen2/ so that it leaves gen/ untouched.
 */
package jmms.plugins;

import static jmms.plugins.SwaggerDocPluginTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import leap.lang.json.JSON;
import leap.lang.json.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that SwaggerDocGen applies, seen through the bundled templates.
 */
class SwaggerDocGenTest {

    /**
     * Each part of the sample feeds one rule. Declared tags come in the order b, unused, a, and c
     * is only met on operations. /1 GET, /2 POST, /2 DELETE and /2 HEAD carry no title or summary,
     * so their labels come from an x- field, the operationId or method and path. E and M refer to
     * each other, and scope r is declared twice with different texts.
     */
    private static final String SWAGGER = """
            {"info": {"title": "T"},
             "tags": [{"name": "b", "title": "Bee"}, {"name": "unused"}, {"name": "a", "description": "Ay"}],
             "paths": {
               "/1": {"get": {"title": "Title", "summary": "Summary"},
                      "put": {"x-title": "X title", "tags": ["c", "a"]}},
               "/2": {"parameters": [{"name": "p", "in": "query"}], "x-owner": {"team": "ops"},
                      "get": {"summary": "Summary", "tags": ["b"]},
                      "post": {"x-summary": "X summary", "tags": [],
                               "parameters": [{"name": "m", "in": "body", "schema": {"$ref": "#/definitions/M"}}]},
                      "delete": {"operationId": "remove", "tags": ["a"],
                                 "responses": {"200": {"schema": {"$ref": "#/definitions/E"}},
                                               "400": {"schema": {"$ref": "#/definitions/Plain"}}}},
                      "head": {"tags": ["c"]}}},
             "definitions": {
               "E": {"title": "Employee", "required": ["name"], "properties": {
                 "name": {"type": "string"}, "manager": {"$ref": "#/definitions/M"},
                 "mentor": {"$ref": "#/definitions/M"}}},
               "M": {"summary": "Manager", "properties": {
                 "reports": {"type": "array", "items": {"$ref": "#/definitions/E"}}, "level": {"type": "integer"}}},
               "Plain": {"properties": {"flag": {"type": "boolean"}}}},
             "securityDefinitions": {
               "one": {"scopes": {"r": "Read", "w": "Write"}},
               "key": {"type": "apiKey"},
               "two": {"scopes": {"a": "Admin", "r": "Read all"}}}}
            """;

    @BeforeAll
    static void generate() throws Exception {
        // Deleting the folder first means files left by an earlier run can't satisfy the
        // assertions.
        FileUtils.deleteDirectory(new File("gen"));
        new SwaggerDocGen("gen/", "zh").execute(JsonObject.of(JSON.decodeMap(SWAGGER)));
    }

    @Test
    void groupsFollowDeclaredTagsThenTagsMetWithDefaultLast() throws Exception {
        // The operations are numbered in path order: op1 is /1 GET, op2 is /1 PUT, op3 to op6 are
        // /2 GET, POST, DELETE and HEAD. Groups follow the declared tags b and then a, with
        // "unused" left out because no operation has it. Next comes c, met only on operations, and
        // Default last, for op1 (no tags) and op4 (empty tags). op2 appears under both a and c.
        assertEquals("# Summary\n\n"
                + "* [T](README.md)\n"
                + "* [Bee](api.md#b)\n"
                + "    * [Summary](api.md#op3)\n"
                + "* [Ay](api.md#a)\n"
                + "    * [X title](api.md#op2)\n"
                + "    * [remove](api.md#op5)\n"
                + "* [c](api.md#c)\n"
                + "    * [X title](api.md#op2)\n"
                + "    * [HEAD /2](api.md#op6)\n"
                + "* [Default](api.md#Default)\n"
                + "    * [Title](api.md#op1)\n"
                + "    * [X summary](api.md#op4)\n", read("gen/SUMMARY.md"));
    }

    @Test
    void definitionsGetTitlesAndRequiredFlags() throws Exception {
        String api = read("gen/api.md");
        // The headings expected here are "Employee" from E's title, "Manager" from M's summary and
        // the bare key for Plain.
        assertTrue(api.contains("## Employee\n"));
        assertTrue(api.contains("## Manager\n"));
        assertTrue(api.contains("## Plain\n"));
        // E lists name as required, so its row carries "true"; the $ref property manager is
        // expected with empty type and required cells.
        assertTrue(api.contains("| name | string | true |  |\n| manager |  |  |  |\n"));
    }

    @Test
    void aSwaggerWithoutDefinitionsRenders() throws Exception {
        // The document has no info, tags, definitions or security definitions, and the operation
        // has no fields, so it is expected under the label "GET /h".
        new SwaggerDocGen("gen2/", "zh").execute(JsonObject.of(JSON.decodeMap("{\"paths\": {\"/h\": {\"get\": {}}}}")));
        assertTrue(read("gen2/SUMMARY.md").contains("* [GET /h](api.md#op1)\n"));
    }

    @Test
    void permissionsMergeScopesOfAllSecurityDefinitions() throws Exception {
        // Scopes of one and two merge by name: r keeps its first place but takes the later text
        // "Read all", and key adds nothing because it has no scopes.
        assertTrue(read("gen/README.md").contains("| `r` | Read all |\n| `w` | Write |\n| `a` | Admin |\n"));
    }

    @Test
    void bodyAndFirstResponseModelsAreExpandedWithoutLooping() throws Exception {
        String api = read("gen/api.md");
        // The section runs from the DELETE operation's heading to the anchor of group c, which
        // comes right after group a.
        String remove = api.substring(api.indexOf("### remove"), api.indexOf("<a name=\"c\">"));
        // Only the first response (200, model E) is expanded and 400's Plain is not, so there is
        // one json block: split gives two pieces, and 2 - 1 = 1.
        assertEquals(1, remove.split("```json").length - 1);
        // A second property of the same type shows the type's name, not "null".
        assertTrue(remove.contains("{\n  \"mentor\" : \"M\",\n  \"manager\" : {\n    \"reports\" : [ {\n"
                + "      \"mentor\" : \"M\",\n      \"manager\" : \"M\",\n"));
        // The section taken here runs from the /2 POST operation's heading to the end of the file.
        String post = api.substring(api.indexOf("### X summary"));
        // In the POST body M, the manager inside reports' E is expanded once more, while its own
        // reports, leading back to E, collapse to the name "E".
        assertTrue(post.contains("\"manager\" : {\n      \"reports\" : \"E\",\n      \"level\" : \"integer\"\n"));
    }
}
