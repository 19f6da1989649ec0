/*
 * Picks the cluster import proxy for a table from the table type read through MetaDataUtil, and
 * builds plain handlers for single node connections.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.ImportMode;
import com.fenvevo.cluster.util.MetaDataUtil;
import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.cluster.util.TableType;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;

import java.sql.Connection;
import java.sql.SQLException;

public class ImportHandlerFactory {
    /**
     * Returns null for a table type not matched below, so callers get no handler rather than an
     * exception.
     */
    public static ImportHandler createImportHandler(Connection connection, String tableName, int importMode) throws SQLException {
        TableInfo tableInfo = MetaDataUtil.getBaseTableInfo(connection, tableName);
        if (TableType.ONENODETABLE == tableInfo.getTableType()) {
            return new OneNodeImportHandlerProxy(connection, tableInfo, importMode);
        } else if (TableType.HASHTABLE == tableInfo.getTableType()) {
            return new HashImportHandlerProxy(connection, tableInfo, importMode);
        } else if (TableType.REPLICATEDTABLE == tableInfo.getTableType()) {
            return new ReplicaImportHandlerProxy(connection, tableInfo, importMode);
        } else if (TableType.ROBINTABLE == tableInfo.getTableType()) {
            // Round robin tables use a separate single-node proxy only in single node mode.
            if (ImportMode.SINGLE == importMode) {
                return new RobinSingleImportHandlerProxy(connection, tableInfo, importMode);
            } else {
                return new RobinImportHandlerProxy(connection, tableInfo, importMode);
            }
        } else {
            return null;
        }
    }

    /**
     * Wraps one node connection in an OscarImportHandlerEx for the given schema and table, with no
     * cluster lookup or locking.
     */
    public static ImportHandler createNodeImportHandler(BaseConnection nodeConnection, String schema, String tableName) throws SQLException {
        return new OscarImportHandlerEx(nodeConnection, schema, tableName);
    }
}
