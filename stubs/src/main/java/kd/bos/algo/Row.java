// Stand-in for the platform's Row of a DataSet: values by field name (ignoring case) or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.host.Values;

public class Row {

    private final List<String> fields;
    private final Object[] values;

    public Row(List<String> fields, Object[] values) {
        this.fields = fields;
        this.values = values;
    }

    /** The index of a field, its name matched ignoring case. */
    static int indexOf(List<String> fields, String field) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).equalsIgnoreCase(field)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + field + " in " + fields);
    }

    public Object get(String field) {
        return values[indexOf(fields, field)];
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(String field) {
        return Values.toText(get(field));
    }

    public String getString(int index) {
        return Values.toText(values[index]);
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : Values.toLong(value);
    }

    public Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? null : (int) Values.toLong(value);
    }

    public Integer getInteger(int index) {
        return values[index] == null ? null : (int) Values.toLong(values[index]);
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null ? null : Values.toDecimal(value);
    }

    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value == null ? null : Values.toBoolean(value);
    }

    public Date getDate(String field) {
        return Values.toDate(get(field));
    }

    /** The values in field order, for the stand-in. */
    public Object[] values() {
        return values;
    }
}
