/*
 * Wraps a PostgreSQL base executor together with the coordinator connection it belongs to.
 * Protocol methods pass straight through to the base. Cluster methods run SQL through the static
 * query helper on that connection, and those that need a single answer use value, which reads
 * column VALUE of the first row. Rows come back as maps, which the connection class reads under
 * keys such as NODEID and HOST.
 */
package com.fenvevo.cluster.core;

import org.postgresql.copy.CopyOperation;
import org.postgresql.core.ParameterList;
import org.postgresql.core.Query;
import org.postgresql.core.ResultCursor;
import org.postgresql.core.ResultHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cluster query executor: every protocol call goes to the base executor of the coordinator
 * connection, and every cluster call is sent to the coordinator as parameterized SQL on that
 * same connection, answered from its catalog.
 */
public class QueryExecutorImpl implements QueryExecutor {
    private final org.postgresql.core.QueryExecutor base;
    private final Connection connection;

    public QueryExecutorImpl(org.postgresql.core.QueryExecutor base, Connection connection) {
        this.base = base;
        this.connection = connection;
    }

    /**
     * Runs one parameterized query on the coordinator and gives its rows, columns keyed by their
     * upper-case label.
     */
    public static List<Map<String, Object>> query(Connection connection, String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        PreparedStatement pstmt = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                pstmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            rs.close();
        } finally {
            pstmt.close();
        }
        return rows;
    }

    /**
     * Each single-answer query must name its result column value. A missing row or a null VALUE
     * becomes an SQLException naming the SQL, so callers never receive null, and extra rows are
     * ignored.
     */
    private Object value(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = query(connection, sql, params);
        if (rows.isEmpty() || rows.get(0).get("VALUE") == null) {
            throw new SQLException("no answer from the coordinator for: " + sql);
        }
        return rows.get(0).get("VALUE");
    }

    public void execute(Query query, ParameterList parameters, ResultHandler handler, int maxRows, int fetchSize, int flags) throws SQLException {
        base.execute(query, parameters, handler, maxRows, fetchSize, flags);
    }

    public void execute(Query[] queries, ParameterList[] parameters, ResultHandler handler, int maxRows, int fetchSize, int flags) throws SQLException {
        base.execute(queries, parameters, handler, maxRows, fetchSize, flags);
    }

    public void fetch(ResultCursor cursor, ResultHandler handler, int fetchSize) throws SQLException {
        base.fetch(cursor, handler, fetchSize);
    }

    public Query createSimpleQuery(String sql) {
        return base.createSimpleQuery(sql);
    }

    public Query createParameterizedQuery(String sql) {
        return base.createParameterizedQuery(sql);
    }

    public void processNotifies() throws SQLException {
        base.processNotifies();
    }

    public ParameterList createFastpathParameters(int count) {
        return base.createFastpathParameters(count);
    }

    public byte[] fastpathCall(int fnid, ParameterList parameters, boolean suppressBegin) throws SQLException {
        return base.fastpathCall(fnid, parameters, suppressBegin);
    }

    public CopyOperation startCopy(String sql, boolean suppressBegin) throws SQLException {
        return base.startCopy(sql, suppressBegin);
    }

    /**
     * The one-argument form passes suppressBegin as false.
     */
    public CopyOperation startCopy(String sql) throws SQLException {
        return base.startCopy(sql, false);
    }

    public Map getMainServerInfo() throws SQLException {
        // Sorted by host and port, so with several main servers the same first one is chosen each
        // time; an empty catalog is an error rather than a null map.
        List<Map<String, Object>> rows = query(connection, "select host, port from csys_server where main order by host, port");
        if (rows.isEmpty()) {
            throw new SQLException("the cluster has no main server");
        }
        return rows.get(0);
    }

    public Map[] getNodeServerInfos() throws SQLException {
        // Sorted by node id, so callers that keep insertion order see nodes in ascending order; an
        // empty catalog gives an empty array.
        return query(connection, "select nodeid, host, port, dbname, username, password, state from csys_node order by nodeid").toArray(new Map[0]);
    }

    public boolean holdOn() throws SQLException {
        return (Boolean) value("select csys_hold_on() as value");
    }

    /**
     * Statements are closed by the base executor as they are released; nothing is pending here.
     */
    public void sendCloseStatement() throws IOException {
    }

    public boolean holdOff() throws SQLException {
        return (Boolean) value("select csys_hold_off() as value");
    }

    /**
     * Pairs of (original node, target node) holding the table, ended by a row whose first value
     * is -1.
     */
    public int[][] getReplicaNodeInfo(String tableName, int priority) throws SQLException {
        // Two catalog rows (1, 2) and (3, 4) give [[1, 2], [3, 4], [-1, -1]]. With no rows the
        // result holds only the end marker, so callers can stop at -1 without checking the length.
        List<Map<String, Object>> rows = query(connection, "select nodeid, targetnodeid from csys_replica_nodes(?, ?)", tableName, priority);
        int[][] nodes = new int[rows.size() + 1][];
        for (int i = 0; i < rows.size(); i++) {
            nodes[i] = new int[]{(Integer) rows.get(i).get("NODEID"), (Integer) rows.get(i).get("TARGETNODEID")};
        }
        nodes[rows.size()] = new int[]{-1, -1};
        return nodes;
    }

    public boolean getConsistent(String tableName) throws SQLException {
        return (Boolean) value("select consistent as value from csys_class where tableid = csys_tableid(?)", tableName);
    }

    public void sendSuccessNodes(String tableName, List<int[]> needNodes) throws SQLException {
        // One catalog call per (node, target) pair, in list order. The first failing call throws
        // and skips the rest, and an empty list sends nothing.
        for (int[] node : needNodes) {
            value("select csys_success(?, ?, ?) as value", tableName, node[0], node[1]);
        }
    }

    public void lockTable(String tableName) throws SQLException {
        // Goes through value only so that the coordinator must answer; the answer itself is
        // discarded.
        value("select csys_lock(?) as value", tableName);
    }

    public void unlockTable(String tableName) throws SQLException {
        value("select csys_unlock(?) as value", tableName);
    }

    public int getPerformancePriority() throws SQLException {
        // Read from the csys_config row named performance_priority; a missing row or a null value
        // throws instead of giving a default.
        return (Integer) value("select value from csys_config where name = ?", "performance_priority");
    }

    public boolean checkClose() {
        // An error while asking is reported as closed, so an unreachable coordinator is treated
        // like a closed one.
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }
}
