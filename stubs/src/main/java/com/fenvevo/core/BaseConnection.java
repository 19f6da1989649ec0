// Stand-in for the node database driver's connection interface: the calls the cluster driver
// makes on a node connection.
package com.fenvevo.core;

import java.sql.Connection;
import java.sql.SQLException;

public interface BaseConnection extends Connection {
    ImportHandler createImportHandler(String schemaName, String tableName) throws SQLException;

    Encoding getEncoding() throws SQLException;
}
