// Part of the stand-in for the host platform: the database behind kd.bos.db.DB, an in-memory H2
// database per script run with one schema per route (basedata, sys, ...). Scripts fill it with the
// verb sql <route> <statement>. Routes that name the same database share a schema
// (db/routes.properties: route=schema); a schema is created with the tables of db/<schema>.sql
// where the main code or the stand-in ships one. A transaction of its own runs on a connection
// of its own.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class Database {
    private static final Properties ROUTES = new Properties();
    private static final Set<String> SCHEMAS = new HashSet<>();
    private static final Deque<Connection> TRANSACTIONS = new ArrayDeque<>();
    private static int runs;
    private static String url;
    private static Connection connection;

    static {
        try (InputStream in = Database.class.getResourceAsStream("/db/routes.properties")) {
            if (in != null) {
                ROUTES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Database() {
    }

    static void reset() {
        try {
            if (connection != null) {
                connection.close();
            }
            TRANSACTIONS.clear();
            SCHEMAS.clear();
            url = "jdbc:h2:mem:host" + ++runs;
            connection = DriverManager.getConnection(url);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection (of the open transaction, if any), in the schema of the route. */
    public static Connection on(String route) throws SQLException {
        String schema = ROUTES.getProperty(route, route);
        Connection current = TRANSACTIONS.isEmpty() ? connection : TRANSACTIONS.peek();
        try (Statement statement = current.createStatement()) {
            if (SCHEMAS.add(schema)) {
                statement.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
                statement.execute("SET SCHEMA " + schema);
                if (Database.class.getResource("/db/" + schema + ".sql") != null) {
                    statement.execute("RUNSCRIPT FROM 'classpath:/db/" + schema + ".sql'");
                }
            }
            statement.execute("SET SCHEMA " + schema);
        }
        return current;
    }

    /** Starts a transaction of its own: statements run in it until it ends. */
    public static void begin() throws SQLException {
        Connection transaction = DriverManager.getConnection(url);
        transaction.setAutoCommit(false);
        TRANSACTIONS.push(transaction);
    }

    /** Ends the innermost transaction, committing or rolling back what it did. */
    public static void end(boolean commit) throws SQLException {
        try (Connection transaction = TRANSACTIONS.pop()) {
            if (commit) {
                transaction.commit();
            } else {
                transaction.rollback();
            }
        }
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
