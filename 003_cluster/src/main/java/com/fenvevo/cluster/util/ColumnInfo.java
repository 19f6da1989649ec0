package com.fenvevo.cluster.util;

/**
 * One column of a distributed table, as "show table" gives it.
 */
public class ColumnInfo {
    private String columnName;
    private String defaultValue;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * The text form of the column default. It stays null until setDefaultValue is called.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
