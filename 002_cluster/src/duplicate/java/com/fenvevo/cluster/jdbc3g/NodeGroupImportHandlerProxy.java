/*
 * Sends one source node's import to a set of target nodes, using one OscarImportHandlerMeditor per
 * target, kept in replicaImportHandler. The constructor builds each meditor and opens its target
 * connection; if that fails, the target is marked inactive, given an error and its exception is
 * recorded. endRow sends the current row data to every active target, execute runs each target
 * whose cluster state is 1, and clearStatus resets the per-batch flags for the next round. Most
 * failures go through handleNodeGroupException: with DML consistency on, a failure stops the
 * import; otherwise the import stops only when no target is both active and error-free. The
 * per-target exceptions are then gathered into one ImportHandlerPSQLException.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.Logger;
import com.fenvevo.cluster.util.ClusterInfo;
import com.fenvevo.cluster.util.ImportHandlerPSQLException;
import com.fenvevo.cluster.util.ImportParams;
import com.fenvevo.cluster.util.NodeServerInfo;
import com.fenvevo.cluster.util.PSQLException;
import com.fenvevo.cluster.util.PSQLState;
import com.fenvevo.cluster.util.TableInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个源结点对应的各目标结点ImportHandler代理处理类
 */
public class NodeGroupImportHandlerProxy extends AbstractImportHandlerProxy {
	
	/**
	 * Holds the row data that endRow passes to each active target.
	 */
	protected ImportParams importParams;
	protected int originalNodeId;
	protected ClusterInfo clusterInfo;
	/**
	 * Maps target node id to its meditor; a LinkedHashMap keeps the order of targetNodeIds, which
	 * decides which target getUpdateCount reads first.
	 */
	protected Map<Integer, OscarImportHandlerMeditor> replicaImportHandler;
	protected TableInfo tableInfo;
	/**
	 * Set by endRow and cleared by clearStatus; execute does nothing while it is false.
	 */
	protected boolean isbegin = false;
	protected List<Integer> targetNodeIds;
	/**
	 * Caches the last count read from a successful target, so getUpdateCount can return it when no
	 * target qualifies; it starts at 0.
	 */
	protected int updateCount = 0;
	protected NodesConnectionManager nodesConnectionManager;
	
	/**
	 * Set only in initHandlers, so it reflects the connections made at setup, not targets that
	 * fail later in execute.
	 */
	protected boolean hasActiveTargetNode;//是否存在活动结点标志
	protected boolean hasInvalidNode;//存在非整点标志,表示有的目标结点没开始导入或导入失败
	
	protected Logger logger;

	public NodeGroupImportHandlerProxy(int originalNodeId,List<Integer> targetNodeIds,ImportParams importParams, TableInfo tableInfo,
			ClusterInfo clusterInfo, NodesConnectionManager nodesConnectionManager,Logger logger)throws SQLException {
		this.nodesConnectionManager = nodesConnectionManager;
		this.importParams = importParams;
		this.tableInfo = tableInfo;
		this.clusterInfo = clusterInfo;
		this.targetNodeIds = targetNodeIds;
		this.originalNodeId = originalNodeId;
		this.logger = logger;
		this.hasActiveTargetNode = false;
		this.hasInvalidNode = false;
		// The map must exist before initHandlers runs, because initHandlers fills it.
		replicaImportHandler = new LinkedHashMap<>();
		
		initHandlers();
	}
	
	protected void initHandlers()
	{
		// Builds one meditor per target id, in list order; a repeated id replaces the earlier map
		// entry.
		for(int i = 0;i<targetNodeIds.size();i++)
		{
			int targetNodeId = targetNodeIds.get(i);
			Connection conn = null;
			// The schema name is null when the target is the source node itself; otherwise it is
			// the source's replica schema (see makeReplicaSchemaName).
			OscarImportHandlerMeditor importHanderMeditor = new OscarImportHandlerMeditor(makeReplicaSchemaName(originalNodeId, targetNodeId),tableInfo.getTableName(),importParams,targetNodeId,logger);
			try
			{
				conn = nodesConnectionManager.getNodeConnection(targetNodeId, (NodeServerInfo) clusterInfo.getNodeServerInfos().get(targetNodeId));
				importHanderMeditor.createImportHandler(conn);
				if(logger.logInfo())
					logger.info("Node "+originalNodeId+"'s targetNode "+targetNodeId+"'s importHander init success");
			} catch (SQLException e)
			{
				if(logger.logInfo())
					logger.info("Node "+originalNodeId+"'s targetNode "+targetNodeId+"'s importHander init failure",e);
				// A failed target stays in the map, inactive and with its exception recorded, so
				// later loops skip it and getAllFailedException can report it.
				importHanderMeditor.setSqlException(e);
				importHanderMeditor.setActiveNode(false);
				importHanderMeditor.setHasError(true);
				if(!hasInvalidNode)
					hasInvalidNode = true;
			}
			if(importHanderMeditor.isActiveNode()&&!hasActiveTargetNode)
				hasActiveTargetNode = true;
			// The meditor is registered with the connection manager even when its initialisation
			// failed.
			nodesConnectionManager.setOscarImportHandlerMeditor(targetNodeId, importHanderMeditor);
			replicaImportHandler.put(targetNodeId, importHanderMeditor);
		}
	}

	@Override
	public void cancel() throws SQLException {
		// Every target is cancelled even after a failure; the chained root exception then goes
		// through handleNodeGroupException, so with consistency off and a healthy target left, it
		// is only logged.
		SQLException rootException = null;
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
				try{
					 importHandlerMeditor.cancel();
				}catch (SQLException e){
					rootException = handleReleaseNodeGroupException(e, rootException);
				}
		}
		if(rootException != null)
			handleNodeGroupException(rootException);
	}

	@Override
	public void close() throws SQLException {
		// Unlike cancel, close throws the chained exception whenever any target fails to close.
		SQLException rootException = null;
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
				try{
					 importHandlerMeditor.close();
				}catch (SQLException e){
					rootException = handleReleaseNodeGroupException(e, rootException);
				}
		}
		if(rootException != null)
			throw rootException;
	}

	@Override
	public void endRow() throws SQLException {
		// The flag is set before the checks below, so it is true even when this call throws.
		isbegin = true;
		if(!hasActiveTargetNode)
		{
			SQLException e = new PSQLException("Node "+originalNodeId+"'s all import target Nodes are invalid,import terminated!", PSQLState.SYSTEM_ERROR);
			throw getAllFailedException(e);
		}
			
		// With consistency on, a single target that failed to initialise is enough to reject every
		// row.
		if(tableInfo.isConsistent()&&hasInvalidNode)
		{
			SQLException e = new PSQLException("Node "+originalNodeId+" has invalid target Node and DML consisten is on,import terminated!", PSQLState.SYSTEM_ERROR);
			throw getAllFailedException(e);
		}
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
				try{
					if(importHandlerMeditor.isActiveNode())
						importHandlerMeditor.endRow(importParams.getRowDatas());
				}catch (SQLException e){
					handleNodeGroupException(e);
				}
		}
	}

	@Override
	public boolean execute() throws SQLException {
		if(!isbegin)
			return false;
		if(logger.logInfo())
			logger.info("original node "+originalNodeId+" ready for import");
		for(Integer targetNodeId : replicaImportHandler.keySet()){
			try{
				// Only state 1 counts as usable; any other value marks the target inactive and in
				// error for this and later rounds.
				Integer nodestateInteger = (Integer) clusterInfo.getNodesState().get(targetNodeId);
				if(nodestateInteger!=1)
				{
					if(logger.logInfo())
						logger.info("target node "+targetNodeId+" is invalide");
					OscarImportHandlerMeditor importHandlerMeditor = replicaImportHandler.get(targetNodeId);
					importHandlerMeditor.setActiveNode(false);
					SQLException e = new PSQLException("target node "+targetNodeId+" is invalide", PSQLState.SYSTEM_ERROR);
					importHandlerMeditor.setSqlException(e);
					importHandlerMeditor.setHasError(true);
					// This exception is caught just below and rethrown by
					// handleNodeGroupException, which stops the loop at this target.
					if(tableInfo.isConsistent())
						throw e;
					continue;
				}
				replicaImportHandler.get(targetNodeId).execute();
			 }catch (SQLException e){
				handleNodeGroupException(e);
			 }
		}
		// Even when each failure was only logged, the whole call fails if no target is left active
		// and error-free.
		if(isAllFailed())
			throw getAllFailedException(new PSQLException("Node "+originalNodeId+" import failed!",  PSQLState.SYSTEM_ERROR));
		return true;
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// Returns the count from the first target, in map order, that is active, has begun and has
		// no error; if none qualifies, the cached value is returned.
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			if(isImportSuccessTargetNode(importHandlerMeditor)){
				updateCount = importHandlerMeditor.getUpdateCount();
				return updateCount;
			}
		}
		return updateCount;
	}

	@Override
	public void setBufferProcessMode(boolean bufferProcessMode) {
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			importHandlerMeditor.setBufferProcessMode(bufferProcessMode);
		}
	}

	@Override
	public void setBufferSize(int bufferSize) {
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			importHandlerMeditor.setBufferSize(bufferSize);
		}
	}

	@Override
	public void setColumnOrder(String columnOrder) throws SQLException {
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			try{
				importHandlerMeditor.setColumnOrder(columnOrder);
			}catch (SQLException e){
				handleNodeGroupException(e);
			}
		}
	}

	@Override
	public void setHintParam(String hintParam) throws SQLException {
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			try {
				importHandlerMeditor.setHintParam(hintParam);
			}catch (SQLException e){
				handleNodeGroupException(e);
			}
		}
	}

	@Override
	public void setNullDataProcessMode(int nullDataProcessMode) throws SQLException {
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			try {
				importHandlerMeditor.setNullDataProcessMode(nullDataProcessMode);
			}catch (SQLException e){
				handleNodeGroupException(e);
			}
		}
	}

	@Override
	public void setImportBlockParam(int importBlockParam) {
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			importHandlerMeditor.setImportBlockParam(importBlockParam);
		}
	}
	
	/**
	 * For example, with consistency off and three targets, one failure is only logged; once all
	 * three are in error, isAllFailed is true and the exception is thrown wrapped.
	 */
	protected void handleNodeGroupException(SQLException e) throws SQLException{
		//开启了DML一致性检查
		if(tableInfo.isConsistent()){
			if(logger.logInfo())
				logger.info("DML consistent is "+tableInfo.isConsistent()+",Data import stop!");
			throw e;
		}
		//所有导入都失败，导入终止，返回异常
		if(isAllFailed()){
			throw getAllFailedException(e);
		}
		else{
			if(logger.logInfo())
				logger.info(e.getLocalizedMessage());
		}
	}

	/**
	 * The first exception becomes the root and later ones are added with setNextException, so the
	 * caller sees them chained in order of failure.
	 */
	protected SQLException handleReleaseNodeGroupException(SQLException e,SQLException rootException) throws SQLException{
		if (rootException == null)
		{
			rootException = e;
		}else
		{
			rootException.setNextException(e);
		}
		return rootException;

	}
	
	/**
	 * Wraps e as the cause and attaches each target's recorded exception under its (source node,
	 * target node) pair.
	 */
	public SQLException getAllFailedException(SQLException e){
		ImportHandlerPSQLException ihException =  new ImportHandlerPSQLException("Node "+originalNodeId+" Import Data Falied", PSQLState.SYSTEM_ERROR,e);
		for(Integer targetNodeId : replicaImportHandler.keySet()){
			if(replicaImportHandler.get(targetNodeId).getSqlException()!=null)
				ihException.putSQLException(originalNodeId, targetNodeId, replicaImportHandler.get(targetNodeId).getSqlException());
		}
		return ihException;
	}
	
	public SQLException getAllFailedException(){
		 ImportHandlerPSQLException ihException =  new ImportHandlerPSQLException("Node "+originalNodeId+" Import Data Falied", PSQLState.SYSTEM_ERROR);
			for(Integer targetNodeId : replicaImportHandler.keySet()){
				if(replicaImportHandler.get(targetNodeId).getSqlException()!=null)
					ihException.putSQLException(originalNodeId, targetNodeId, replicaImportHandler.get(targetNodeId).getSqlException());
			}
		return ihException;
	}
	
	/**
	 * True when no target is both active and free of error; an empty map also gives true.
	 */
	protected boolean isAllFailed(){
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values()){
			if(checkTargetNodeStatus(importHandlerMeditor))
				return false;
		}
		return true;
	}

	/**
	 * For example, dbId 5 with source 2 and target 3 gives REPLICA_SCHEMA_5_2, while source 2 with
	 * target 2 gives null.
	 */
	protected String makeReplicaSchemaName(int originalNodeId, int targetNodeId){
		if(originalNodeId == targetNodeId)
			return null;
		return "REPLICA_SCHEMA_" + tableInfo.getDbId() + "_" + originalNodeId;
	}
	
	/**
	 * Returns {source, target} pairs. Before any row has been sent (isbegin false), every listed
	 * target is included; after that, only targets that imported successfully are included.
	 */
	public List<int[]> getSuccessTargetNode(List<Integer> targetNodes)
	{
		List<int[]> resultList = new ArrayList<>();
		for(Integer targetNode : targetNodes)
		{
			OscarImportHandlerMeditor importHandlerMeditor = replicaImportHandler.get(targetNode);
			if(!isImportSuccessTargetNode(importHandlerMeditor)&&isbegin)
				continue;
			int[]mapping={originalNodeId,targetNode};
			resultList.add(mapping);
		}
		return resultList;
		
	}
	
	/**
	 * Resets the begin and error flags but leaves the active flag and recorded exception, so a
	 * target marked inactive stays inactive.
	 */
	public void clearStatus()
	{
		isbegin = false;
		for(OscarImportHandlerMeditor importHandlerMeditor : replicaImportHandler.values())
		{
			importHandlerMeditor.setBegin(false);
			importHandlerMeditor.setHasError(false);
		}
	}

	public boolean isHasActiveTargetNode() {
		return hasActiveTargetNode;
	}
	
	/**
	 * Unlike checkTargetNodeStatus, this also requires the target to have begun, so a target that
	 * has not started counts as alive for isAllFailed but not as successful here.
	 */
	protected boolean isImportSuccessTargetNode(OscarImportHandlerMeditor importHandlerMeditor)
	{
		if(importHandlerMeditor.isActiveNode()&&importHandlerMeditor.isBegin()&&!importHandlerMeditor.isHasError())
			return true;
		return false;
	}
	
	private boolean checkTargetNodeStatus(OscarImportHandlerMeditor importHandlerMeditor)
	{
		if(importHandlerMeditor.isActiveNode()&&!importHandlerMeditor.isHasError())
			return true;
		return false;
	}
}
