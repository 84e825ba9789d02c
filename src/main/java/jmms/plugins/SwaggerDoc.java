/*
 * Holds a Swagger document for a doc directory and renders it into Markdown files through
 * SwaggerDocGen. The constructor loads swagger.json from the directory, or swagger.yaml if that is
 * absent. init copies bundled gitbook files and templates from the classpath, skipping files that
 * already exist. When _i18n or _templates exists, init then starts a file monitor whose listener
 * re-renders on every change. gen(JsonObject) replaces the held document before rendering, gen()
 * renders the held one, and close stops the monitor that init started.
 */
package jmms.plugins;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import leap.lang.Charsets;
import leap.lang.Strings;
import leap.lang.Try;
import leap.lang.io.FileChangeEvent;
import leap.lang.io.FileChangeListener;
import leap.lang.io.FileChangeListenerAdaptor2;
import leap.lang.io.FileChangeMonitor;
import leap.lang.io.FileChangeObserver;
import leap.lang.io.IO;
import leap.lang.json.JSON;
import leap.lang.json.JsonObject;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.path.Paths;
import leap.lang.resource.Resource;
import leap.lang.resource.ResourceSet;
import leap.lang.resource.Resources;
import leap.lang.yaml.YAML;

public class SwaggerDoc {
    private static final Log log = LogFactory.get(SwaggerDoc.class);

    private FileChangeMonitor monitor;
    /**
     * Null until a swagger file is loaded or gen(JsonObject) stores one; hasSwagger reports this,
     * and volatile lets a new value be seen by the monitor listener when it calls gen().
     */
    private volatile JsonObject swagger;
    private final String        dir;

    public SwaggerDoc() {
        this("./doc/");
    }

    public SwaggerDoc(String dir) {
        // Kept with a trailing slash so init can append "_i18n/" and "_templates/" directly, e.g.
        // "./doc" becomes "./doc/".
        this.dir = Paths.suffixWithSlash(dir);

        Map map = null;
        // JSON wins: YAML is read only when swagger.json is missing, and with neither file the
        // document stays null.
        File file = java.nio.file.Paths.get(dir).resolve("./swagger.json").toFile();
        if (file.exists()) {
            map = JSON.decodeMap(IO.readString(file, Charsets.UTF_8));
        } else {
            file = java.nio.file.Paths.get(dir).resolve("./swagger.yaml").toFile();
            if (file.exists()) {
                map = (Map) YAML.decode(Resources.createFileResource(file).getContent());
            }
        }

        if (null != map) {
            swagger = JsonObject.of(map);
        }
    }

    public String getDir() {
        return dir;
    }

    public void init() {
        Path doc = java.nio.file.Paths.get(dir);

        // The copies run before any observer is registered, so the files written here already
        // exist when watching begins.
        copyGitbookFiles(doc);

        copyGitbookTemplates(doc);

        File i18nDir = new File(dir + "_i18n/");
        File templatesDir = new File(dir + "_templates/");
        // Watching starts only if one of the two directories exists; copyGitbookTemplates has just
        // created _templates whenever it had a template file to write.
        if (i18nDir.exists() || templatesDir.exists()) {
            // An existing monitor is reused, so a second init adds observers to the same monitor
            // rather than creating another.
            if (null == monitor) {
                monitor = new FileChangeMonitor(2000);
            }

            // Any change under either directory regenerates the whole document from the current
            // swagger value; nothing is rendered per file.
            FileChangeListener listener = new FileChangeListenerAdaptor2() {
                @Override
                protected void onChanged(FileChangeObserver observer, FileChangeEvent event, File fileOrDirectory) {
                    log.info("Doc changed, re-generate it");
                    SwaggerDoc.this.gen();
                }
            };

            if (i18nDir.exists()) {
                monitor.addObserver(new FileChangeObserver(i18nDir, listener));
            }

            if (templatesDir.exists()) {
                monitor.addObserver(new FileChangeObserver(templatesDir, listener));
            }

            Try.throwUnchecked(() -> monitor.start());
            log.info("Watching doc changes...");
        }
    }

    /**
     * Copies every classpath resource under the gitbook root into the doc directory, keeping its
     * relative path, e.g. jmms/plugins/swaggerdoc/gitbook/a/b.md goes to <dir>/a/b.md. Files
     * already present are left untouched, so local edits survive a restart.
     */
    protected void copyGitbookFiles(Path doc) {
        String root = "jmms/plugins/swaggerdoc/gitbook/";
        String loc = "classpath:" + root + "**/*.*";
        ResourceSet rs = Resources.scan(loc);
        log.info("Scan {} gitbook files from '{}'", rs.size(), loc);

        for (Resource r : rs) {
            if (r.exists()) {
                Path path = doc.resolve(Strings.removeStart(r.getClasspath(), root));
                File file = path.toFile();
                if (!file.exists()) {
                    // Parent folders come first because nested resources may sit in subdirectories
                    // that do not exist yet.
                    Try.throwUnchecked(() -> Files.createDirectories(path.getParent()));
                    log.info("Create gitbook file : {}", path.normalize());
                    IO.writeString(path.toFile(), r.getContent());
                }
            }
        }
    }

    /**
     * Same copy as copyGitbookFiles, but from the markdown root into <dir>/_templates/. As there,
     * existing files are never overwritten.
     */
    protected void copyGitbookTemplates(Path doc) {
        doc = doc.resolve("./_templates/");

        String root = "jmms/plugins/swaggerdoc/markdown/";
        String loc = "classpath:" + root + "**/*.*";
        ResourceSet rs = Resources.scan(loc);
        log.info("Scan {} templates files from '{}'", rs.size(), loc);

        for (Resource r : rs) {
            if (r.exists()) {
                Path path = doc.resolve(Strings.removeStart(r.getClasspath(), root));
                File file = path.toFile();
                if (!file.exists()) {
                    Try.throwUnchecked(() -> Files.createDirectories(path.getParent()));
                    log.info("Create template file : {}", path.normalize());
                    IO.writeString(path.toFile(), r.getContent());
                }
            }
        }
    }

    /**
     * A failure to stop is only logged, and the field is cleared either way so a later init builds
     * a fresh monitor.
     */
    public void close() {
        if (null != monitor) {
            try {
                monitor.stop();
            } catch (Exception e) {
                log.warn("Err stop file monitor : {}", e.getMessage());
            } finally {
                monitor = null;
            }
        }
    }

    public boolean hasSwagger() {
        return null != swagger;
    }

    /**
     * Stored before rendering so later gen() calls, including those from the file monitor, reuse
     * this document.
     */
    public void gen(JsonObject swagger) {
        this.swagger = swagger;
        gen();
    }

    public void gen() {
        // A new generator for each call, with the locale fixed to "zh". The swagger field must be
        // set by now, since execute reads from it directly.
        SwaggerDocGen gen = new SwaggerDocGen(dir, "zh");
        gen.execute(swagger);
        log.info("Swagger doc generated");
    }
}
