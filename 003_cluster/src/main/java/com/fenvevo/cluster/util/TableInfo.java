/*
 * Holds one table's metadata as fields filled in by callers through setters. The server-form name
 * and quoted name are derived once in the constructor and cannot change afterwards.
 */
package com.fenvevo.cluster.util;

import java.util.List;

public class TableInfo {
    private String tableName;
    private String tableNameWithQuotation;
    private int tableType;

    // whether the table definition is consistent
    private boolean isConsistent = false;
    // Number of fields
    private int columnCount;
    // Database identification
    private int dbId;

    // list of column infos
    private List<ColumnInfo> columnList;

    private int buckets;

    // partitioning column
    private String partitioningColumn;

    public TableInfo(String tableName) {
        // Both names come from the raw argument via MetaDataUtil.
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
        return isConsistent;
    }

    public void setConsistent(boolean isConsistent) {
        this.isConsistent = isConsistent;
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

    public void setPartitioningColumn(String partitioningColumn) {
        this.partitioningColumn = partitioningColumn;
    }
}
