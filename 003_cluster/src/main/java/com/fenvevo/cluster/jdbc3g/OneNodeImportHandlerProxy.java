/*
 * Import proxy over a single connection that hands each row to every handler in the inherited
 * nodesImportHandler and needs no extra setup.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.core.ImportHandler;

import java.sql.Connection;
import java.sql.SQLException;

public class OneNodeImportHandlerProxy extends ImportHandlerBasicProxy {


    protected OneNodeImportHandlerProxy(Connection connection, TableInfo tableInfo,int importMode) throws SQLException {
        super(connection, tableInfo, importMode);
    }

    protected void otherInfoInit() throws SQLException {

    }

    /**
     * clearRow runs whether or not a handler throws; a failure in one handler skips the handlers
     * after it for this row.
     */
    public void endRow() throws SQLException {
        try{
            for (ImportHandler importHandler : nodesImportHandler.values()) {
                importHandler.endRow();
            }
        }finally {
            clearRow();
        }

    }

}
