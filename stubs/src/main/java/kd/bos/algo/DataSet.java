// Stand-in for the platform's DataSet: rows in memory, read once, by for-each or hasNext/next.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<String> fields;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(List<String> fields, List<Object[]> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /** The stand-in's DataSet over flat store rows; fields are [source, name] pairs. */
    public static DataSet of(List<String[]> fields, List<DynamicObject> objects) {
        List<String> names = new ArrayList<>();
        for (String[] field : fields) {
            names.add(field[1]);
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = object.get(names.get(i));
            }
            rows.add(values);
        }
        return new DataSet(names, rows);
    }

    /** The stand-in's DataSet over what a query read. */
    public static DataSet of(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            names.add(meta.getColumnLabel(i).toLowerCase());
        }
        List<Object[]> rows = new ArrayList<>();
        while (resultSet.next()) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = resultSet.getObject(i + 1);
            }
            rows.add(values);
        }
        return new DataSet(names, rows);
    }

    /** The field names, for the stand-in. */
    public List<String> getFieldNames() {
        return fields;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return new Row(fields, rows.get(cursor++));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public int count(String field, boolean distinct) {
        return distinct ? (int) rows.stream().map(r -> r[indexOf(field)]).distinct().count() : rows.size();
    }

    /** The rows not read yet, for the stand-in's grouping and joins. */
    List<Object[]> rest() {
        return rows.subList(cursor, rows.size());
    }

    /** The index of a field, its name matched ignoring case. */
    int indexOf(String field) {
        return Row.indexOf(fields, field);
    }

    /** The rows not read yet that pass an expression "field is [not] null". */
    public DataSet filter(String expression) {
        Matcher m = Pattern.compile("(?i)\\s*(\\w+)\\s+is\\s+(not\\s+)?null\\s*").matcher(expression);
        if (!m.matches()) {
            throw new UnsupportedOperationException("filter " + expression);
        }
        int i = indexOf(m.group(1));
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rest()) {
            if ((row[i] == null) == (m.group(2) == null)) {
                kept.add(row);
            }
        }
        return new DataSet(fields, kept);
    }

    public GroupBy groupBy(String[] groupFields) {
        return new GroupBy(this, groupFields);
    }

    public Join join(DataSet right) {
        return new Join(this, right, false);
    }

    public Join leftJoin(DataSet right) {
        return new Join(this, right, true);
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
