// Part of the platform stand-in: the in-memory entity store behind ORM and the service helpers
// (entity number to id to DynamicObject). Save hands out new ids and stores copies; loads give
// copies; queries give flat rows keyed by the selected names.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Object, DynamicObject>> ENTITIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static long nextId = 100001L;

    private Store() {
    }

    public static synchronized void reset() {
        ENTITIES.clear();
        nextId = 100001L;
    }

    /** A copy of everything the store holds, for a transaction to go back to. */
    public static synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ENTITIES.forEach((entity, objects) -> {
            Map<Object, DynamicObject> copies = new LinkedHashMap<>();
            objects.forEach((id, object) -> copies.put(id, Values.copy(object)));
            copy.put(entity, copies);
        });
        return copy;
    }

    /** Puts the store back as the snapshot held it; ids handed out since stay used. */
    public static synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        ENTITIES.clear();
        ENTITIES.putAll(snapshot);
    }

    /** The stored object with the given id, of the named entity first, else of any entity; or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        Object key = key(pk);
        Map<Object, DynamicObject> named = ENTITIES.get(entity);
        if (named != null && named.containsKey(key)) {
            return named.get(key);
        }
        for (Map<Object, DynamicObject> objects : ENTITIES.values()) {
            if (objects.containsKey(key)) {
                return objects.get(key);
            }
        }
        return null;
    }

    public static synchronized long newId() {
        return nextId++;
    }

    /** Keeps the id counter above every id that the store holds. */
    private static void seen(long id) {
        if (id >= nextId) {
            nextId = id + 1;
        }
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The key of a primary key value: a number (or numeric text) as Long, other text as itself. */
    private static Object key(Object pk) {
        if (pk instanceof String && !((String) pk).trim().matches("-?\\d+")) {
            return pk;
        }
        return Values.toLong(pk);
    }

    public static Collection<String> entityNames() {
        return new ArrayList<>(ENTITIES.keySet());
    }

    public static DynamicObject newObject(String entity) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        object.set("id", 0L);
        return object;
    }

    /** Saves the objects: new ones and new entry rows get ids, copies are stored. */
    public static synchronized DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            giveIds(object);
            object.getDataEntityState().setFromDatabase(true);
            table(object.getDataEntityType().getName()).put(key(object.getPkValue()), Values.copy(object));
        }
        return objects;
    }

    private static void giveIds(DynamicObject object) {
        Object id = key(object.getPkValue());
        if (Long.valueOf(0L).equals(id)) {
            id = newId();
        }
        if (id instanceof Long) {
            seen((Long) id);
        }
        object.set("id", id);
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (!row.containsProperty("fbasedataid")) {
                        giveIds(row);
                    }
                }
            }
        }
    }

    /** The stored objects that match, in the store itself (not copies). */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : table(entity).values()) {
            if (QFilter.testAll(filters, object)) {
                found.add(object);
            }
        }
        return found;
    }

    public static DynamicObject[] load(String entity, QFilter[] filters) {
        List<DynamicObject> found = select(entity, filters);
        DynamicObject[] copies = new DynamicObject[found.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = Values.copy(found.get(i));
        }
        return copies;
    }

    public static synchronized DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject object = pk == null ? null : table(entity).get(key(pk));
        return object == null ? null : Values.copy(object);
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = select(entity, filters);
        for (DynamicObject object : found) {
            table(entity).remove(key(object.getPkValue()));
        }
        return found.size();
    }

    /** Flat rows keyed by the selected names ("x as y" and "x y" give y), one per entry row when
     *  an entry's field is selected; a reference gives its id. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> fields = parseFields(selectFields);
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        for (DynamicObject object : select(entity, null)) {
            for (DynamicObject view : views(object, fields)) {
                if (!QFilter.testAll(filters, view)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                for (String[] field : fields) {
                    if ("*".equals(field[0])) {
                        object.getValues().forEach((k, v) -> row.set(k, flat(v)));
                    } else {
                        row.set(field[1], flat(view.get(field[0])));
                    }
                }
                rows.add(row);
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    private static Object flat(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof DynamicObjectCollection ? null : value;
    }

    /** [source, name] of each selected field. */
    public static List<String[]> parseFields(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        for (String part : selectFields.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            fields.add(new String[]{words[0], words[words.length - 1]});
        }
        return fields;
    }

    /** The object itself, or one view per row of the entry whose fields are selected, in which
     *  the entry holds that row alone. */
    private static List<DynamicObject> views(DynamicObject object, List<String[]> fields) {
        String entry = null;
        for (String[] field : fields) {
            int dot = field[0].indexOf('.');
            if (dot > 0 && object.get(field[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                entry = field[0].substring(0, dot);
                break;
            }
        }
        List<DynamicObject> views = new ArrayList<>();
        if (entry == null) {
            views.add(object);
            return views;
        }
        DynamicObjectCollection entryRows = (DynamicObjectCollection) object.get(entry);
        List<DynamicObject> each = new ArrayList<>(entryRows);
        if (each.isEmpty()) {
            each.add(new DynamicObject(entryRows.getDynamicObjectType()));
        }
        for (DynamicObject entryRow : each) {
            // a sub-entry of the row whose fields are selected gives one view per sub-entry row
            for (DynamicObject rowView : views(entryRow, inner(fields, entry))) {
                DynamicObject view = new DynamicObject(object.getDataEntityType());
                view.getValues().putAll(object.getValues());
                DynamicObjectCollection single = new DynamicObjectCollection(entryRows.getDynamicObjectType(), object);
                single.add(rowView);
                view.set(entry, single);
                views.add(view);
            }
        }
        return views;
    }

    /** The selected fields inside the entry, without the entry's name. */
    private static List<String[]> inner(List<String[]> fields, String entry) {
        List<String[]> inner = new ArrayList<>();
        for (String[] field : fields) {
            if (field[0].toLowerCase().startsWith(entry.toLowerCase() + ".")) {
                inner.add(new String[]{field[0].substring(entry.length() + 1), field[1]});
            }
        }
        return inner;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        rows.sort(order);
    }
}
