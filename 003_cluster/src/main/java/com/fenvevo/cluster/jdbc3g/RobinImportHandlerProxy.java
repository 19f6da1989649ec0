/*
 * Spreads rows across nodes in round-robin order. The constructor takes a snapshot of the node ids
 * keyed in nodesImportHandler, and each endRow sends the current row to the next id in that fixed
 * order, wrapping around.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.TableInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RobinImportHandlerProxy extends ImportHandlerBasicProxy {

    private List<Integer> targetNodeIds;
    /**
     * Index of the node for the next row; it stays within 0..size-1 after each advance.
     */
    private int currentNodeIndex = 0;

    protected RobinImportHandlerProxy(Connection conn, TableInfo tableInfo,
                                      int importMode) throws SQLException {
        super(conn, tableInfo, importMode);
        targetNodeIds = new ArrayList<Integer>();
        Set<Integer> set = nodesImportHandler.keySet();
        for (Integer nodeId : set) {
            targetNodeIds.add(nodeId);
        }
    }

    @Override
    protected void otherInfoInit() throws SQLException {

    }

    public void endRow() throws SQLException {
        try {
            Integer nextNodeId = getNextNodeId();
            if (logger.logInfo()) {
                logger.info("Dispatch data to node " + nextNodeId);
            }
            nodesImportHandler.get(nextNodeId).endRow();
        } finally {
            // Cleared even when dispatch fails, so the next row starts empty.
            clearRow();
        }
    }

    /**
     * With nodes [4,7,9], successive calls return 4, 7, 9, 4. The list must not be empty, or
     * get(0) throws.
     */
    private Integer getNextNodeId() {
        Integer nodeId = targetNodeIds.get(currentNodeIndex);
        currentNodeIndex = (currentNodeIndex + 1) % targetNodeIds.size();
        return nodeId;
    }


}
