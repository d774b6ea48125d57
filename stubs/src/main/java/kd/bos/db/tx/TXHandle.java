// Stand-in for the platform's TXHandle: the DB work inside it commits on close, or rolls back
// after markRollback. Nested handles join the outermost one.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private static int depth;
    private static boolean rollback;

    TXHandle() {
        try {
            if (depth++ == 0) {
                rollback = false;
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
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
