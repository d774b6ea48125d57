// Stand-in for the platform's DB: every route runs on one in-memory H2 database (SQL Server mode,
// lower-case names), which on first use runs every schema.sql on the classpath.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.host.Settings;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DB {

    private static final Pattern IF_NOT_EXISTS = Pattern.compile(
            "(?is)\\s*if\\s+not\\s+exists\\s*\\((select.*)\\)\\s*(alter\\s+table.*)");
    private static final Pattern DELETE = Pattern.compile("(?is)\\s*delete\\s+from\\s+(\\w+)\\b.*");
    private static final Pattern INSERT = Pattern.compile("(?is)\\s*insert\\s+into\\s+(\\w+)\\b.*");
    private static Connection connection;

    /** The one connection; made, with every schema.sql run, on first use. */
    public static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:ssc;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
            runSchemas();
        }
        return connection;
    }

    /** Empties the database and runs the schemas again, for the stand-in's host runner. */
    public static synchronized void reset() throws SQLException {
        try (Statement statement = connection().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
        }
        runSchemas();
    }

    private static void runSchemas() throws SQLException {
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("schema.sql");
            while (urls.hasMoreElements()) {
                String script;
                try (InputStream in = urls.nextElement().openStream()) {
                    script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                    if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                        try (Statement statement = connection.createStatement()) {
                            statement.execute(sql);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    private static KDException failure(String sql, Exception e) {
        return new KDException(e, new ErrorCode("db.error", e.getMessage() + " [" + sql + "]"));
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                statement.setObject(i + 1, param instanceof Date ? new Timestamp(((Date) param).getTime()) : param);
            }
        }
        return statement;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return DataSet.of(rs);
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static synchronized <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw failure(sql, e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    /** Runs a statement; the platform-dialect "if not exists (select …) alter table …" runs as its
     *  two parts. */
    public static synchronized boolean execute(DBRoute route, String sql, Object[] params) {
        Matcher ifNotExists = IF_NOT_EXISTS.matcher(sql);
        if (ifNotExists.matches()) {
            if (query(route, ifNotExists.group(1), params, ResultSet::next)) {
                return true;
            }
            sql = ifNotExists.group(2);
            params = null;
        }
        List<Object> before = deletedFrom(route, sql);
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
        toStore(route, sql, before);
        return true;
    }

    /** The table that the statement's pattern names, or null when the statement is not of it. */
    private static String tableOf(Pattern pattern, String sql) {
        Matcher matcher = pattern.matcher(sql);
        return matcher.matches() ? matcher.group(1) : null;
    }

    /** The entities whose table (in entities.properties) this is, with the key's suffix
     *  ("entity.alias=table", "entity.field.table=table" for a multi-select field). */
    private static List<String> entitiesOf(String table, String suffix) {
        List<String> names = new ArrayList<>();
        if (table != null) {
            for (String key : Settings.keysOf("entities.properties", table)) {
                if (key.endsWith(suffix)) {
                    names.add(key.substring(0, key.length() - suffix.length()));
                }
            }
        }
        return names;
    }

    /** The fids of an entity's own table that a delete statement deletes from, or null. */
    private static List<Object> deletedFrom(DBRoute route, String sql) {
        String table = tableOf(DELETE, sql);
        if (entitiesOf(table, ".alias").isEmpty()) {
            return null;
        }
        return query(route, "select fid from " + table, rs -> {
            List<Object> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getObject(1));
            }
            return ids;
        });
    }

    /** What the entity store holds of the statement's table: a delete on an entity's own table
     *  removes the deleted rows' objects; an insert into a multi-select field's table adds each
     *  row (fpkid, fid, fbasedataid) that the field of the object fid lacks. */
    private static void toStore(DBRoute route, String sql, List<Object> before) {
        if (before != null) {
            before.removeAll(deletedFrom(route, sql));
            for (String entity : entitiesOf(tableOf(DELETE, sql), ".alias")) {
                Store.delete(entity, new QFilter("id", "in", before).toArray());
            }
        }
        String inserted = tableOf(INSERT, sql);
        for (String entityField : entitiesOf(inserted, ".table")) {
            String entity = entityField.substring(0, entityField.indexOf('.'));
            String field = entityField.substring(entity.length() + 1);
            DataSet rows = queryDataSet("insert", route, "select fpkid, fid, fbasedataid from " + inserted);
            for (Row row : rows) {
                for (DynamicObject object : Store.select(entity, new QFilter("id", "=", row.get("fid")).toArray())) {
                    DynamicObjectCollection values = object.getDynamicObjectCollection(field);
                    if (values.stream().noneMatch(v -> v.getLong("pkid") == row.getLong("fpkid"))) {
                        DynamicObject value = new DynamicObject(values.getDynamicObjectType());
                        value.set("pkid", row.get("fpkid"));
                        value.set("fbasedataid", row.get("fbasedataid"));
                        values.add(value);
                    }
                }
            }
        }
    }

    public static int update(DBRoute route, String sql) {
        return update(route, sql, null);
    }

    public static synchronized int update(DBRoute route, String sql, Object[] params) {
        int count;
        // Only a delete from an entity's own table, or an insert into a multi-select field's
        // table, reaches the entity store in this stub. An update, or an insert into an entity's
        // own table, changes the H2 rows alone, so entity loads here do not see it. On the
        // platform, entity loads read the database tables themselves.
        List<Object> before = deletedFrom(route, sql);
        try (PreparedStatement statement = prepare(sql, params)) {
            count = statement.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
        toStore(route, sql, before);
        return count;
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        int[] counts = new int[params.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = update(route, sql, params.get(i));
        }
        return counts;
    }

    public static long genLongId(String tableName) {
        return Store.newId();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    public static String genStringId(String tableName) {
        return Long.toString(Store.newId(), 36).toUpperCase();
    }

    public static synchronized boolean exitsTable(DBRoute route, String tableName) {
        return query(route, "select 1 from information_schema.tables where lower(table_name) = ?",
                new Object[]{tableName.toLowerCase()}, ResultSet::next);
    }
}
