/*
 * Holds catalog details for one table: two forms of its name, type, consistency flag, column
 * count, database id, bucket count, partitioning column and column list. Only the two names are
 * set at construction. Every other field keeps its Java default (0, false or null) until its
 * setter is called.
 */
package com.fenvevo.cluster.util;

import java.util.List;

public class TableInfo {
	private String tableName;
	
	private String tableNameWithQuotation;
	
	private int tableType;
	
	private boolean consistent=false;
	
	private int columnCount;
	
	private int dbId;
	
	private int buckets;
	
	private String partitioningColumn;
	
	/**
	 * Null until setColumnList is called; the list reference is stored as given.
	 */
	private List<ColumnInfo> columnList;
	
	public TableInfo(String tableName)
	{
		// Both name forms are computed once, from the same input, and have no setters, so they
		// cannot change after construction.
		this.tableName = MetaDataUtil.toServerName(tableName);
		this.tableNameWithQuotation = MetaDataUtil.toServerNameWithQuotation(tableName);
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableNameWithQuotation() {
		return tableNameWithQuotation;
	}

	public int getTableType() {
		return tableType;
	}
	
	public void setTableType(int tableType) {
		this.tableType = tableType;
	}
	
	public boolean isConsistent() {
		return consistent;
	}
	
	public void setConsistent(boolean consistent) {
		this.consistent = consistent;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	
	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public List<ColumnInfo> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<ColumnInfo> columnList) {
		this.columnList = columnList;
	}

	public int getBuckets() {
		return buckets;
	}

	public void setBuckets(int buckets) {
		this.buckets = buckets;
	}

	public String getPartitioningColumn() {
		return partitioningColumn;
	}

	public void setPartitioningColumn(String partitioningColumns) {
		this.partitioningColumn = partitioningColumns;
	}
}
