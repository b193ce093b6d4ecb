// Part of the stand-in for the host platform: the database behind kd.bos.db.DB, an in-memory H2
// database per script run with one schema per route (basedata, sys, ...). Scripts fill it with the
// verb sql <route> <statement>.
package host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class Database {
    private static int runs;
    private static Connection connection;

    private Database() {
    }

    static void reset() {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection("jdbc:h2:mem:host" + ++runs);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection, in the schema of the route. */
    public static Connection on(String route) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS " + route);
            statement.execute("SET SCHEMA " + route);
        }
        return connection;
    }

    public static PreparedStatement prepare(String route, String sql, Object... params) throws SQLException {
        PreparedStatement statement = on(route).prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /** Reads all rows of a query, columns by their labels. */
    public static RowSet query(String route, String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(route, sql, params); ResultSet result = statement.executeQuery()) {
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                columns.add(result.getMetaData().getColumnLabel(i));
            }
            List<Object[]> rows = new ArrayList<>();
            while (result.next()) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = result.getObject(i + 1);
                }
                rows.add(row);
            }
            return new RowSet(columns, rows);
        }
    }
}
