/*
 * Fans one source node's import out to each of its target nodes, keeping one
 * OscarImportHandlerMeditor per target in target-list order. The constructor builds every handler
 * on a connection shared through NodesConnectionManager and registers it there, so the manager's
 * commit and rollback later act on these same handlers. endRow marks the group busy and forwards
 * each row, execute does nothing until that has happened, and clearStatus makes the group idle
 * again for the next batch. Each target's failures are recorded on its handler, and
 * handleNodeGroupException decides whether a failure stops the whole group or only drops that
 * target.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.core.Logger;
import com.fenvevo.cluster.util.ClusterInfo;
import com.fenvevo.cluster.util.ImportHandlerPSQLException;
import com.fenvevo.cluster.util.ImportParams;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import com.fenvevo.cluster.util.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NodeGroupImportHandlerProxy extends AbstractImportHandlerProxy {
    /**
     * Supplies the current row through getRowDatas on each endRow, so every active target gets the
     * same row data.
     */
    protected ImportParams importParams;
    protected int originalNodeId;
    protected ClusterInfo clusterInfo;
    /**
     * Keyed by target node id; a LinkedHashMap, so iteration, the first-success count and the
     * failure report follow the order of targetNodeIds.
     */
    protected Map<Integer ,OscarImportHandlerMeditor> replicaImportHandler;
    protected TableInfo tableInfo;
    /**
     * Set by endRow and cleared only by clearStatus; while it is false, execute returns false and
     * getSuccessTargetNode lists every id.
     */
    protected  boolean isbegin=false;
    protected List<Integer> targetNodeIds;
    protected int updateCount=0;
    protected NodesConnectionManager nodesConnectionManager;
    /**
     * Set only in initHandlers, when at least one target got a working handler; later failures
     * never clear it.
     */
    protected boolean hasActiveTargetNode;
    protected boolean hasInvalidNode;//节点是否曾经无效过，如果有，则开启了DML一致性则不允许导入
    protected Logger logger;

    public NodeGroupImportHandlerProxy(int originalNodeId, List<Integer> targetNodeIds,ImportParams importParams, TableInfo tableInfo, ClusterInfo clusterInfo,NodesConnectionManager nodesConnectionManager,Logger logger) throws SQLException {
        this.nodesConnectionManager = nodesConnectionManager;
        this.importParams = importParams;
        this.tableInfo = tableInfo;
        this.clusterInfo = clusterInfo;
        this.targetNodeIds = targetNodeIds;
        this.originalNodeId = originalNodeId;
        this.logger = logger;
        this.hasActiveTargetNode=false;
        this.hasInvalidNode = false;
        replicaImportHandler = new LinkedHashMap<>();
        // Handlers must exist before any other call, since every method walks
        // replicaImportHandler.
        initHandlers();
    }

    protected void initHandlers(){
        OscarImportHandlerMeditor oscarImportHandlerMeditor;
        for (int i = 0; i <targetNodeIds.size() ; i++) {
            int targetNodeId = targetNodeIds.get(i);

            // A target equal to the source gets a null schema name; see makeReplicaSchemaName.
            oscarImportHandlerMeditor = new OscarImportHandlerMeditor(makeReplicaSchemaName(originalNodeId,targetNodeId),tableInfo.getTableName(),importParams,targetNodeId,logger);
            try {
                 // The manager hands back one connection per node, so handlers from several source
                 // nodes aimed at the same target share that connection and its transaction.
                 oscarImportHandlerMeditor.createImportHandler(nodesConnectionManager.getNodeConnection(targetNodeId,clusterInfo.getNodeServerInfos().get(targetNodeId)));
                if (logger.logInfo()) {
                    logger.info("Node " + originalNodeId + "'s targetNode " + targetNodeId + "'s importHander init success");
                }
            } catch (SQLException e) {
                if (logger.logInfo()) {
                    logger.info("Node " + originalNodeId + "'s targetNode " + targetNodeId + "'s importHander init failure",e);
                }
                // An init failure does not abort construction: the handler is kept, marked
                // inactive and errored, and its exception is saved for getAllFailedException.
                oscarImportHandlerMeditor.setSqlException(e);
                oscarImportHandlerMeditor.setActiveNode(false);
                oscarImportHandlerMeditor.setHasError(true);
                if (!hasInvalidNode){
                    hasInvalidNode = true;
                }
            }

            if (oscarImportHandlerMeditor.isActiveNode()&&!hasActiveTargetNode){
                hasActiveTargetNode = true;
            }
            // Registration only takes effect when the manager holds an entry for this node, so a
            // handler whose first connection attempt to that node failed is not reached by commit
            // or rollback.
            nodesConnectionManager.setOscarImportHandlerMeditor(targetNodeId,oscarImportHandlerMeditor);
            replicaImportHandler.put(targetNodeId, oscarImportHandlerMeditor);

        }
    }

    /**
     * Tries every handler even after one fails and chains the exceptions. The chain then goes
     * through the same stop-or-continue rule as row errors, so in a non-consistent group that
     * still has a live target it is only logged.
     */
    public void cancel() throws SQLException {
        SQLException sqlException = null;
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            try {
                importHander.cancel();
            } catch (SQLException e) {
                sqlException = handleReleaseNodeGroupException(e,sqlException);
            }
        }
        if (sqlException != null){
            handleNodeGroupException(sqlException);
        }
    }

    /**
     * Closes every handler, then throws the chained exceptions directly, unlike cancel, whatever
     * the table's consistency setting.
     */
    public void close() throws SQLException {
        SQLException sqlException = null;

        for (OscarImportHandlerMeditor importHandler: replicaImportHandler.values()) {
            try {
                importHandler.close();
            } catch (SQLException e) {
                sqlException = handleReleaseNodeGroupException(e,sqlException);
            }
        }
        if (sqlException != null){
            throw sqlException;
        }
    }

    /**
     * The group is marked busy before the checks below, so even a refused row makes execute
     * proceed and makes getSuccessTargetNode filter by success.
     */
    public void endRow() throws SQLException {
        isbegin = true;//标识非空闲状态
        if (!hasActiveTargetNode){
            throw getAllFailedException(new PSQLException("Node "+originalNodeId+"'s all import target Nodes are invalid,import terminated!", PSQLState.SYSTEM_ERROR));
        }
        // A consistent table needs every replica, so one target lost at init refuses all rows,
        // even when others are active.
        if (tableInfo.isConsistent()&& hasInvalidNode){
            throw getAllFailedException(new PSQLException("Node "+originalNodeId+" has invalid target Node and DML consisten is on,import terminated!", PSQLState.SYSTEM_ERROR));
        }
        for (OscarImportHandlerMeditor importHandler: replicaImportHandler.values()) {
            try {
                if (importHandler.isActiveNode()) {
                    // Inactive targets skip the row. An active one that throws goes to
                    // handleNodeGroupException, which for a consistent table rethrows and leaves
                    // the later targets without this row.
                    importHandler.endRow(importParams.getRowDatas());
                }
            } catch (SQLException e) {
                handleNodeGroupException(e);
            }
        }

    }

    public boolean execute() throws SQLException {
        // No row has been ended since the last clearStatus, so there is nothing to send.
        if (!isbegin){
            return false;
        }
        if (logger.logInfo()) {
            logger.info("original node "+originalNodeId+" ready for import");
        }
        // Node state is read from clusterInfo at this point, so a target that stopped being normal
        // after init is caught here.
        for (Integer targetNodeId: replicaImportHandler.keySet()) {
            try {
                // node state 1 means the node is normal
                if (clusterInfo.getNodesState().get(targetNodeId) != 1){
                    if (logger.logInfo()) {
                        logger.info("target node "+targetNodeId+" is invalide");
                    }
                    OscarImportHandlerMeditor oscarImportHandlerMeditor = replicaImportHandler.get(targetNodeId);
                    oscarImportHandlerMeditor.setActiveNode(false);
                    PSQLException e = new PSQLException("target node "+targetNodeId+" is invalide", PSQLState.SYSTEM_ERROR);
                    oscarImportHandlerMeditor.setSqlException(e);
                    oscarImportHandlerMeditor.setHasError(true);
                    // For a consistent table a target that is not normal stops the import.
                    // Otherwise that target is skipped and the others go on.
                    if (tableInfo.isConsistent()) {
                        // Thrown inside the try, this is caught below and rethrown by
                        // handleNodeGroupException, because the table is consistent.
                        throw e;
                    }
                    continue;
                }
                replicaImportHandler.get(targetNodeId).execute();
            } catch (SQLException e) {
                handleNodeGroupException(e);
            }
        }
        // A target skipped for its state never reaches handleNodeGroupException: with targets 2
        // and 3 both not normal in a non-consistent table the loop only continues, and this check
        // is what fails the group.
        if (isAllFailed()) {
            throw getAllFailedException(new PSQLException("Node "+originalNodeId+" import failed!", PSQLState.SYSTEM_ERROR));
        }
        return true;
    }

    /**
     * Returns the count of the first successful target, in insertion order. If none succeeded, the
     * group loaded nothing in this execute and the count is 0.
     */
    public int getUpdateCount() throws SQLException {
        updateCount = 0;
        for (OscarImportHandlerMeditor importHander:replicaImportHandler.values()) {
            // Every active target receives the same rows in endRow, so the first successful
            // target's count stands for the group rather than a sum.
            if (isImportSuccessTargetNode(importHander)) {
                updateCount = importHander.getUpdateCount();
                break;
            }
        }
        return updateCount;
    }

    /**
     * Buffer, block and mode settings are pushed to every handler, inactive ones included.
     */
    public void setBufferProcessMode(boolean bufferProcessMode) {
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            importHander.setBufferProcessMode(bufferProcessMode);
        }
    }

    public void setBufferSize(int bufferSize) {
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            importHander.setBufferSize(bufferSize);
        }
    }

    /**
     * Unlike the buffer settings, failures here go through handleNodeGroupException, so one
     * failing target stops the group only for a consistent table or when no target is left.
     */
    public void setColumnOrder(String order) throws SQLException {
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            try {
                importHander.setColumnOrder(order);
            } catch (SQLException e) {
                handleNodeGroupException(e);
            }
        }
    }

    public void setHintParam(String hintParam) throws SQLException {

        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            try {
                importHander.setHintParam(hintParam);
            } catch (SQLException e) {
                handleNodeGroupException(e);
            }
        }
    }

    public void setNullDataProcessMode(int nullMode) throws SQLException {
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            try {
                importHander.setNullDataProcessMode(nullMode);
            } catch (SQLException e) {
                handleNodeGroupException(e);
            }
        }
    }

    public void setImportBlockParam(int blockParam) {
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            importHander.setImportBlockParam(blockParam);
        }
    }

    /**
     * Failure rule for the group: a consistent table rethrows the original exception at once;
     * otherwise, if no handler is still active and error-free, every saved cause is wrapped into
     * one exception; otherwise the message is logged and the caller carries on. Example: three
     * targets in a non-consistent table, one fails and two are still fine, so the call returns
     * normally.
     */
    protected void handleNodeGroupException(SQLException sqlException) throws SQLException {
        if (tableInfo.isConsistent()){
            if (logger.logInfo()) {
                logger.info("DML consistent is "+tableInfo.isConsistent()+",Data import stop!");
            }
            throw sqlException;
        }
        if (isAllFailed()){
            throw getAllFailedException(sqlException);
        }
        if (logger.logInfo()) {
            logger.info(sqlException.getLocalizedMessage());
        }
    }

    /**
     * Builds an exception chain: the first exception becomes the head and is returned on every
     * call, and later ones are appended with setNextException, which JDBC adds at the end of the
     * chain.
     */
    protected SQLException handleReleaseNodeGroupException(SQLException sqlException ,SQLException nextSqlException) throws SQLException {
        if (nextSqlException == null){
            nextSqlException = sqlException;
        }else {
            nextSqlException.setNextException(sqlException);
        }
        return nextSqlException;
    }

    /**
     * Gathers each target's saved exception, keyed by source and target node id, into one
     * ImportHandlerPSQLException with the given cause; targets with no saved exception are left
     * out.
     */
    public  SQLException getAllFailedException(SQLException sqlException){
        ImportHandlerPSQLException handlerPSQLException =  new ImportHandlerPSQLException("Node "+originalNodeId+" Import Data Falied",PSQLState.SYSTEM_ERROR,sqlException);
        for (Integer targetNodeId: replicaImportHandler.keySet()) {
            if (replicaImportHandler.get(targetNodeId).getSqlException() != null) {
                handlerPSQLException.putSQLException(originalNodeId, targetNodeId, replicaImportHandler.get(targetNodeId).getSqlException());
            }
        }
        return handlerPSQLException;
    }

    /**
     * Same report, without a separate cause.
     */
    public SQLException getAllFailedException(){
        ImportHandlerPSQLException handlerPSQLException =  new ImportHandlerPSQLException("Node "+originalNodeId+" Import Data Falied",PSQLState.SYSTEM_ERROR);
        for (Integer targetNodeId: replicaImportHandler.keySet()) {
               if (replicaImportHandler.get(targetNodeId).getSqlException() != null) {
                   handlerPSQLException.putSQLException(originalNodeId, targetNodeId, replicaImportHandler.get(targetNodeId).getSqlException());
               }
        }
        return handlerPSQLException;
    }

    /**
     * True when no handler is both active and error-free, including when the map is empty. Unlike
     * the success check it ignores whether a handler has begun, so an idle healthy target keeps
     * the group alive.
     */
    protected boolean isAllFailed(){

        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()) {
            if (checkTargetNodeStatus(importHander)){
                return false;
            }
        }
        return true;
    }

    /**
     * Example: dbId 7 and source node 2 give target 3 the name "REPLICA_SCHEMA_7_2" and give
     * target 2 null. The name depends only on the source, so every target stores that source's
     * rows under the same schema name.
     */
    protected String makeReplicaSchemaName(int originalNodeId, int targetNodeId){
        if (originalNodeId==targetNodeId){
            return null;
        }else {
            return "REPLICA_SCHEMA_"+tableInfo.getDbId()+"_"+originalNodeId;
        }
    }

    /**
     * Lists the given ids that succeeded. Before any row has been ended every id is listed. Each
     * ids entry must be a key of replicaImportHandler, or the lookup yields null.
     */
    public List<int[]> getSuccessTargetNode(List<Integer> targetNodes){
        List<int[]> list = new ArrayList<>();
        for (Integer targetNodeId: targetNodes){
            if (isImportSuccessTargetNode(replicaImportHandler.get(targetNodeId))||!isbegin) {
                // Each entry is a {source, target} pair.
                list.add(new int[]{originalNodeId, targetNodeId});
            }
        }
        return list;
    }

    /**
     * Prepares for the next batch by clearing the begun and error flags. Active flags, saved
     * exceptions, hasInvalidNode and hasActiveTargetNode are left as they are, so a target
     * disabled at init or in execute stays out.
     */
    public void clearStatus(){
        isbegin=false;
        for (OscarImportHandlerMeditor importHander: replicaImportHandler.values()){
            importHander.setBegin(false);
            importHander.setHasError(false);
        }
    }

    public boolean isHasActiveTargetNode() {
        return hasActiveTargetNode;
    }

    /**
     * Success needs all three: active, begun and no error flag. Because rollback sets the error
     * flag, it removes a target from getUpdateCount and getSuccessTargetNode.
     */
    protected boolean isImportSuccessTargetNode(OscarImportHandlerMeditor oscarImportHandlerMeditor){
        if (oscarImportHandlerMeditor.isActiveNode()&&oscarImportHandlerMeditor.isBegin()&&!oscarImportHandlerMeditor.isHasError()){
            return true;
        }
        return false;
    }
    private boolean checkTargetNodeStatus(OscarImportHandlerMeditor oscarImportHandlerMeditor) {
        if (oscarImportHandlerMeditor.isActiveNode()&&!oscarImportHandlerMeditor.isHasError()){
            return true;
        }
        return false;
    }
}
