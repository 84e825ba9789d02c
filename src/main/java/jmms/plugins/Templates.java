/*
 * Builds Trimou engines that render Swagger documentation from Handlebars templates found on the
 * classpath and in a _templates folder under a caller-given directory, and compiles every template
 * they can list. The static factory creates both locators and an i18n helper, registers them and
 * the value helpers on an engine with a fixed locale, then gathers template names from both
 * locators and compiles each name that does not start with '@'. The helpers run during rendering:
 * the model helper prints a nested property map as JSON with aligned descriptions, the path helper
 * adds query parameters to a path, and the rest reshape single values. A static map keyed by
 * language and locale is consulted before anything is built.
 */
package jmms.plugins;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leap.lang.Beans;
import leap.lang.Charsets;
import leap.lang.Collections2;
import leap.lang.Locales;
import leap.lang.Maps;
import leap.lang.Props;
import leap.lang.Strings;
import leap.lang.json.JSON;
import leap.lang.net.Urls;
import leap.lang.resource.Resource;
import leap.lang.resource.Resources;

import org.trimou.Mustache;
import org.trimou.engine.MustacheEngine;
import org.trimou.engine.MustacheEngineBuilder;
import org.trimou.engine.locale.FixedLocaleSupport;
import org.trimou.engine.locator.FileSystemTemplateLocator;
import org.trimou.engine.locator.PathTemplateLocator;
import org.trimou.engine.resolver.Mapper;
import org.trimou.exception.MustacheException;
import org.trimou.exception.MustacheProblem;
import org.trimou.handlebars.BasicValueHelper;
import org.trimou.handlebars.EachHelper;
import org.trimou.handlebars.EqualsHelper;
import org.trimou.handlebars.JoinHelper;
import org.trimou.handlebars.Options;
import org.trimou.handlebars.i18n.ResourceBundleHelper;

/**
 * Holds one engine and its compiled templates; instances come only from the static factories
 * because the constructor is private.
 */
class Templates {

    /**
     * Base classpath folder; template sets live in a language subfolder and the fallback message
     * bundle is named messages beneath it.
     */
    static final String ROOT_CLASS_PATH = "jmms/plugins/swaggerdoc/";
    /**
     * Concurrent map so lookups from several threads need no locking.
     */
    private static final Map<String, Templates> CACHE = new ConcurrentHashMap<>();
    private static final String MARKDOWN = "markdown";

    /**
     * Shortcut for the markdown template set under ROOT_CLASS_PATH/markdown.
     */
    static Templates markdown(String dir, String locale) {
        return of(dir, MARKDOWN, locale);
    }

    /**
     * dir is used as a plain string prefix, so it needs a trailing separator: "docs/" gives
     * "docs/_templates/", while "docs" gives "docs_templates/".
     */
    static Templates of(String dir, String language, String locale) {

        // For example, language markdown and locale zh_CN give the key markdown_zh_CN.
        String key = language + "_" + locale;
        Templates templates = CACHE.get(key);

        if (null != templates) {
            return templates;
        }

        // Priority 1 locator reading .hbs files under jmms/plugins/swaggerdoc/{language}.
        ClassPathTemplateLocator classPathLocator =
                new ClassPathTemplateLocator(1, ROOT_CLASS_PATH + language, "hbs");

        // Priority 2 locator for user templates kept next to the documentation directory.
        FileSystemTemplateLocator fileSystemLocator =
                new FileSystemTemplateLocatorEx(2, dir + "_templates/", "hbs");

        // Messages from dir's _i18n folder are tried first, then the classpath bundle
        // jmms/plugins/swaggerdoc/messages.
        ResourceBundleHelper i18n = new I18nHelper(dir, ROOT_CLASS_PATH + "messages", locale);

        // The locale string is parsed by Locales.forName and fixed for the whole engine, so i18n
        // lookups do not depend on the caller's thread.
        MustacheEngine engine = MustacheEngineBuilder.newBuilder()
                .addTemplateLocator(classPathLocator)
                .addTemplateLocator(fileSystemLocator)
                .setLocaleSupport(FixedLocaleSupport.from(Locales.forName(locale)))
                //register helpers
                .registerHelper("i18n", i18n)
                .registerHelper("each", new EachHelperEx())
                .registerHelper("ifeq", new EqualsHelper())
                .registerHelper("ifneq", new EqualsHelper(true))
                .registerHelper("join", new JoinHelper())
                .registerHelper("json", new JsonHelper())
                .registerHelper("lower_", new LowerUnderscoreHelper())
                .registerHelper("basename", new BaseNameHelper(false))
                .registerHelper("lower_basename", new BaseNameHelper(true))
                //add swagger_model helper
                .registerHelper("swagger_model",new SwaggerModelHelper())
                //add swagger_path helper
                .registerHelper("swagger_path", new SwaggerPathHelper())
                .build();

        // Classpath names come first. A file template with the same name as a classpath template
        // adds no second entry. Read once the engine is built, which initialises the locators.
        Set<String> names = new LinkedHashSet<>();
        names.addAll(classPathLocator.getAllIdentifiers());
        names.addAll(fileSystemLocator.getAllIdentifiers());

        templates = new Templates(engine, names);

        return templates;
    }

    private final MustacheEngine engine;
    /**
     * Compiled templates in name order: classpath names first, then names found only on disk.
     */
    private final List<Mustache> all = new ArrayList<>();

    private Templates(MustacheEngine engine, Set<String> names) {
        this.engine = engine;
        for (String name : names) {
            if (name.startsWith("@")) {
                //ignore templates whose names start with '@'
                continue;
            }
            // getMustache resolves the name through the registered locators and compiles it.
            all.add(engine.getMustache(name));
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Mustache> all() {
        return all;
    }

    private static final class MapMapper extends HashMap implements Mapper {
        @Override
        public Object get(String key) {
            return get((Object) key);
        }
    }

    /**
     * Locator that lists every template on the classpath up front instead of building paths on
     * demand.
     */
    private static class ClassPathTemplateLocator extends PathTemplateLocator<String> {

        private final Map<String, String> allIdentifiers;

        public ClassPathTemplateLocator(int priority, String rootPath, String suffix) {
            super(priority, rootPath, suffix);
            // The scan runs once here, so the set of names is fixed for the life of the locator.
            allIdentifiers = scanAllIdentifiers(rootPath, suffix);
        }

        /**
         * Not reached, because locate is overridden and reads from the scanned map.
         */
        @Override
        protected String constructVirtualPath(String source) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Reader locate(String name) {
            // Unknown names give null, which tells the engine this locator has no such template.
            String cp = allIdentifiers.get(name);
            if (null == cp) {
                return null;
            }

            // Opens the resource with the engine's configured default file encoding.
            return Resources.getResource(cp).getInputStreamReader(Charsets.forName(getDefaultFileEncoding()));
        }

        public Set<String> getAllIdentifiers() {
            return allIdentifiers.keySet();
        }

        /**
         * Maps template name to resource location; for example
         * jmms/plugins/swaggerdoc/markdown/api/path.hbs with root jmms/plugins/swaggerdoc/markdown
         * becomes name api/path mapped to classpath:jmms/plugins/swaggerdoc/markdown/api/path.hbs.
         */
        private static Map<String, String> scanAllIdentifiers(String rootPath, String suffix) {
            Map<String, String> map = new LinkedHashMap<>();
            // classpath*: collects matches from every classpath entry, including jars.
            for (Resource resource : Resources.scan("classpath*:" + rootPath + "/**/*." + suffix)) {
                String name = Strings.removeStart(resource.getClasspath(), rootPath + "/");
                name = Strings.removeEnd(name, "." + suffix);
                // If two entries yield the same name, the later location replaces the earlier one
                // while LinkedHashMap keeps the first position.
                map.put(name, "classpath:" + resource.getClasspath());
            }
            return map;
        }
    }

    /**
     * File locator whose root folder may be absent.
     */
    private static class FileSystemTemplateLocatorEx extends FileSystemTemplateLocator {

        public FileSystemTemplateLocatorEx(int priority, String rootPath, String suffix) {
            super(priority, rootPath, suffix);
        }

        /**
         * Overridden with no body, so construction does no check on the root folder and a missing
         * _templates folder is allowed.
         */
        @Override
        protected void checkRootDir() {
            //Nothing ...
        }

        @Override
        public Reader locateRealPath(String realPath) {
            try {
                // The suffix is added to the real path and resolved against the root folder.
                File template = new File(new File(getRootPath()), addSuffix(realPath));
                if (!template.exists()) {
                    // A missing file gives null, so the name is treated as not found here.
                    return null;
                }
                return new InputStreamReader(new FileInputStream(template), getDefaultFileEncoding());
            } catch (FileNotFoundException e) {
                // Covers a file that disappears between the exists check and opening it.
                return null;
            } catch (UnsupportedEncodingException e) {
                // An unknown encoding name is a configuration problem and is reported as a
                // template loading error.
                throw new MustacheException(MustacheProblem.TEMPLATE_LOADING_ERROR, e);
            }
        }

    }

    private static class EachHelperEx extends EachHelper {

        @Override
        protected int processParameter(Object param, Options options,
                                       int index, int size, boolean isOmitMeta) {
            // Maps are iterated by their entries rather than handed to the collection handling.
            if (param instanceof Map) {
                return processMap((Map) param, options, index, size, isOmitMeta);
            }
            try {
                // The base helper throws MustacheException for values it cannot iterate; such
                // values are turned into a property map by Beans.toMap and iterated by entry.
                return super.processParameter(param, options, index, size, isOmitMeta);
            } catch (MustacheException e) {
                //Not a collection
                return processMap(Beans.toMap(param), options, index, size, isOmitMeta);
            }
        }

        private int processMap(Map map, Options options,
                               int index, int size, boolean isOmitMeta) {

            for (Object entry : map.entrySet()) {
                nextEntry(options, (Map.Entry) entry, isOmitMeta);
            }
            return index;
        }

        private void nextEntry(Options options, Map.Entry entry, boolean isOmitMeta) {
            // When metadata is omitted no @key map is pushed, so only the value is popped.
            if (!isOmitMeta) {
                MapMapper meta = new MapMapper();
                meta.put("@key", entry.getKey());
                options.push(meta);
            }
            options.pushAnd(entry.getValue()).fnAnd().pop();
            if (!isOmitMeta) {
                options.pop();
            }
        }

    }

    /**
     * i18n helper that prefers properties files from dir's _i18n folder over the classpath bundle.
     */
    private static final class I18nHelper extends ResourceBundleHelper {

        private final Map<String, String> props = new HashMap<>();

        public I18nHelper(String dir, String defaultBaseName, String locale) {
            super(defaultBaseName);

            //load _i18n/messages.properties and _i18n/messages_{locale}.properties
            File file = new File(dir + "_i18n/messages.properties");
            if (file.exists()) {
                props.putAll(Props.load(file).toMap());
            }

            // Loaded second, so a key defined in both files takes the locale-specific value.
            file = new File(dir + "_i18n/messages_" + locale + ".properties");
            if (file.exists()) {
                props.putAll(Props.load(file).toMap());
            }
        }

        @Override
        public void execute(Options options) {
            // With no local properties or no parameter, lookup goes straight to the resource
            // bundle.
            if (!props.isEmpty() && options.getParameters().size() > 0) {
                Object v = options.getParameters().get(0);
                // A null key renders nothing and skips the bundle too.
                if (null == v) {
                    return;
                }
                String key = v.toString();
                if (props.containsKey(key)) {
                    options.append(props.get(key));
                    return;
                }
            }
            // Keys missing locally fall back to the bundle for the engine's fixed locale.
            super.execute(options);
        }
    }

    /**
     * Writes the first parameter as a JSON string.
     */
    private static final class JsonHelper extends BasicValueHelper {
        @Override
        public void execute(Options options) {
            options.append(JSON.stringify(options.getParameters().get(0)));
        }
    }

    private static final class LowerUnderscoreHelper extends BasicValueHelper {

        @Override
        public void execute(Options options) {
            // Renders nothing when there is no parameter or it is null.
            if (options.getParameters().size() > 0) {
                Object v = options.getParameters().get(0);
                if (null != v) {
                    options.append(Strings.lowerUnderscore(v.toString()));
                }
            }
        }
    }

    /**
     * Writes the last segment of a slash- or dot-separated name, optionally converted with
     * Strings.lowerUnderscore.
     */
    private static final class BaseNameHelper extends BasicValueHelper {

        private boolean lowerUnderscore;

        public BaseNameHelper(boolean lowerUnderscore) {
            this.lowerUnderscore = lowerUnderscore;
        }

        @Override
        public void execute(Options options) {
            if (options.getParameters().size() > 0) {
                Object v = options.getParameters().get(0);
                if (null == v) {
                    return;
                }

                String s = v.toString();
                int index = s.lastIndexOf('/');

                if (index < 0) {
                    index = s.lastIndexOf('.');
                }

                // Only a separator after the first character splits: com.x.Pet gives Pet, but /Pet
                // stays /Pet.
                if (index > 0) {
                    s = s.substring(index + 1);
                }

                if (lowerUnderscore) {
                    s = Strings.lowerUnderscore(s);
                }

                options.append(s);
            }
        }
    }

    /**
     * Renders a model map as pretty JSON with each property description moved into an aligned
     * comment column.
     */
    private static final class SwaggerModelHelper extends BasicValueHelper {

        /**
         * Greedy, so on one line it spans from the first #// to the last //#.
         */
        private static final String DESCRIPTION_REG = "(#//.*//#)";

        @Override
        public void execute(Options options) {

            // The first parameter must be a Map; a null or empty map renders nothing.
            Map m = (Map) options.getParameters().get(0);
            if (Maps.isEmpty(m)) return;

            Map<Object, Object> model = formatModel(m);

            String val;

            try {
                // The pretty printer puts each key on its own line, so each marker sits on the
                // line of the property that carries it.
                val = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(model);
            } catch (JsonProcessingException e) {
                return;
            }

            String[] lines = val.split("\n");
            // max becomes the largest column of a #// marker over all lines, 0 when none has one.
            int max = 0;

            for (String l : lines) {
                max = l.indexOf("#//") > max ? l.indexOf("#//") : max;
            }

            StringBuffer s = new StringBuffer();

            for (String l : lines) {
                if (l.contains("//")) {
                    // Example: if the rightmost marker starts at column 20, pos is 30. A line that
                    // is 15 characters long once its marker is removed gets 15 spaces after it,
                    // and then the description goes in at index 30.
                    int pos = max + 10;
                    Pattern p = Pattern.compile(DESCRIPTION_REG);
                    Matcher matcher = p.matcher(l);

                    if (matcher.find()) {
                        String description = matcher.group();
                        // A value such as "integer#//Pet id//#" leaves "id" : "integer" after the
                        // marker is removed.
                        l = l.replace(description, "");
                        StringBuffer t = new StringBuffer();

                        // Lines already at least pos long get no padding and the comment follows
                        // directly.
                        if (l.length() < pos) {
                            int interval = pos - l.length();
                            while (interval > 0) {
                                t.append(" ");
                                interval--;
                            }
                        }

                        // Only the outer marker characters are trimmed, so "#//Pet id//#" becomes
                        // the comment "//Pet id".
                        description = Strings.trimEnd(Strings.trimStart(description, '#'), '/', '#');
                        StringBuffer a = new StringBuffer(l).append(t).append(description);

                        s.append(a).append('\n');
                    }
                } else {
                    // Lines without // are copied unchanged.
                    s.append(l).append('\n');
                }
            }

            options.append(s.toString());
        }

        private Map<Object, Object> formatModel(Map m) {
            return formatModel(m, new HashSet());
        }

        /**
         * Keys of the result carry descriptions as markers; refChain collects every referenced
         * model name met so far in the whole traversal.
         */
        private Map<Object, Object> formatModel(Map m, Set<String> refChain) {
            Map<Object, Object> model = new HashMap<>(16);

            for (Object o : m.keySet()) {
                // Each property value must itself be a Map with optional type, description, model
                // and items.
                Map property = (Map) m.get(o);
                String description = (String) property.get("description");

                StringBuffer b = formatDescription(description);

                // A property with a nested model becomes key name plus marker mapped to that
                // model's formatted map.
                if (property.containsKey("model")) {
                    if (isCycle(property, refChain, model, o)) continue;
                    b.insert(0, (String) o);
                    model.put(b.toString(), formatModel((Map) property.get("model"), refChain));
                    continue;
                }

                // Arrays become a one-element list holding either the formatted item model or the
                // item type string.
                if ("array".equalsIgnoreCase((String) property.get("type"))) {
                    List array = new ArrayList<>();
                    Map item = (Map) property.get("items");

                    if (!Maps.isEmpty(item) && item.containsKey("model")) {
                        if (isCycle(item, refChain, model, o)) continue;
                        array.add(formatModel((Map) item.get("model"), refChain));
                    } else {
                        array.add(item.get("type"));
                    }

                    b.insert(0, (String) o);
                    model.put(b.toString(), array);
                    continue;
                }

                // Plain properties keep their name as key and map to type plus marker, for example
                // integer#//Pet id//#.
                b.insert(0, (String) property.get("type"));
                model.put(o, b.toString());
            }

            return model;
        }
    }

    /**
     * Records model references and reports repeats so recursion stops; a repeat is written as the
     * model name with its title instead of being expanded.
     */
    private static boolean isCycle(Map m, Set<String> refChain, Map<Object, Object> model, Object o) {
        String refPath = m.get("$ref").toString();
        // Only the text after the last slash is kept, so #/definitions/Pet gives Pet.
        String ref = refPath.substring(refPath.lastIndexOf('/') + 1);

        if (refChain.contains(ref)) {
            String title = (String) m.get("title");
            StringBuffer b = formatDescription(title);
            b.insert(0, ref);

            model.put(o, b.toString());
            return true;
        }

        // Names are never removed, so a model met earlier anywhere in the traversal, not only on
        // the current path, is not expanded again.
        refChain.add(ref);
        return false;
    }

    /**
     * Wraps non-blank text in #// and //# markers; blank or null text gives an empty buffer, so no
     * marker is added.
     */
    private static StringBuffer formatDescription(String description) {
        StringBuffer b = new StringBuffer();

        if (Strings.isNotBlank(description)) {
            b.append("#//");
            b.append(description);
            b.append("//#");
        }

        return b;
    }

    /**
     * Writes a path with its query parameters appended.
     */
    private static final class SwaggerPathHelper extends BasicValueHelper {

        @Override
        public void execute(Options options) {

            // Parameters are the path string and a list of Swagger parameter maps.
            String path = (String) options.getParameters().get(0);
            List parameters = (List) options.getParameters().get(1);

            if (Collections2.isNotEmpty(parameters)) {
                for (Object o : parameters) {
                    Map m = (Map) o;
                    String in = (String) m.get("in");

                    // Only parameters with in equal to query, ignoring case, are appended; path,
                    // header and body parameters are left out.
                    if ("query".equalsIgnoreCase(in)) {
                        String pName = (String) m.get("name");
                        path = Urls.appendQueryParams(path, pName, Strings.format("{{0}}", pName));
                    }
                }
            }

            try {
                // The result is URL-decoded as UTF-8 so that characters encoded while appending
                // show in readable form.
                options.append(URLDecoder.decode(path, "UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
        }

    }
}
