// Stand-in for the host platform's class of the same name: an open transaction, committed when it
// closes unless it was marked for rollback.
package kd.bos.db.tx;

import java.sql.SQLException;

import host.Database;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    TXHandle() {
        try {
            Database.begin();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try {
            Database.end(!rollback);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
