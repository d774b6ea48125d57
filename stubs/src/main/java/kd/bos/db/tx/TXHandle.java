// Stand-in for the platform's TXHandle: the DB work inside it commits on close, or rolls back
// after markRollback, which also puts the entity store back as it was when the outermost handle
// opened. Nested handles join the outermost one.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {

    private static int depth;
    private static boolean rollback;
    private static Map<String, Map<Object, DynamicObject>> stored;

    TXHandle() {
        try {
            if (depth++ == 0) {
                rollback = false;
                stored = Store.snapshot();
                DB.connection().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        try {
            Connection connection = DB.connection();
            if (rollback) {
                connection.rollback();
                Store.restore(stored);
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
