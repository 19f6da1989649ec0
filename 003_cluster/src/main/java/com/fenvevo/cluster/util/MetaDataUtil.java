/*
 * Static helpers that run the server's SHOW statements on a caller-supplied JDBC Connection and
 * turn the rows into a TableInfo, a list of ColumnInfo, or a node-id-to-state map. Each query
 * method closes its ResultSet and statement in a finally block but leaves the connection open for
 * the caller. Two name helpers convert identifiers to server form: unquoted names are uppercased,
 * and double-quoted names are kept case-sensitive.
 */
package com.fenvevo.cluster.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaDataUtil {

    /**
     * Get base table's information via "show tableinfo".
     * 
     * @param conn
     *            Connection to query with
     * @param baseTableQualifiedName
     *            The base table's qualified name
     * @return TableInfo of the base table
     * @throws SQLException
     *             if the query fails or returns no row
     */
    public static TableInfo getBaseTableInfo(Connection conn, String baseTableQualifiedName) throws SQLException {
        TableInfo tableInfo = new TableInfo(baseTableQualifiedName);
        // The qualified name is concatenated into the statement text rather than bound as a
        // parameter, so it must already be in the form the server accepts.
        String sql = "show tableinfo(" + baseTableQualifiedName + ")";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            // Only the first row is read, and any further rows are ignored. An empty result is
            // treated as an error instead of returning a default TableInfo.
            if (rs.next()) {
                tableInfo.setTableType(rs.getInt("PART_SCHEMA"));
                tableInfo.setBuckets(rs.getInt("BUCKETS"));
                tableInfo.setPartitioningColumn(rs.getString("PARTITIONING_COLUMN"));
            } else {
                throw new SQLException("get table " + baseTableQualifiedName + "'s info error occor!");
            }
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
        return tableInfo;
    }

    /**
     * Returns one ColumnInfo per row, in result order. Unlike getBaseTableInfo, an empty result
     * yields an empty list and no exception.
     */
    public static List<ColumnInfo> getColumnList(Connection conn, String baseTableQualifiedName) throws SQLException {
        List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
        String sql = "show table " + baseTableQualifiedName + ";";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.setColumnName(rs.getString("COLUMN_NAME"));
                columnInfo.setDefaultValue(rs.getString("DEFAULT"));
                columnList.add(columnInfo);
            }
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
        return columnList;
    }

    public static Map<Integer, Integer> getNodeState(Connection conn) throws SQLException {
        Map<Integer, Integer> nodeStates = new HashMap<Integer, Integer>();
        String sql = "show  nodestate();";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // Because this is a HashMap, the entries have no order, and a repeated DBNODE_ID
                // keeps the state from the last row read.
                nodeStates.put(rs.getInt("DBNODE_ID"), rs.getInt("DBNODE_STATE"));
            }
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
        return nodeStates;
    }

    /**
     * Strips the surrounding quotes from a quoted name: "\"Abc\"" becomes "Abc". An unquoted name
     * is uppercased with the default locale: "abc" becomes "ABC". A two-character "\"\"" and a
     * lone "\"" both start and end with a quote but are too short to strip, so they are returned
     * unchanged.
     */
    public static String toServerName(String name) {
        if (name == null) {
            return null;
        }

        if (name.startsWith("\"") && name.endsWith("\"")) {
            if (name.length() > 2) {
                return name.substring(1, name.length() - 1);
            }

            return name;
        }

        return name.toUpperCase();
    }

    /**
     * Same rule as toServerName, except that quoted names keep their quotes. "\"Abc\"" stays
     * "\"Abc\"", which suits text placed into SQL, while "abc" still becomes "ABC".
     */
    public static String toServerNameWithQuotation(String name) {
        if (name == null) {
            return null;
        }

        if (name.startsWith("\"") && name.endsWith("\"")) {
            return name;
        }

        return name.toUpperCase();
    }
}
