package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.MetaDataUtil;
import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Chooses the proxy class from the table's type code; an unknown type gives null instead of an
 * exception.
 */
public class ImportHandlerFactory {
    public static ImportHandler createImportHandler(Connection connection, String tableName, int importMode) throws SQLException {
        TableInfo tableInfo = MetaDataUtil.getBaseTableInfo(connection, tableName);
        if (1 == tableInfo.getTableType()) {
            return new OneNodeImportHandlerProxy(connection, tableInfo, importMode);
        } else if (3 == tableInfo.getTableType()) {
            return new HashImportHandlerProxy(connection, tableInfo, importMode);
        } else if (2 == tableInfo.getTableType()) {
            return new ReplicaImportHandlerProxy(connection, tableInfo, importMode);
        } else if (5 == tableInfo.getTableType()) {
            // Type 5 tables use a separate single-node proxy only when the import mode is 3.
            if (3 == importMode) {
                return new RobinSingleImportHandlerProxy(connection, tableInfo, importMode);
            } else {
                return new RobinImportHandlerProxy(connection, tableInfo, importMode);
            }
        } else {
            return null;
        }
    }

    public static ImportHandler createNodeImportHandler(BaseConnection nodeConnection, String schema, String tableName) throws SQLException {
        return new OscarImportHandlerEx(nodeConnection, schema, tableName);
    }
}
