/*
 * Looks up catalog data for a table held on a single node: its table id from CSYS_CLASS, its
 * column count and a column sequence from CSYS_ATTRIBUTE, and its node id from CSYS_TABPART. Each
 * lookup takes the connection from the MetaData argument, closes its statement and result set in
 * finally, and leaves the connection open. getTableId and getNodeId also store what they find in
 * the object's fields, so the plain getters only hold values after those calls succeed. The other
 * queries take a table id as an argument, usually the one getTableId returned.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.cluster.jdbc3g.MetaData;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OneNodeTableMap implements Serializable {
    private static final long serialVersionUID = -5733227133971630206L;
    private int tableId; // CSYS_CLASS.tableid
    private int nodeid; // CSYS_TABPART.nodeid

    public OneNodeTableMap() {
    }

    public OneNodeTableMap(int tableId) {
        this.tableId = tableId;
    }

    /**
     * A name such as "sales.orders" splits at the first dot into table "orders" and database
     * "sales", matched through the CSYS_DATABASE join. A name with no dot, or one whose only dot
     * is at index 0, is matched as a whole against tablename. Only the first matching row is used.
     * When nothing matches, -1 stays in place, the stored id is left unchanged and a SQLException
     * naming the table is thrown.
     */
    public int getTableId(MetaData metadata, String tableName)
            throws SQLException {
        int tableId = -1;
        String sql;
        int dotIndex = tableName.indexOf(".");
        if (dotIndex > 0) {
            sql = "select tableid from CSYS_CLASS t, CSYS_DATABASE d where t.tablename = ?"
                    + " and d.DBNAME = ?"
                    + " and d.DBID = t.DBID";
        } else {
            sql = "select tableid from CSYS_CLASS where tablename = ?";
        }
        PreparedStatement pre = null;
        ResultSet rs = null;
        try {
            pre = metadata.getConnection().prepareStatement(sql);
            if (dotIndex > 0) {
                pre.setString(1, tableName.substring(dotIndex + 1, tableName.length()));
                pre.setString(2, tableName.substring(0, dotIndex));
            } else {
                pre.setString(1, tableName);
            }
            rs = pre.executeQuery();
            if (rs.next()) {
                tableId = rs.getInt(1);
            }
        }finally {
            if(null != rs) {
                rs.close();
            }
            if(null != pre) {
                pre.close();
            }
        }
        if (tableId != -1)
            setTableId(tableId);
        else
            throw new SQLException("can not find " + tableName);
        return tableId;
    }

    public int getColumnCount(MetaData metadata, int tableId) throws SQLException {
        int colCount = 0;
        // The int id is concatenated straight into the SQL text. If no row comes back the count
        // stays 0.
        String sql = "SELECT COUNT(colname) FROM CSYS_ATTRIBUTE WHERE tableid = " + tableId;
        PreparedStatement pre = null;
        ResultSet rs = null;
        try {
            pre = metadata.getConnection().prepareStatement(sql);
            rs = pre.executeQuery();
            if (rs.next()) {
                colCount = rs.getInt(1);
            }
        }finally {
            if(null != rs) {
                rs.close();
            }
            if(null != pre) {
                pre.close();
            }
        }
        return colCount;
    }

    /**
     * Returns the COLSEQ of whichever CSYS_ATTRIBUTE row the server returns first for the table.
     * The query has no ORDER BY, so which column that is depends on the server's row order. The
     * result is 0 when the table has no rows.
     */
    public int getColumnPosition(MetaData metadata, int tableId)
            throws SQLException {
        int nodePosition = 0;
        PreparedStatement pre = null;
        ResultSet rs = null;
        String sql = "select COLSEQ from CSYS_ATTRIBUTE where tableid = " + tableId;
        try {
            pre = metadata.getConnection().prepareStatement(sql);
            rs = pre.executeQuery();
            if (rs.next()) {
                nodePosition = rs.getInt(1);
            }
        }finally {
            if(null != rs) {
                rs.close();
            }
            if(null != pre) {
                pre.close();
            }
        }
        return nodePosition;
    }

    /**
     * Takes the first CSYS_TABPART row for the table. A result of 0 means no row was found, and in
     * that case the stored nodeid keeps its previous value.
     */
    public int getNodeId(MetaData metadata, int tableId) throws SQLException {
        String sql = " select nodeid from CSYS_TABPART where tableid= "
                + tableId;
        int nodeid = 0;
        PreparedStatement pre = null;
        ResultSet rs = null;
        try {
            pre = metadata.getConnection().prepareStatement(sql);
            rs = pre.executeQuery();
            if (rs.next()) {
                nodeid = rs.getInt(1);
            }
        }finally {
            if(null != rs) {
                rs.close();
            }
            if(null != pre) {
                pre.close();
            }
        }
        if (nodeid != 0)
            setNodeid(nodeid);
        return nodeid;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getTableId() {
        return tableId;
    }

    public void setNodeid(int nodeid) {
        this.nodeid = nodeid;
    }

    public int getNodeid() {
        return nodeid;
    }
}
