/*
 * Turns a Swagger document into the data for Mustache templates and writes each rendered template
 * as a file under the doc directory. execute loads the markdown templates, builds the data once
 * with data() and renders every template against it. data() works on a decoded copy of the
 * document. It groups operations by tag, fills in titles, marks required properties and merges all
 * security scopes into one permission map. While grouping, body and response schemas that point at
 * a definition get that definition's properties attached under a model key, expanded recursively
 * by fillProperties, which stops on reference cycles.
 */
package jmms.plugins;

import static jmms.plugins.SwaggerConstants.PARAMETERS;
import static jmms.plugins.SwaggerConstants.RESPONSES;
import static jmms.plugins.SwaggerConstants.SCHEMA;
import static jmms.plugins.SwaggerConstants.SCHEMA_ITEMS;
import static jmms.plugins.SwaggerConstants.SCHEMA_REF;
import static jmms.plugins.SwaggerConstants.SCHEMA_TYPE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import leap.lang.Strings;
import leap.lang.Try;
import leap.lang.io.IO;
import leap.lang.json.JSON;
import leap.lang.json.JsonArray;
import leap.lang.json.JsonObject;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;

import org.trimou.Mustache;

class SwaggerDocGen {
    private static final Log log = LogFactory.get(SwaggerDocGen.class);

    /**
     * Group for operations without tags; it is always moved to the end of the group map.
     */
    private static final String DEFAULT = "Default";
    private static final String DEFINITIONS = "definitions";
    private static final String REQUIRED = "required";
    private static final String PROPERTIES = "properties";
    private static final String SECURITY_DEFINITIONS = "securityDefinitions";
    private static final String SCOPES = "scopes";
    private static final String PATHS = "paths";
    private static final String OPERATION_ID = "operationId";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String SUMMARY = "summary";
    private static final String METHOD = "method";
    private static final String PATH = "path";
    private static final String DESCRIPTION = "description";
    private static final String TAGS = "tags";
    private static final String PERMISSIONS = "permissions";
    private static final String GROUPS = "groups";

    private final String dir;
    private final Path   folder;

    private final String locale;

    public SwaggerDocGen(String dir, String locale) {
        this.dir = dir;
        this.folder = Paths.get(dir);
        this.locale = locale;
    }

    void execute(JsonObject swagger) {
        Templates templates = Templates.markdown(dir, locale);

        Try.throwUnchecked(() -> Files.createDirectories(folder));

        Map data = data(swagger);

        templates.all().forEach(template -> {
            String file;
            // A dot after the first character means the name carries its own extension; otherwise
            // .md is added, e.g. "index" becomes "index.md" while "book.json" stays as is.
            if (template.getName().indexOf('.') > 0) {
                file = template.getName();
            } else {
                file = template.getName() + ".md";
            }
            renderAndWriteFile(template, data, file);
        });
    }

    private void renderAndWriteFile(Mustache template, Map data, String filepath) {
        File file = folder.resolve(filepath).toFile();
        // Parent folders are created only for paths with a slash after the first character;
        // top-level files rely on execute having created the folder.
        if (filepath.indexOf('/') > 0) {
            Try.throwUnchecked(()->Files.createDirectories(file.getParentFile().toPath()));
        }
        log.debug("Render template '{}' and write to '{}'", template.getName(), filepath);
        IO.writeString(file, template.render(data));
    }

    // 构建渲染数据
    private Map data(JsonObject swagger) {
        // Decoding the string form yields a new map, so the titles, ids, flags and models added
        // below go into this copy, not into the caller's document.
        Map data = JSON.decodeMap(swagger.toString());

        swagger = JsonObject.of(data);

        // groups also stamps id, method, path, title and any model details onto each operation
        // map.
        data.put(GROUPS, groups(swagger));

        JsonObject definitions = swagger.getObject(DEFINITIONS);
        // An API without models has no definitions object.
        for (String key : null == definitions ? new HashSet<String>() : definitions.keys()) {
            JsonObject definition = definitions.getObject(key);
            // Definitions without a title take x-title, summary or x-summary, and failing those
            // their own key.
            if (Strings.isEmpty(definition.getString(TITLE))) {
                definition.asMap().put(TITLE, title(definition, key));
            }

            // Each name under required must have an entry in properties; that property gets
            // required: true, e.g. required ["name"] sets properties.name.required to true.
            JsonArray required = definition.getArray(REQUIRED);

            if (null != required) {
                JsonObject props = definition.getObject(PROPERTIES);
                List<String> names = required.asList();
                for (String name : names) {
                    JsonObject prop = props.getObject(name);
                    prop.asMap().put(REQUIRED, true);
                }
            }
        }

        // 整理权限
        Map<String, Object> permissions = new LinkedHashMap<>();
        // Scopes of all security definitions are merged in order; a scope name repeated in a later
        // definition overwrites the earlier description.
        JsonObject securities = swagger.getObject(SECURITY_DEFINITIONS);
        if (null != securities) {
            for (String key : securities.keys()) {
                JsonObject security = securities.getObject(key);
                JsonObject scopes = security.getObject(SCOPES);
                if (null != scopes) {
                    permissions.putAll(scopes.asMap());
                }
            }
        }

        data.put(PERMISSIONS, permissions);

        return data;
    }

    //Map(key=groupName,value=OpsGroup(api list))
    private Map<String, OpsGroup> groups(JsonObject swagger) {
        // Result keeps declared tag order, with groups for undeclared tags after them and Default
        // last. Groups left without operations are dropped.
        Map<String, OpsGroup> map = new LinkedHashMap<>();
        // swagger 中的 tag 排序就是 group 排序
        prepare(map, swagger);

        //整理paths
        int index = 1;
        JsonObject paths = swagger.getObject(PATHS);
        for (String pt : paths.keys()) {//paths 下所有的key
            JsonObject path = paths.getObject(pt);//path对象，内部有get、put等key
            for (String method : path.keys()) {//获取path内部的key：方法类型
                // Shared parameters, a $ref and x- extensions stand beside the operations.
                if (PARAMETERS.equals(method) || SCHEMA_REF.equals(method) || method.startsWith("x-")) continue;
                JsonObject op = path.getObject(method);//内部具体明细的json对象
                // An operation with no tags goes to Default.
                List<String> tags = tags(op);
                Map operation = op.asMap();//内部具体明细的map对象
                // Ids count across all paths and methods (op1, op2, ...), so each is unique within
                // one document.
                operation.put(ID, "op" + (index++));
                operation.put(METHOD, method.toUpperCase());
                operation.put(PATH, pt);
                // Title falls back through title, x-title, summary, x-summary, then operationId,
                // then method and path, e.g. "GET /users/{id}".
                String title = title(op, "");
                if (Strings.isEmpty(title)) {
                    title = Strings.firstNotEmpty(op.getString(OPERATION_ID), method.toUpperCase() + " " + pt);
                }
                operation.put(TITLE, title);

                if(operation.containsKey(PARAMETERS)) {
                    List parameters = (List) operation.get(PARAMETERS);
                    parameters.forEach(parameter -> {
                        Map parameterMap = ((Map) parameter);
                        // Only parameters that carry a schema are expanded; the others keep their
                        // plain fields.
                        if(parameterMap.containsKey(SCHEMA)) {
                            JsonObject definitions = swagger.getObject(DEFINITIONS);
                            Map parameterSchema = (Map) parameterMap.get(SCHEMA);
                            fillProperties(parameterSchema, definitions);
                        }
                    });
                }

                if(operation.containsKey(RESPONSES)) {//responses下面有200、400等字段，取其中之一即可
                    Map responses = (Map) operation.get(RESPONSES);
                    // Only the first response in the map's iteration order is expanded, so
                    // responses must hold at least one entry; the other status codes keep their
                    // bare $ref.
                    Map rMap = (Map) responses.values().iterator().next();//得到的是200、400等本身即可
                    if(rMap.containsKey(SCHEMA)) {
                        JsonObject definitions = swagger.getObject(DEFINITIONS);
                        Map sjo = (Map) rMap.get(SCHEMA);
                        fillProperties(sjo, definitions);
                    }
                }

                // An operation with several tags is added to each of those groups as the same map.
                for (String tag : tags) {
                    if (!map.containsKey(tag)) {
                        // A tag used by an operation but not declared at the top level gets a
                        // group named after it, placed after the declared ones.
                        map.put(tag, new OpsGroup(tag));
                    }
                    map.get(tag).addOperation(operation);
                }
            }
        }

        //确保包都有操作
        List<String> empties = new ArrayList<>();

        // Names are collected first and removed afterwards, because removing while iterating
        // keySet would throw ConcurrentModificationException.
        for (String name : map.keySet()) {
            if (map.get(name).getOperations().isEmpty()) {
                empties.add(name);
            }
        }

        empties.forEach(map::remove);

        // Removing and re-adding Default puts it last, even when prepare inserted it first because
        // no tags were declared.
        OpsGroup defaultGroup = map.remove(DEFAULT);
        Map groups = new LinkedHashMap(map);
        if (null != defaultGroup) {
            groups.put(DEFAULT, defaultGroup);
        }

        return groups;
    }


    private void fillProperties(Map sjo, JsonObject definitions) {
        Set<String> refChain = new HashSet<>();
        // Each top-level expansion starts with an empty chain.
        fillProperties(sjo, definitions, refChain);
    }

    // 递归展开 $ref 引用的定义属性，放入 model 字段；refChain 记录已处理的引用，避免循环
    private void fillProperties(Map sjo, JsonObject definitions, Set<String> refChain) {
        // When type is present (e.g. type: array) the reference is read from items; otherwise the
        // schema itself must hold $ref. A typed schema without items has nothing to expand.
        Map mp;
        if(sjo.containsKey(SCHEMA_TYPE)) {//存在 type 时，mp 转换成 schema 的 items
            mp = (Map) sjo.get(SCHEMA_ITEMS);
        } else {
            mp = sjo;
        }
        if(null != mp && mp.containsKey(SCHEMA_REF)) {
            String $ref = mp.get(SCHEMA_REF).toString();
            // Only the last segment names the definition, e.g. "#/definitions/User" gives "User".
            String ref = $ref.substring($ref.lastIndexOf('/') + 1);
            // The chain holds the definitions being expanded on the current branch, so only a
            // cycle stops here. A definition reached again through a sibling is expanded again.
            if (refChain.contains(ref)) {
                return;
            }
            refChain.add(ref);
            if (definitions.hasProperty(ref)) {
                JsonObject jsonObject = definitions.getValue(ref).asJsonObject();
                if (!jsonObject.hasProperty(PROPERTIES)) {//无属性
                    return;
                }
                // Every property is expanded before dMap is attached, so nested references already
                // carry their own model when this one is stored.
                Map dMap = jsonObject.getValue(PROPERTIES).asMap();//故确定为属性
                for (Object m : dMap.values()) {//根据definitions中的紧跟当前define的内容，关于properties的描述，这里是循环内容
                    Map property = (Map) m;
                    if (property.containsKey(SCHEMA)) {//存在schema的key
                        Map smp = (Map) property.get(SCHEMA);//smp依然是map，包含了type，format、description、example等内容
                        fillProperties(smp, definitions, refChain);
                    } else {//如果没有schema的信息
                        // A property that is itself a $ref is passed whole; having no type, it is
                        // read for $ref directly.
                        if(property.containsKey(SCHEMA_REF)) {
                           fillProperties(property, definitions, refChain);
                        } else {
                            // Array properties are expanded through their items, which must then
                            // be present. Any other property without $ref or schema is left as is.
                            if (SwaggerConstants.PROPERTY_TYPE_ARRAY.equalsIgnoreCase((String) property.get(SwaggerConstants.PROPERTY_TYPE))) {//判断是不是数组
                                Map items = (Map) property.get(SCHEMA_ITEMS);
                                if(items.containsKey(SCHEMA_REF)) {
                                    fillProperties(items, definitions, refChain);
                                }
                            }
                        }
                    }
                }
                // The model sits beside the reference, e.g. {"$ref": "#/definitions/User",
                // "model": {"id": {...}, "name": {...}}}.
                mp.put(SwaggerConstants.PARAMETER_MODEL, dMap);
                refChain.remove(ref);
            }
        }
    }


    private List<String> tags(JsonObject op) {
        // A missing or empty tags array yields the single tag Default.
        JsonArray tags = op.getArray(TAGS);
        List<String> tagNames;
        if (null != tags) {
            tagNames = tags.asList();
        } else {
            tagNames = new ArrayList<>();
        }

        if (tagNames.isEmpty()) {
            tagNames.add(DEFAULT);
        }

        return tagNames;
    }

    private void prepare(Map<String, OpsGroup> map, JsonObject swagger) {
        // Declared tags are registered in order. A name declared twice keeps its first position
        // but holds the later group. With no tags at all, Default is the only preset group.
        JsonArray tags = swagger.getArray(TAGS);
        if (null != tags && !tags.isEmpty()) {
            tags.forEach(tag -> {
                OpsGroup group = new OpsGroup(tag.asJsonObject());
                map.put(group.getName(), group);
            });
        } else {
            map.put(DEFAULT, new OpsGroup(DEFAULT));
        }
    }

    private static String title(JsonObject o, String defaults) {//尽可能取得title，一级没有找二级，依然没有就取传入的默认值defaults
        String s = Strings.firstNotEmpty(o.getString(TITLE), o.getString("x-" + TITLE));
        if (Strings.isEmpty(s)) {
            s = Strings.firstNotEmpty(o.getString(SUMMARY), o.getString("x-" + SUMMARY));
        }
        if (Strings.isEmpty(s)) {
            s = defaults;
        }
        return s;
    }

    //从json中，获取标题/描述，取到一个即可
    private static String titleOrDesc(JsonObject o, String defaults) {
        // Same fallback as title, with description tried before the default; OpsGroup uses it to
        // title groups built from declared tags.
        String s = Strings.firstNotEmpty(o.getString(TITLE), o.getString("x-" + TITLE));
        if (Strings.isEmpty(s)) {
            s = Strings.firstNotEmpty(o.getString(SUMMARY), o.getString("x-" + SUMMARY));
        }
        if (Strings.isEmpty(s)) {
            s = o.getString(DESCRIPTION);
        }
        if (Strings.isEmpty(s)) {
            s = defaults;
        }
        return s;
    }

    /**
     * One group per tag for the templates, holding that tag's operation maps in the order groups
     * visited them.
     */
    private static class OpsGroup {

        private final String        name;
        private final String        title;
        private final String        description;
        private final List<Map> operations = new ArrayList<>();

        public OpsGroup(String name) {
            this.name = name;
            this.description = name;
            this.title = name;
        }

        public OpsGroup(JsonObject tag) {
            this.name = tag.getString(NAME);
            // Description falls back to the name. The title tries title, x-title, summary,
            // x-summary, then description, then the name, so a tag with only a description uses it
            // for both.
            this.description = Strings.isEmpty(tag.getString(DESCRIPTION)) ? this.name : tag.getString(DESCRIPTION);
            this.title = titleOrDesc(tag, this.name);
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public List<Map> getOperations() {
            return operations;
        }

        public void addOperation(Map operation) {
            this.operations.add(operation);
        }

    }

}
