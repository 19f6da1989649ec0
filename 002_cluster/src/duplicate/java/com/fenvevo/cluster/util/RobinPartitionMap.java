/*
 * Tracks round-robin node assignment for one table and looks up the table's catalog id and column
 * count. The constructor reads tableid from csys_class, then counts the table's colname entries in
 * csys_attribute, using the MetaData connection for both. setNodeInfo supplies the cycle of node
 * ids and resets it to the start. getNodeId returns the current node, and nextNodeID moves to the
 * next one, wrapping back to the first.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.cluster.jdbc3g.MetaData;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RobinPartitionMap implements Serializable {

	private static final long serialVersionUID = 8061406669421783651L;
	
	private int tableId;
	
	private int columnCount = 0;
	
	private int[] nodeInfo;
	
	private int index = 0;
	
	/**
	 * 表的元数据
	 */
	private MetaData metadata = null;
	/**
	 * 表名 
	 */
	private String tableName = null;
	
	public RobinPartitionMap(MetaData metadata,String tableName) throws SQLException{
		this.metadata = metadata;
		this.tableName = tableName;
		// queryColumnCount puts tableId into its SQL, so it must run after queryTableId has set
		// that field.
		queryTableId();
		queryColumnCount();
	}
	
	/**
	 * 获取表的tableid
	 * @throws SQLException 获取tableid出错
	 */
	private void queryTableId() throws SQLException {
		String sql = "";
		// This local index is the dot position, not the round-robin field. "db1.orders" is split
		// at the first dot into table "orders" and database "db1". A name with no dot, or one that
		// starts with a dot, is matched against tablename as a whole.
		int index = tableName.indexOf(".");
		int id = -1;
		if(index>0) {
			sql = "select tableid from csys_class t, csys_database d where t.tablename = ? and "+
					"d.DBNAME = ? and "+
					"d.DBID = t.DBID";
		}else {
			sql = "select tableid from csys_class where tablename = ?";
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = metadata.getConnection().prepareStatement(sql);
			if(index>0) {
				pstmt.setString(1, tableName.substring(index+1,tableName.length()));
				pstmt.setString(2, tableName.substring(0, index));
			}else {
				pstmt.setString(1, tableName);
			}
			rs = pstmt.executeQuery();
			// Only the first matching row is read. If there is none, id stays -1 and an
			// SQLException naming the table is thrown after the result set and statement are
			// closed.
			if(rs.next()) {
				id = rs.getInt(1);
			}
		}finally {
			if (null != rs)
				rs.close();
			if (null != pstmt)
				pstmt.close();
		}
		if(id!=-1) {
			this.tableId = id;
		}else {
			throw new SQLException("can not find " + tableName);
		}
	}
	
	/**
	 * 获得表的字段数
	 * @throws SQLException 获取字段失败
	 */
	private void queryColumnCount() throws SQLException {
		String query = "SELECT COUNT(colname) FROM csys_attribute WHERE tableid = " +tableId;
		int count = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = metadata.getConnection().prepareStatement(query);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		}finally {
			if (null != rs)
				rs.close();
			if (null != pstmt)
				pstmt.close();
		}
		// Stays 0 if the count query returns no row.
		this.columnCount = count;
	}
	
	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
	
	public int getTableId() {
		return tableId;
	}
	
	public void nextNodeID() {
		// setNodeInfo must first be given a non-empty array. Example: with three nodes, index
		// moves 0, 1, 2, 0.
		index = (index + 1) % nodeInfo.length;
	}
	
	public int getNodeId() {
		return nodeInfo[index];
	}
	
	public void setNodeInfo(int[] nodeInfo) {
		this.nodeInfo = nodeInfo;
		index = 0;
	}
	
	public int getColumnCount()
	{
		return columnCount;
	}
	
	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}
}
