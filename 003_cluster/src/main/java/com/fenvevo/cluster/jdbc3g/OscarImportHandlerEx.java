/*
 * Subclass of OscarImportHandler, built from the same connection, schema and table name, whose
 * clearRow only writes "clearRow" to standard output instead of running the parent's version.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.core.BaseConnection;
import com.fenvevo.jdbc.OscarImportHandler;

import java.sql.SQLException;

public class OscarImportHandlerEx extends OscarImportHandler {

    public OscarImportHandlerEx(BaseConnection baseConnection, String schema, String tableName) throws SQLException {
        super(baseConnection, schema, tableName);
    }

    public void clearRow() throws SQLException {
        System.out.println("clearRow");
    }

}
