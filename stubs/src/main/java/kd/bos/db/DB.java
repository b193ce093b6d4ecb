// Stand-in for the host platform's class of the same name: runs SQL on the stand-in database
// (host.Database: in-memory H2, one schema per route).
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import host.Database;
import kd.bos.algo.DataSet;

public class DB {
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try {
            return Database.query(route.getRouteKey(), sql, params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = Database.prepare(route.getRouteKey(), sql);
                ResultSet result = statement.executeQuery()) {
            return handler.handle(result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = Database.prepare(route.getRouteKey(), sql, params)) {
            return statement.executeUpdate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void execute(DBRoute route, SqlBuilder sql) {
        try (PreparedStatement statement = Database.prepare(route.getRouteKey(), sql.getSql(), sql.getParams())) {
            statement.execute();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the statement once per array of parameter values. */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement statement = Database.prepare(route.getRouteKey(), sql)) {
            for (Object[] values : params) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
