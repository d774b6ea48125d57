// Stand-in for the platform's QFilter: a condition on one property, and/or further filters,
// evaluated against the objects of the in-memory entity store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Values;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Stand-in evaluation: this filter and its nested ones, left to right. */
    public boolean test(DynamicObject object) {
        boolean result = testOwn(object);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(object) : result || nests.get(i).test(object);
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject object) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(object)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject object) {
        List<Object> candidates = new ArrayList<>();
        collect(object, property, candidates);
        for (Object candidate : candidates) {
            if (matches(candidate)) {
                return true;
            }
        }
        return false;
    }

    /** The values a path reaches; an entry on the way gives one value per row. */
    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) current).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (object.containsProperty(path) || dot < 0) {
            Object value = object.get(path);
            if (value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    out.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row);
                }
            } else {
                out.add(value);
            }
            return;
        }
        collect(object.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    private boolean matches(Object candidate) {
        candidate = Values.comparable(candidate);
        switch (cp) {
            case "is null":
                return candidate == null || candidate.toString().trim().isEmpty();
            case "is not null":
                return !(candidate == null || candidate.toString().trim().isEmpty());
            case "in":
                return in(candidate);
            case "not in":
                return !in(candidate);
            case "like":
                return candidate != null && value != null && Pattern.compile(
                        Pattern.quote(value.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                        Pattern.DOTALL).matcher(candidate.toString()).matches();
            default:
                break;
        }
        if (candidate == null && value != null) {
            candidate = value instanceof Number ? (Object) 0L : "";
        }
        int c = Values.compare(candidate, value);
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                // A compare type this stub does not handle throws here, for example "not like",
                // which the platform's QFilter accepts.
                throw new IllegalArgumentException("compare type not supported by the stand-in: " + cp);
        }
    }

    private boolean in(Object candidate) {
        Collection<Object> options = new ArrayList<>();
        if (value instanceof Collection) {
            options.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                options.add(Array.get(value, i));
            }
        } else {
            options.add(value);
        }
        for (Object option : options) {
            if (Values.compare(candidate, option) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
    }
}
