/*
 * Tracks a round-robin table: the constructor resolves its catalog table id and column count at
 * once. Callers then supply the node ids with setNodeInfo and cycle through them with getNodeId
 * and nextNodeID. The MetaData and name are kept only for the two lookups the constructor runs.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.cluster.jdbc3g.MetaData;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RobinPartitionMap implements Serializable {

    private static final long serialVersionUID = 8061406669421783651L;
    private int tableId; // csys_class.tableid
    private int nodeInfo[]; // node ids visited in round-robin order
    private int index = 0;
    private MetaData metadata = null;
    private String tableName = null;
    private int columnCount = 0;

    /**
     * queryTableId has to run first because queryColumnCount builds its SQL from the tableId
     * field. An unknown table makes construction fail with a SQLException.
     */
    public RobinPartitionMap(MetaData metaData, String tabName) throws SQLException {
        metadata = metaData;
        tableName = tabName;
        queryTableId();
        queryColumnCount();
    }

    /**
     * "db.tab" splits at the first dot into table "tab" and database "db"; otherwise the whole
     * name is matched. A miss throws SQLException naming the table.
     */
    private void queryTableId() throws SQLException {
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
            this.tableId = tableId;
        else
            throw new SQLException("can not find " + tableName);
    }

    private void queryColumnCount() throws SQLException {
        int count = 0;
        String sql = "SELECT COUNT(colname) FROM csys_attribute WHERE tableid = " + tableId;
        PreparedStatement pre = null;
        ResultSet rs = null;
        try {
            pre = metadata.getConnection().prepareStatement(sql);
            rs = pre.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        }finally {
            if(null != rs) {
                rs.close();
            }
            if(null != pre) {
                pre.close();
            }
        }
        columnCount = count;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getTableId() {
        return tableId;
    }

    /**
     * With three nodes the index goes 0, 1, 2, 0. The call throws NullPointerException before
     * setNodeInfo, and ArithmeticException if the array is empty.
     */
    public void nextNodeID() {
        index = (index + 1) % nodeInfo.length;
    }

    /**
     * Returns the node at the current position without advancing. The caller moves on with
     * nextNodeID.
     */
    public int getNodeId() {
        return nodeInfo[index];
    }

    /**
     * The array is kept by reference, and the rotation restarts at its first entry.
     */
    public void setNodeInfo(int[] nodeInfo) {
        this.nodeInfo = nodeInfo;
        index = 0;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
