/*
 * Drives SwaggerDocPlugin through the calls the server makes (init, postDeployApi, destroy)
 * against a doc/ folder that is wiped before each test. Tests seed doc/ with their own book.json,
 * templates, swagger files or i18n properties to check what init keeps, which source the doc is
 * rendered from, and that edits re-render only until destroy. The helpers read and write are
 * statically imported by the other test classes.
 */
package jmms.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import jmms.core.Api;
import jmms.engine.PluginContext;
import leap.lang.json.JsonObject;
import leap.lang.yaml.YAML;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the server drives it; ./doc/ is under target/work/ (see the surefire settings).
 */
class SwaggerDocPluginTest {

    /**
     * The stub context holds no state, so one instance serves every init and destroy.
     */
    static final PluginContext CONTEXT = new PluginContext();

    @BeforeEach
    void cleanDoc() throws Exception {
        // Wiping doc/ keeps seeded files and rendered output of one test out of the next.
        FileUtils.deleteDirectory(new File("doc"));
    }

    @Test
    void startCopiesStarterFilesAndTemplatesButKeepsExistingOnes() throws Exception {
        // These two files exist before init, so the copy of starter files must skip them.
        write("doc/book.json", "{}");
        write("doc/_templates/README.hbs", "mine");

        SwaggerDocPlugin plugin = new SwaggerDocPlugin();
        assertTrue(plugin.isDefaultEnabled());
        plugin.init(CONTEXT);
        // No API is deployed: only what init copies is checked here.
        plugin.destroy(CONTEXT);

        assertEquals("{}", read("doc/book.json"));
        assertEquals("mine", read("doc/_templates/README.hbs"));
        assertTrue(new File("doc/_templates/SUMMARY.hbs").exists());
        assertTrue(new File("doc/_templates/api.hbs").exists());
        assertTrue(new File("doc/_templates/@model.hbs").exists());
    }

    @Test
    void deployRendersTheDocFromTheApi() throws Exception {
        deploySample();

        // The "zh" locale shows up as "zh-hans" in book.json, and the README's version label comes
        // out in Chinese.
        assertTrue(read("doc/book.json").contains("zh-hans"));
        assertTrue(read("doc/README.md").startsWith("# Pet Store\n\n版本: 1.0.0"));
        // Templates whose names start with "@" are used as partials and not written out as pages.
        assertFalse(new File("doc/@model.md").exists());
        assertEquals("# Summary\n\n"
                + "* [Pet Store](README.md)\n"
                + "* [Pets](api.md#pet)\n"
                + "    * [List pets](api.md#op1)\n"
                + "    * [addPet](api.md#op2)\n"
                + "    * [Find a pet](api.md#op3)\n"
                + "* [store](api.md#store)\n"
                + "    * [Find a pet](api.md#op3)\n"
                + "    * [Place an order](api.md#op4)\n"
                + "* [audit](api.md#audit)\n"
                + "    * [Place an order](api.md#op4)\n"
                + "* [Default](api.md#Default)\n"
                + "    * [GET /health](api.md#op5)\n", read("doc/SUMMARY.md"));

        String api = read("doc/api.md");
        // Query parameters are added to the path as placeholders.
        assertTrue(api.contains("`GET /pets?limit={limit}&status={status}`"));
        // A nested model is expanded inline, and each description is put after its line as a "//"
        // comment.
        assertTrue(api.contains("  \"shipTo\" : {                  //Shipping address\n"
                + "    \"city\" : \"string\",\n"
                + "    \"street\" : \"string\"         //Street line\n"
                + "  },\n"));
        assertTrue(api.contains("[{\n  \"name\" : \"string\",          //Pet name\n"));
    }

    @Test
    void swaggerFileInTheDocFolderWinsOverTheApi() throws Exception {
        // Both files are present, so JSON must beat YAML, and either must beat the deployed API.
        write("doc/swagger.json", "{\"info\": {\"title\": \"Local JSON\"}, \"paths\": {}, \"definitions\": {}}");
        write("doc/swagger.yaml", "{info: {title: Local YAML}, paths: {}, definitions: {}}");
        deploySample();
        assertTrue(read("doc/README.md").startsWith("# Local JSON\n"));

        // With the JSON file gone, the next deploy falls back to the YAML one.
        Files.delete(Path.of("doc/swagger.json"));
        deploySample();
        assertTrue(read("doc/README.md").startsWith("# Local YAML\n"));
    }

    @Test
    void localTemplatesAndLabelsWin() throws Exception {
        // The labels resolve in this order: "version" from messages_zh ("V-zh"), "scope" from
        // messages.properties ("S") because the zh file lacks it, and "required" from the bundled
        // Chinese labels because neither file has it.
        write("doc/_templates/README.hbs", "{{i18n \"version\"}} {{i18n \"scope\"}} {{i18n \"required\"}}");
        write("doc/_templates/@part.hbs", "part of {{info.title}}");
        write("doc/_templates/extra.hbs", "extra, {{> @part}}");
        // The subfolder is kept in the output, so this renders to doc/sub/page.md.
        write("doc/_templates/sub/page.hbs", "page");
        // A template named book.json.hbs renders to book.json, not a .md file, and replaces the
        // starter one.
        write("doc/_templates/book.json.hbs", "{\"title\": \"{{info.title}}\"}");
        write("doc/_i18n/messages.properties", "version=V\nscope=S");
        write("doc/_i18n/messages_zh.properties", "version=V-zh");
        deploySample();

        assertEquals("V-zh S 必填", read("doc/README.md"));
        assertEquals("extra, part of Pet Store", read("doc/extra.md"));
        assertEquals("page", read("doc/sub/page.md"));
        assertEquals("{\"title\": \"Pet Store\"}", read("doc/book.json"));
        assertFalse(new File("doc/@part.md").exists());
        // Local templates add to the bundled ones, so api.md is still rendered.
        assertTrue(new File("doc/api.md").exists());
    }

    @Test
    void editsRenderAgainUntilDestroyed() throws Exception {
        // An empty messages file leaves the bundled label, so the first README expected is "版本
        // 1.0.0".
        write("doc/_i18n/messages.properties", "");
        SwaggerDocPlugin plugin = new SwaggerDocPlugin();
        plugin.init(CONTEXT);
        try {
            plugin.postDeployApi(new Api(sample()));
            write("doc/_templates/README.hbs", "{{i18n \"version\"}} {{info.version}}");
            awaitReadme("版本 1.0.0");
            write("doc/_i18n/messages.properties", "version=Release");
            awaitReadme("Release 1.0.0");
        } finally {
            plugin.destroy(CONTEXT);
        }
        // The second destroy follows one already made in finally and is expected not to throw.
        plugin.destroy(CONTEXT);

        write("doc/_templates/README.hbs", "after destroy");
        // This waits for longer than the polling in awaitReadme takes to see a change, then checks
        // that the edit made after destroy was not rendered.
        Thread.sleep(3000);
        assertEquals("Release 1.0.0", read("doc/README.md"));
    }

    private static void awaitReadme(String expected) throws Exception {
        // The edit is picked up in the background, so this polls up to 100 times at 100 ms, about
        // 10 seconds, and stops as soon as the file matches.
        for (int i = 0; i < 100 && !expected.equals(read("doc/README.md")); i++) {
            Thread.sleep(100);
        }
        // Asserting after the loop makes a timeout fail with the last content shown.
        assertEquals(expected, read("doc/README.md"));
    }

    /**
     * Each call runs a whole init, deploy and destroy, and finally makes sure destroy runs even
     * when the deploy throws.
     */
    static void deploySample() throws Exception {
        SwaggerDocPlugin plugin = new SwaggerDocPlugin();
        plugin.init(CONTEXT);
        try {
            plugin.postDeployApi(new Api(sample()));
        } finally {
            plugin.destroy(CONTEXT);
        }
    }

    static JsonObject sample() throws Exception {
        // sample.yaml is read from the test classpath and decoded to a raw Map, which JsonObject
        // wraps.
        return JsonObject.of((Map) YAML.decode(Files.readString(Path.of(SwaggerDocPluginTest.class.getResource("/sample.yaml").toURI()))));
    }

    static void write(String path, String content) throws Exception {
        // Parent folders are created first, so seeded files may sit in folders that don't exist
        // yet, such as doc/_templates/sub.
        Files.createDirectories(Path.of(path).getParent());
        Files.writeString(Path.of(path), content);
    }

    static String read(String path) throws Exception {
        // Files.readString reads UTF-8, which the Chinese labels compared in these tests need.
        return Files.readString(Path.of(path));
    }
}
