// Stand-in for the platform's class kd.bos.db.DB: raw SQL on an in-memory H2 database per route, in PostgreSQL mode.
// A route's tables come from the classpath resources dbschema/<route>.sql (every module that runs SQL ships its own),
// run when the route is first used. A null route is the default route, cr (the route of the project's own tables).
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.standin.Store;

public final class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private DB() {
    }

    /** The open connection of a route (null: the default route); the route's schema files run on first use. */
    public static synchronized Connection connection(DBRoute route) {
        String key = route == null ? "cr" : route.getRouteKey();
        Connection c = CONNECTIONS.get(key);
        if (c != null) {
            return c;
        }
        try {
            c = DriverManager.getConnection("jdbc:h2:mem:" + key + ";MODE=PostgreSQL;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
            Enumeration<URL> schemas = Thread.currentThread().getContextClassLoader().getResources("dbschema/" + key + ".sql");
            while (schemas.hasMoreElements()) {
                try (InputStream in = schemas.nextElement().openStream(); Statement st = c.createStatement()) {
                    for (String stmt : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!stmt.trim().isEmpty()) {
                            st.execute(stmt);
                        }
                    }
                }
            }
            CONNECTIONS.put(key, c);
            return c;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("cannot open route " + key, e);
        }
    }

    private static String strip(String sql) {
        return sql.replace("/*dialect*/", "");
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route).prepareStatement(strip(sql));
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(route, sql, params)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            throw new kd.bos.exception.KDException(e, new kd.bos.exception.ErrorCode("sql", e.getMessage()));
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = prepare(route, sql, null)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new kd.bos.exception.KDException(e, new kd.bos.exception.ErrorCode("sql", e.getMessage()));
        }
    }

    /**
     * The table argument is ignored here: every id comes from one counter shared through Store,
     * where the platform generates ids for the named table.
     */
    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().nextId();
        }
        return ids;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new kd.bos.exception.KDException(e, new kd.bos.exception.ErrorCode("sql", e.getMessage()));
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            List<Field> fields = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                fields.add(new Field(md.getColumnLabel(i)));
            }
            RowMeta meta = new RowMeta(fields);
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new Row(meta, values));
            }
            return new DataSet(meta, rows);
        });
    }
}
