// The start: the host runner. It does the platform's part of loading and calling a plug-in: it
// reads a JSON case file (context, store, sql, run, show), seeds the entity store and the
// database, runs one job as the platform would and prints one JSON document: the result, then
// what "show" asks for.   Usage: java kd.bos.host.HostRunner case.json   (or ./run case.json)
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;

public final class HostRunner {

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ./run case.json");
            System.exit(2);
        }
        System.out.println(run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
    }

    /** Runs one case and answers the printed JSON document. */
    public static String run(String caseJson) throws Exception {
        JSONObject kase = JSON.parseObject(caseJson);
        JSONObject context = kase.getJSONObject("context");
        context = context == null ? new JSONObject() : context;
        RequestContext.set(new RequestContext(context.containsKey("userId") ? context.getLongValue("userId") : 1L,
                context.containsKey("orgId") ? context.getLongValue("orgId") : 100L,
                context.containsKey("accountId") ? context.getString("accountId") : "a1"));
        Store.reset();
        DB.reset();
        JSONObject store = kase.getJSONObject("store");
        if (store != null) {
            for (String entity : store.keySet()) {
                Store.save(Json.toObjects(entity, store.getJSONArray(entity)));
            }
        }
        JSONArray sql = kase.getJSONArray("sql");
        if (sql != null) {
            for (Object statement : sql) {
                DB.execute(DBRoute.of("ssc"), statement.toString());
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        Object result;
        try {
            result = runJob(kase.getJSONObject("run"));
        } catch (InvocationTargetException e) {
            result = e.getCause();
        } catch (RuntimeException e) {
            result = e;
        }
        out.put("result", result);
        show(kase.getJSONObject("show"), out);
        return Json.print(out);
    }

    private static Object runJob(JSONObject run) throws Exception {
        if (run.containsKey("operation")) {
            List<String> plugins = new ArrayList<>();
            if (run.getString("plugin") != null) {
                plugins.add(run.getString("plugin"));
            }
            JSONArray validators = run.getJSONArray("validators");
            OperateOption option = OperateOption.create();
            JSONObject given = run.getJSONObject("option");
            if (given != null) {
                given.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
            }
            String entity = run.getString("entity");
            return Operations.execute(run.getString("operation"), entity, plugins,
                    validators == null ? new ArrayList<>() : validators.toJavaList(String.class), option,
                    Json.toObjects(entity, run.getJSONArray("data")));
        }
        if (run.containsKey("upgrade")) {
            return upgrade(run);
        }
        if (run.containsKey("openapi")) {
            return WebApis.openApi(Class.forName(run.getString("openapi")), run.getString("method"),
                    run.getJSONObject("body"), run.getJSONObject("params"));
        }
        if (run.containsKey("webapi")) {
            return WebApis.webApi(Class.forName(run.getString("webapi")), run.getJSONObject("params"));
        }
        if (run.containsKey("aicommand")) {
            return WebApis.aiCommand(Class.forName(run.getString("aicommand")), run.getString("command"),
                    run.getJSONObject("parameter"));
        }
        if (run.containsKey("call")) {
            return call(Class.forName(run.getString("call")), run.getString("method"), run.getJSONArray("args"));
        }
        throw new IllegalArgumentException("unknown run form: " + run.keySet());
    }

    /** Runs an upgrade service's phase ("before" or "after"), or each phase of a list in turn on a
     *  new instance, as an update would run it again. */
    private static Object upgrade(JSONObject run) {
        Object phase = run.get("phase");
        List<Object> results = new ArrayList<>();
        for (Object each : phase instanceof JSONArray ? (JSONArray) phase : List.of(phase)) {
            IUpgradeService service = (IUpgradeService) Settings.instance(run.getString("upgrade"));
            results.add("before".equals(each) ? service.beforeExecuteSqlWithResult(null, null, null, null)
                    : service.afterExecuteSqlWithResult(null, null, null, null));
        }
        return phase instanceof JSONArray ? results : results.get(0);
    }

    /** Calls the public method of that name and arity, the arguments bound to its parameter types. */
    private static Object call(Class<?> type, String name, JSONArray args) throws Exception {
        JSONArray given = args == null ? new JSONArray() : args;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != given.size()) {
                continue;
            }
            Type[] types = method.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = bind(given.get(i), types[i]);
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + given.size() + " arguments");
    }

    /** A JSON value as the given type; a DynamicObject is built from an object whose "_entity" names its entity. */
    public static Object bind(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type == DynamicObject.class) {
            JSONObject json = (JSONObject) value;
            return Json.toObject(json.getString("_entity"), json);
        }
        if (type == DynamicObject[].class) {
            JSONArray array = (JSONArray) value;
            DynamicObject[] objects = new DynamicObject[array.size()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = (DynamicObject) bind(array.get(i), DynamicObject.class);
            }
            return objects;
        }
        return JSON.parseObject(JSON.toJSONString(value), type);
    }

    private static void show(JSONObject show, Map<String, Object> out) {
        if (show == null) {
            return;
        }
        JSONArray entities = show.getJSONArray("entities");
        if (entities != null) {
            Map<String, Object> shown = new LinkedHashMap<>();
            for (Object entity : entities) {
                shown.put(entity.toString(), Store.load(entity.toString(), null));
            }
            out.put("entities", shown);
        }
        JSONArray sql = show.getJSONArray("sql");
        if (sql != null) {
            Map<String, Object> shown = new LinkedHashMap<>();
            for (Object query : sql) {
                shown.put(query.toString(), DB.queryDataSet("show", DBRoute.of("ssc"), query.toString()));
            }
            out.put("sql", shown);
        }
    }
}
