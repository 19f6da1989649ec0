/*
 * Keeps one connection per node id, with auto-commit off, and the list of import handlers that use
 * it, so imports from many source nodes to the same target share one transaction there.
 * getNodeConnection must run for a node before handlers can be registered for it. commit and
 * rollback then walk every node in first-use order and act only on connections whose handlers have
 * loaded data, and close closes them all.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.core.Logger;
import com.fenvevo.cluster.util.NodeImportHandlerCollection;
import com.fenvevo.cluster.util.NodeServerInfo;
import com.fenvevo.cluster.util.NodesConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class NodesConnectionManager {
    /**
     * Maps each node id to its shared connection and the handlers registered on it;
     * getNodeConnection adds entries and nothing removes them.
     */
    private Map<Integer, NodeImportHandlerCollection> nodeImportHanderMap = new LinkedHashMap<>();
    protected Logger logger;
    private Properties properties;

    public NodesConnectionManager(Properties properties,Logger logger){
        this.properties = properties;
        this.logger = logger;
    }


    /**
     * Every caller gets auto-commit switched off, even on reuse; nodeServerInfo is read only the
     * first time a node is seen.
     */
    public synchronized Connection getNodeConnection(Integer nodeId, NodeServerInfo nodeServerInfo) throws SQLException {
        if (nodeImportHanderMap.containsKey(nodeId)){
            Connection conn = nodeImportHanderMap.get(nodeId).getNodeConnection();
            conn.setAutoCommit(false);
            return conn;
        }
        NodeImportHandlerCollection nodeImportHanderCollection = new NodeImportHandlerCollection();
        // The entry is stored only after the connection opens and auto-commit is off, so a failure
        // here leaves no entry for the node.
        Connection conn = NodesConnectionPool.getNodeConnection(nodeServerInfo,properties);
        conn.setAutoCommit(false);
        nodeImportHanderCollection.setNodeConnection(conn);
        nodeImportHanderMap.put(nodeId,nodeImportHanderCollection);
        return conn;
    }

    /**
     * A call for a node with no entry does nothing.
     */
    public synchronized  void setOscarImportHandlerMeditor(Integer nodeId, OscarImportHandlerMeditor oscarImportHandlerMeditor){
        if (nodeImportHanderMap.containsKey(nodeId)){
            nodeImportHanderMap.get(nodeId).getImportHandlerList().add(oscarImportHandlerMeditor);
        }
    }

    /**
     * Each node commits on its own. A failure marks that node's handlers errored, records the
     * exception on them and lets the loop go on, so some nodes may already have committed when the
     * chained exception is thrown at the end.
     */
    public void commit() throws SQLException {
        NodeImportHandlerCollection nodeImportHanderCollection ;
        SQLException sqlException = null;
        for (Integer nodeId: nodeImportHanderMap.keySet()) {
            nodeImportHanderCollection = nodeImportHanderMap.get(nodeId);
            try {
                // Nodes whose handlers never loaded data, or all errored, are skipped.
                if (hasImportData(nodeImportHanderCollection)){
                    if (logger.logInfo()) {
                        logger.info("Node "+nodeId+"'s Connection commit");
                    }
                    nodeImportHanderCollection.getNodeConnection().commit();
                }else {
                    if (logger.logInfo()) {
                        logger.info("Node "+nodeId+"'s Connection do not need commit");
                    }
                }
            } catch (SQLException e) {
                for (OscarImportHandlerMeditor oscarImportHandlerMeditor: nodeImportHanderCollection.getImportHandlerList()) {
                    oscarImportHandlerMeditor.setHasError(true);
                    oscarImportHandlerMeditor.setSqlException(e);
                }
                if (sqlException == null){
                    sqlException = e;
                }else {
                    sqlException.setNextException(e);
                }
            }
        }
        if (sqlException != null){
            throw sqlException;
        }
    }

    /**
     * The handlers are flagged errored so they no longer count as successful, whether the rollback
     * succeeds or fails; a failed rollback's exception is also recorded.
     */
    public void rollback() throws SQLException {
        NodeImportHandlerCollection nodeImportHanderCollection ;
        SQLException sqlException = null;
        for (Integer nodeId: nodeImportHanderMap.keySet()) {
            nodeImportHanderCollection = nodeImportHanderMap.get(nodeId);
            try {
                if (hasImportData(nodeImportHanderCollection)){
                    if (logger.logInfo()) {
                        logger.info("Node "+nodeId+"'s Connection rollback");
                    }
                    nodeImportHanderCollection.getNodeConnection().rollback();
                    for (OscarImportHandlerMeditor oscarImportHandlerMeditor: nodeImportHanderCollection.getImportHandlerList()) {
                        oscarImportHandlerMeditor.setHasError(true);
                    }
                }else {
                    if (logger.logInfo()) {
                        logger.info("Node "+nodeId+"'s Connection do not need rollback");
                    }
                }
            } catch (SQLException e) {
                for (OscarImportHandlerMeditor oscarImportHandlerMeditor: nodeImportHanderCollection.getImportHandlerList()) {
                    oscarImportHandlerMeditor.setHasError(true);
                    oscarImportHandlerMeditor.setSqlException(e);
                }
                if (sqlException == null){
                    sqlException = e;
                }else {
                    sqlException.setNextException(e);
                }
            }
        }
        if (sqlException != null){
            throw sqlException;
        }
    }

    /**
     * True if any handler on the node has begun, is active and has no error, the same test
     * NodeGroupImportHandlerProxy uses for a successful target.
     */
    private boolean hasImportData(NodeImportHandlerCollection nodeImportHanderCollection){
        for (OscarImportHandlerMeditor oscarImportHandlerMeditor: nodeImportHanderCollection.getImportHandlerList()) {
            if (oscarImportHandlerMeditor.isBegin()&&oscarImportHandlerMeditor.isActiveNode()&&!oscarImportHandlerMeditor.isHasError()){
                return true;
            }
        }
        return false;
    }

    /**
     * Failures are only logged, so the loop reaches every node's connection; the map keeps its
     * entries afterwards.
     */
    public void close() {
        for (Integer nodeId: nodeImportHanderMap.keySet()) {
            try {
                nodeImportHanderMap.get(nodeId).getNodeConnection().close();
            } catch (SQLException e) {
                if (logger.logInfo()) {
                    logger.info("Node "+nodeId+" close failed!",e);
                }
            }
        }
    }

}
