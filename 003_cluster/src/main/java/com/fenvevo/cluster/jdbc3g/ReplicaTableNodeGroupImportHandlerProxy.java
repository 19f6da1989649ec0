/*
 * Node group for a replicated table that opens one OscarImportHandlerMeditor per target node, each
 * on that node's replica schema, and tolerates partial failure. A node that fails is kept in the
 * map as inactive along with its exception. The group raises an error only when every node has
 * failed, and success reporting pairs each succeeded node id with itself.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.core.Logger;
import com.fenvevo.cluster.util.ClusterInfo;
import com.fenvevo.cluster.util.ImportParams;
import org.postgresql.util.PSQLState;
import com.fenvevo.cluster.util.ReplicaTableImportHandlerPSQLException;
import com.fenvevo.cluster.util.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReplicaTableNodeGroupImportHandlerProxy extends NodeGroupImportHandlerProxy {
    public ReplicaTableNodeGroupImportHandlerProxy(List<Integer> nodeIds, ImportParams importParams, TableInfo tableInfo, ClusterInfo clusterInfo, NodesConnectionManager nodesConnectionManager, Logger logger) throws SQLException {
        super(-1, nodeIds, importParams, tableInfo, clusterInfo, nodesConnectionManager, logger);
    }

    @Override
    protected void initHandlers() {
        for (int id = 0; id < targetNodeIds.size(); id++) {
            int nodeId = targetNodeIds.get(id);
            // Every meditor shares the same importParams object.
            OscarImportHandlerMeditor handlerMeditor =
                    new OscarImportHandlerMeditor(makeReplicaSchemaName(nodeId,
                            nodeId), tableInfo.getTableName(), importParams, nodeId, logger);
            try {
                handlerMeditor.createImportHandler(nodesConnectionManager.getNodeConnection(nodeId,
                        clusterInfo.getNodeServerInfos().get(nodeId)));
            } catch (SQLException e) {
                handlerMeditor.setSqlException(e);
                handlerMeditor.setActiveNode(false);
                handlerMeditor.setHasError(true);
            }
            // Becomes true once any node opens successfully and is never reset in this loop.
            if (handlerMeditor.isActiveNode() && !hasActiveTargetNode) {
                hasActiveTargetNode = true;
            }
            // Failed meditors are registered too, so their exceptions stay available to
            // handleNodeGroupException.
            nodesConnectionManager.setOscarImportHandlerMeditor(nodeId, handlerMeditor);
            replicaImportHandler.put(nodeId, handlerMeditor);
        }
    }

    @Override
    protected void handleNodeGroupException(SQLException e) throws SQLException {
        // Partial failures are swallowed. Only when all nodes have failed is one exception thrown,
        // carrying each node's own exception keyed by node id.
        if (isAllFailed()) {
            ReplicaTableImportHandlerPSQLException psqlException = new
                    ReplicaTableImportHandlerPSQLException("Node " + originalNodeId + " Import Data Falied", PSQLState.SYSTEM_ERROR, e);
            for (Integer id : replicaImportHandler.keySet()) {
                psqlException.putSQLException(id, replicaImportHandler.get(id).getSqlException());
            }
            throw psqlException;
        }
    }

    @Override
    public List<int[]> getSuccessTargetNode(List<Integer> nodeIds) {
        List<int[]> list = new ArrayList<int[]>();
        for (Integer id : nodeIds) {
            OscarImportHandlerMeditor meditor = replicaImportHandler.get(id);
            // Ids without a meditor are skipped. With isbegin false and ids [1,2] both mapped, the
            // result is {1,1},{2,2}; otherwise a node must pass isImportSuccessTargetNode.
            if (meditor != null && (isImportSuccessTargetNode(meditor) || !isbegin)) {
                list.add(new int[]{id, id});
            }
        }
        return list;
    }
}
