/*
 * Imports into a replicated table by routing every row to one node-group proxy that covers all
 * replica nodes. initImportHandler flattens the node lists into a single id list and stores the
 * group under key -1. endRow forwards each row to that group, and sendSuccessNodes asks the same
 * group which nodes succeeded before reporting them through the cluster connection.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.core.ImportHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReplicaImportHandlerProxy extends ImportHandlerBasicProxy {
    protected ReplicaImportHandlerProxy(Connection conn, TableInfo tableInfo, int importMode) throws SQLException {
        super(conn, tableInfo, importMode);
    }

    @Override
    protected void otherInfoInit() throws SQLException {

    }

    public void endRow() throws SQLException {
        try {
            // Holds only the group entry created in initImportHandler, so each row reaches every
            // replica through it.
            for (ImportHandler importHandler : nodesImportHandler.values()) {
                importHandler.endRow();
            }
        } finally {
            // The row buffer is cleared even when forwarding fails, so the next row starts empty.
            clearRow();
        }
    }

    @Override
    protected void initImportHandler(Map<Integer, List<Integer>> nodesMap) throws SQLException {
        if (nodesImportHandler == null) {
            nodesImportHandler = new LinkedHashMap<Integer, ImportHandler>();
        }

        // Node ids from all lists are concatenated in map order, and duplicates are kept.
        List<Integer> nodeIds = new ArrayList<Integer>();
        for (List<Integer> list : nodesMap.values()) {
            for (Integer i : list) {
                nodeIds.add(i);
            }
        }
        if (logger.logInfo()) {
            logger.info("Create NodeGroup's ImportHandler.");
            StringBuffer nodeString = new StringBuffer("RplicaTableNodeGroup's Node IDs is ");
            for (Integer id : nodeIds) {
                nodeString.append(id + ",");
            }
            logger.info(nodeString.substring(0, nodeString.length() - 1));
        }
        // 创建复制表导入组
        final int KEY = -1;
        NodeGroupImportHandlerProxy groupProxy =
                new ReplicaTableNodeGroupImportHandlerProxy(nodeIds, importParams, tableInfo, clusterInfo,
                        nodesConnectionManager, logger);
        nodesImportHandler.put(KEY, groupProxy);

    }

    @Override
    protected void sendSuccessNodes() throws SQLException {
        List<int[]> successNodes;
        List<Integer> ids = new ArrayList<Integer>();
        Set<Integer> set = nodesMap.keySet();
        for (Integer id : set) {
            ids.add(id);
        }

        successNodes = ((NodeGroupImportHandlerProxy) nodesImportHandler.get(-1)).getSuccessTargetNode(ids);
        // Nothing is sent to the cluster when no node succeeded.
        if (successNodes.size() > 0) {
            clusterInfo.getClusterConn().sendSuccessNodes(tableInfo.getTableNameWithQuotation(), successNodes);
        }
    }
}
