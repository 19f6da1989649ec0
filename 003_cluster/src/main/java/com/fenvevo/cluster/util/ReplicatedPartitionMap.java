/*
 * Finds the catalog table id and column count of a replicated table using the lower-case
 * csys_class, csys_database and csys_attribute names. getTableId stores the id it finds, so the
 * no-argument getter only reflects it after a successful lookup. getColumnCount takes the id as an
 * argument rather than reading the field. Both queries use the connection from the MetaData passed
 * in and close only their own statement and result set.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.cluster.jdbc3g.MetaData;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ReplicatedPartitionMap implements Serializable {
    private static final long serialVersionUID = 4062365593838381106L;
    private int tableId; // csys_class.tableid

    /**
     * "db.tab" splits at the first dot into table "tab" and database "db"; a name without a dot,
     * or with a dot only at index 0, is matched whole. Only the first row counts. With no match,
     * -1 remains, the stored id is left alone and a SQLException naming the table is thrown.
     */
    public int getTableId(MetaData metadata, String tableName)
            throws SQLException {
        int tableId = -1;
        String sql;
        int dotIndex = tableName.indexOf(".");
        if (dotIndex > 0) {
            sql = "select tableid from csys_class t, csys_database d where t.tablename = ?"
                    + " and d.DBNAME = ?"
                    + " and d.DBID = t.DBID";
        } else {
            sql = "select tableid from csys_class where tablename = ?";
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

    /**
     * Returns 0 when the query yields no row. The id is concatenated into the SQL text.
     */
    public int getColumnCount(MetaData metadata, int tableId) throws SQLException {
        int colCount = 0;
        String sql = "SELECT COUNT(colname) FROM csys_attribute WHERE tableid = " + tableId;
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

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getTableId() {
        return tableId;
    }
}
