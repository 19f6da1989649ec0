/*
 * Sends all rows of a batch to a single node and picks that node again after each execute or
 * failure. The begin flag marks whether the current node choice is still valid. When it is false,
 * the next endRow refreshes node info and rebuilds the handlers before sending.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import com.fenvevo.cluster.util.TableInfo;

import java.sql.Connection;
import java.sql.SQLException;

public class RobinSingleImportHandlerProxy extends ImportHandlerBasicProxy {
    private boolean begin;

    protected RobinSingleImportHandlerProxy(Connection conn, TableInfo tableInfo, int importMode) throws SQLException {
        super(conn, tableInfo, importMode);
    }

    @Override
    protected void otherInfoInit() throws SQLException {
        // Starts as already chosen, so the first row uses the nodes set up at construction.
        begin = true;
    }

    public void endRow() throws SQLException {
        try {
            //切换为单节点模式
            if (!begin) {
                begin = true;
                changeNodeOneNodeMode();
            }
            // The first key of nodesMap is the only node that receives rows.
            Integer nodeId = nodesMap.keySet().iterator().next();
            if (logger.logInfo()) {
                logger.info("Dispatch date to node " + nodeId);
            }
            nodesImportHandler.get(nodeId).endRow();
        } catch (PSQLException e) {
            begin = false;
            clearImportHandlerStatues();
            throw e;
        } finally {
            clearRow();
        }
    }

    @Override
    public boolean execute() throws SQLException {
        // Reset before executing, so rows after this batch trigger a fresh node selection.
        begin = false;
        return super.execute();
    }

    private void changeNodeOneNodeMode() throws SQLException {
        if (logger.logInfo()) {
            logger.info("changeNodeOneNodeMode() start ");
        }
        // An empty node set ends with a SYSTEM_ERROR naming the table instead of continuing
        // without a target.
        nodesMap = getNodeInfos();
        if (nodesMap.size() > 0) {
            if (logger.logInfo()) {
                Integer nodeId = nodesMap.keySet().iterator().next();
                logger.info("single import import mode cheange Node to " + nodeId);
            }
            initImportHandler(nodesMap);
        } else {
            throw new PSQLException("there is no nodes on table " + tableInfo.getTableName(), PSQLState.SYSTEM_ERROR);
        }

    }

}
