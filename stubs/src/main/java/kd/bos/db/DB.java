// Stand-in for the host platform's class of the same name: runs SQL on the stand-in database
// (host.Database: in-memory H2, one schema per route).
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
}
