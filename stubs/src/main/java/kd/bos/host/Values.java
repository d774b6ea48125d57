// Part of the platform stand-in: the value conversions behind DynamicObject, Row and QFilter.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public final class Values {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private Values() {
    }

    public static String toText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMATS[0]).format((Date) value);
        }
        return value.toString();
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    public static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof DynamicObject) {
            return BigDecimal.valueOf(toLong(value));
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        Date date = parseDate(value.toString());
        if (date == null) {
            throw new IllegalArgumentException("not a date: " + value);
        }
        return date;
    }

    /** A date from text in one of the forms yyyy-MM-dd[ HH:mm[:ss]], or null. */
    public static Date parseDate(String text) {
        String t = text.trim();
        if (!t.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            if (format.length() == t.length()) {
                try {
                    return new SimpleDateFormat(format).parse(t);
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The value to compare in a filter: a reference compares by its id, a text by itself. */
    public static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    /** Compares two values after conversion: numbers as numbers, dates as dates, else as text. */
    public static int compare(Object a, Object b) {
        a = comparable(a);
        b = comparable(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = a instanceof Date ? (Date) a : parseDate(a.toString());
            Date db = b instanceof Date ? (Date) b : parseDate(b.toString());
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal na = number(a);
            BigDecimal nb = number(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object value) {
        try {
            return toDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A deep copy of a stored value: objects and entries are copied, the rest is shared. */
    public static Object copy(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), rows.getParent());
            for (DynamicObject row : rows) {
                copy.add(copy(row));
            }
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    public static DynamicObject copy(DynamicObject object) {
        DynamicObject copy = new DynamicObject(object.getDataEntityType());
        for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
            copy.set(entry.getKey(), copy(entry.getValue()));
        }
        copy.getDataEntityState().setFromDatabase(object.getDataEntityState().getFromDatabase());
        return copy;
    }

    public static boolean isCollection(Object value) {
        return value instanceof Collection || (value != null && value.getClass().isArray());
    }
}
