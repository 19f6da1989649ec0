/*
 * Bulk-imports rows into a cluster table by fanning each row out to one handler per original node.
 * The constructor locks the table, reads its metadata and its map of original node IDs to target
 * node IDs, lets a subclass finish setup, unlocks, and then builds one NodeGroupImportHandlerProxy
 * per original node. Column setters convert each value with ProtocolTypeConverter into a ByteData
 * or StreamData holder in the row buffer of the ImportParams that every group handler is given.
 * execute runs every group, then rolls back or commits all node connections, reports succeeded
 * nodes to the server, and finally totals update counts and resets group status.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.BaseConnection;
import org.postgresql.core.Logger;
import com.fenvevo.cluster.util.ClusterImportHandlerPSQLException;
import com.fenvevo.cluster.util.ClusterInfo;
import org.postgresql.util.GT;
import com.fenvevo.cluster.util.ImportMode;
import com.fenvevo.cluster.util.ImportParams;
import com.fenvevo.cluster.util.MetaDataUtil;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.protocol.ProtocolTypeConverter;
import com.fenvevo.util.ByteData;
import com.fenvevo.util.ColumnData;
import com.fenvevo.util.ColumnDataFactory;
import com.fenvevo.util.ImportStream;
import com.fenvevo.util.OSQLException;
import com.fenvevo.util.StreamData;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class ImportHandlerBasicProxy implements ImportHandler {
    /**
     * Filled by initImportHandler in the key order of nodesMap; every value is a
     * NodeGroupImportHandlerProxy, which several methods rely on when they cast.
     */
    protected Map<Integer, ImportHandler> nodesImportHandler; //originalNodeId, ImportHandler
    /**
     * Issues the ByteData and StreamData holders stored in row cells; clearRow resets it after
     * emptying the row.
     */
    protected ColumnDataFactory factory = new ColumnDataFactory();
    /**
     * Set by close; from then on checkClosed rejects every column setter.
     */
    protected boolean isClosed = false;
    /**
     * Passed to each group handler's constructor; holds the current row buffer, the encoding and
     * the import settings.
     */
    protected ImportParams importParams = new ImportParams();
    protected ClusterInfo clusterInfo;
    protected TableInfo tableInfo;
    /**
     * FULL when the caller passed DEFAULT; getNodeInfos passes it to getReplicaNodeInfo.
     */
    protected int importMode;
    protected Logger logger;
    protected NodesConnectionManager nodesConnectionManager;
    /**
     * Recomputed at the end of every execute, failed or not, from the sum of the group handlers'
     * counts.
     */
    protected int updateCount = 0;
    /**
     * Original node ID to its target node IDs, in the order the server returned them; null until
     * getNodeInfos returns, which handlerSQLException tests.
     */
    Map<Integer, List<Integer>> nodesMap;

    /**
     * Requires a cluster BaseConnection, since it is cast to that type throughout.
     */
    protected ImportHandlerBasicProxy(Connection connection, TableInfo tableInfo, int mode) throws SQLException {
        this.logger = ((BaseConnection) connection).getLogger();
        Properties properties = new Properties();
        // Node request timeout in milliseconds, taken from the login timeout in seconds: for
        // example, 30 becomes "30000".
        properties.put("REQUESTTIMEOUT", String.valueOf(((BaseConnection) connection).getNodeLoginTimeOut() * 1000));
        properties.put("VERIFYPOOLCONNECTION", "true");
        // Created before any step can fail, so close can always release it.
        this.nodesConnectionManager = new NodesConnectionManager(properties, this.logger);
        if (this.logger.logInfo()) {
            this.logger.info("Cluster Bulk Import Start,tableName: " + tableInfo.getTableName() + ",importMode:" + mode);
        }

        // The default mode is treated as full mode; every other value is passed on unchanged.
        this.importMode = mode == ImportMode.DEFAULT ? ImportMode.FULL : mode;
        this.clusterInfo = new ClusterInfo();
        this.clusterInfo.setClusterConn((BaseConnection) connection);
        this.clusterInfo.setNodeServerInfos(this.clusterInfo.getClusterConn().getNodeServerInfos());
        this.tableInfo = tableInfo;

        // the table stays locked only while its metadata and node layout are read
        try {
            this.clusterInfo.getClusterConn().lockTable(tableInfo.getTableNameWithQuotation());
            boolean consistent = this.clusterInfo.getClusterConn().getConsistent(tableInfo.getTableNameWithQuotation());
            tableInfo.setDbId(this.clusterInfo.getClusterConn().getDBIDByTableName(tableInfo.getTableName()));
            // The consistent flag stored here decides, in handlerSQLException, whether node errors
            // abort the import or are only logged.
            tableInfo.setConsistent(consistent);
            tableInfo.setColumnList(MetaDataUtil.getColumnList(connection, tableInfo.getTableName()));
            tableInfo.setColumnCount(tableInfo.getColumnList().size());
            // The row buffer holds one slot per table column; a later setColumnOrder call replaces
            // it with one sized to the token count, or to the column count again for a null order.
            this.importParams.setRowDatas(new ColumnData[tableInfo.getColumnCount()]);
            // Needs importMode and tableInfo to be set first, because both feed the node layout
            // query.
            this.nodesMap = this.getNodeInfos();
            // Subclass hook; it runs while the table is locked and after nodesMap is known.
            this.otherInfoInit();
        } catch (SQLException e) {
            // Whether this rethrows depends on handlerSQLException; with a consistent table, or
            // before the node handlers exist, the exception always propagates.
            this.handlerSQLException(e);
        } finally {
            try {
                // Runs even when the reads failed; an unlock error is filtered the same way as
                // other errors.
                this.clusterInfo.getClusterConn().unlockTable(tableInfo.getTableNameWithQuotation());
            } catch (SQLException e) {
                this.handlerSQLException(e);
            }

        }

        try {
            // Handlers are built after unlocking; on failure, close releases any groups already
            // built and the connection manager before the exception is rethrown.
            this.initImportHandler(this.nodesMap);
        } catch (SQLException e) {
            this.close();
            throw e;
        }

    }

    protected abstract void otherInfoInit() throws SQLException;


    /**
     * Adds a group handler only for original nodes not yet mapped, and counts an existing entry as
     * active. If no group has an active target node, it throws one exception that holds each
     * group's all-failed exception, keyed by original node ID.
     */
    protected void initImportHandler(Map<Integer, List<Integer>> nodeGroups) throws SQLException {
        boolean hasActiveTargetNode = false;
        if (this.nodesImportHandler == null) {
            this.nodesImportHandler = new LinkedHashMap<Integer, ImportHandler>();
        }

        Set<Integer> keys = nodeGroups.keySet();
        Iterator<Integer> keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {
            int oriNodeId = keyIterator.next();
            if (!this.nodesImportHandler.containsKey(oriNodeId)) {
                if (this.logger.logInfo()) {
                    this.logger.info("Create NodeGroup's ImportHandler. originalNodeId:" + oriNodeId);
                    StringBuffer buffer = new StringBuffer("NodeGroup " + oriNodeId + "'s Node IDs is ");
                    List<Integer> targetNodeIds = nodeGroups.get(oriNodeId);

                    for (Integer targetNodeId : targetNodeIds) {
                        buffer.append(targetNodeId + ",");
                    }

                    // Drops the trailing comma: targets 3 and 5 of group 1 are logged as
                    // "NodeGroup 1's Node IDs is 3,5".
                    this.logger.info(buffer.substring(0, buffer.length() - 1));
                }

                NodeGroupImportHandlerProxy nodeGroupImportHandler = new NodeGroupImportHandlerProxy(oriNodeId, nodeGroups.get(oriNodeId),
                        this.importParams, this.tableInfo, this.clusterInfo, this.nodesConnectionManager, this.logger);
                // One group with an active target node is enough for the import to go ahead.
                if (nodeGroupImportHandler.hasActiveTargetNode && !hasActiveTargetNode) {
                    hasActiveTargetNode = true;
                }

                this.nodesImportHandler.put(oriNodeId, nodeGroupImportHandler);
            } else if (!hasActiveTargetNode) {
                hasActiveTargetNode = true;
            }
        }

        if (!hasActiveTargetNode) {
            ClusterImportHandlerPSQLException importHandlerException = new ClusterImportHandlerPSQLException("all target nodes's import handler create failed", PSQLState.SYSTEM_ERROR);
            // Walks the same key set again to collect why each group failed.
            Iterator<Integer> failedKeyIterator = keys.iterator();

            while (failedKeyIterator.hasNext()) {
                int originalNodeId = failedKeyIterator.next();
                NodeGroupImportHandlerProxy nodeGroupImportHandler = (NodeGroupImportHandlerProxy) this.nodesImportHandler.get(originalNodeId);
                SQLException allFailedException = nodeGroupImportHandler.getAllFailedException();
                importHandlerException.putSQLException(originalNodeId, allFailedException);
            }

            throw importHandlerException;
        }
    }

    /**
     * Each server row is [originalNodeId, targetNodeId]; only rows before the first one whose
     * original ID is -1 are kept. Rows with the same original ID are grouped in arrival order:
     * rows [1,3], [1,5], [2,4], [-1,…] give {1: [3, 5], 2: [4]}.
     */
    protected Map<Integer, List<Integer>> getNodeInfos() throws SQLException {
        int[][] nodeInfos = null;
        int[][] nodeTable = this.clusterInfo.getClusterConn().getReplicaNodeInfo(this.tableInfo.getTableNameWithQuotation(), this.importMode);

        for (int i = 0; i < nodeTable.length; ++i) {
            if (nodeTable[i][0] == -1) {
                nodeInfos = new int[i][2];
                // Copies the row references, which replace the rows just allocated.
                System.arraycopy(nodeTable, 0, nodeInfos, 0, i);
                break;
            }
        }

        if (this.logger.logInfo()) {
            this.logger.info("get table‘s node info");
        }

        Map<Integer, List<Integer>> nodes = new LinkedHashMap<Integer, List<Integer>>();

        for (int n = 0; n < nodeInfos.length; ++n) {
            int oriNodeId = nodeInfos[n][0];
            int targetNodeId = nodeInfos[n][1];
            if (this.logger.logInfo()) {
                this.logger.info("oriNodeId:  " + oriNodeId + " targetNodeId :" + targetNodeId);
            }

            if (!nodes.containsKey(oriNodeId)) {
                List<Integer> newList = new ArrayList<Integer>();
                nodes.put(oriNodeId, newList);
                newList.add(targetNodeId);
            } else {
                nodes.get(oriNodeId).add(targetNodeId);
            }
        }

        return nodes;
    }

    /**
     * Warning handling, beginRow, getConnection and getImportStream are not offered at the cluster
     * level and throw UnsupportedOperationException.
     */
    public void addWarning(SQLWarning warning) {
        throw new UnsupportedOperationException("Currently addWarning method not supported");
    }

    public void addWarning(String warningMsg, String warningsSQLState) {
        throw new UnsupportedOperationException("Currently addWarning method not supported");
    }

    public SQLWarning getWarnings() throws SQLException {
        throw new UnsupportedOperationException("Currently getWarnings method not supported");
    }

    public void beginRow() throws SQLException {
        throw new UnsupportedOperationException("Currently beginRow method not supported");
    }

    public void clearWarnings() throws SQLException {
        throw new UnsupportedOperationException("Currently clearWarnings method not supported");
    }

    /**
     * Empties each filled cell and nulls its slot so the next row starts blank; the buffer keeps
     * its length. The factory that issued the holders is reset only after every cell is cleared.
     */
    public void clearRow() throws SQLException {
        for (int j = 0; j < this.importParams.getRowDatas().length; ++j) {
            if (this.importParams.getRowDatas()[j] != null) {
                this.importParams.getRowDatas()[j].clear();
                this.importParams.getRowDatas()[j] = null;
            }
        }

        this.factory.reset();
    }

    /**
     * Tries to cancel every group even when some fail; the failures are chained in order behind
     * the first one, which is then thrown.
     */
    public void cancel() throws SQLException {
        SQLException allException = null;
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandle = iterator.next();

            try {
                nodeImportHandle.cancel();
            } catch (SQLException e) {
                allException = this.handlerLoopException(allException, e);
            }
        }

        this.checkException(allException);
    }

    /**
     * Refreshes node state, then runs the groups in map order. The first group failure stops the
     * loop, rolls back every node connection through the manager, and is rethrown. Commit errors
     * go through handlerSQLException, so for an inconsistent table they may only be logged. The
     * method returns true whenever it does not throw.
     */
    public boolean execute() throws SQLException {
        this.clusterInfo.setNodesState(MetaDataUtil.getNodeState(this.clusterInfo.getClusterConn()));
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        try {
            try {
                while (iterator.hasNext()) {
                    ImportHandler nodeImportHandler = iterator.next();
                    nodeImportHandler.execute();
                }
            } catch (SQLException e) {
                try {
                    this.nodesConnectionManager.rollback();
                } catch (SQLException rollbackException) {
                    // Chains the rollback error onto the original so that both reach the caller.
                    e.setNextException(rollbackException);
                }

                throw e;
            }

            try {
                this.nodesConnectionManager.commit();
            } catch (SQLException e) {
                this.handlerSQLException(e);
            }

            // Succeeded nodes are reported only after the commit has passed the error filter.
            this.sendSuccessNodes();
        } finally {
            // Runs even on failure, so getUpdateCount and group status reflect this attempt either
            // way.
            this.updateCount = this.reCalUpdateCount();
            this.clearImportHandlerStatues();
        }

        return true;
    }

    /**
     * Resets each group's status so the next execute starts fresh; it casts every handler to
     * NodeGroupImportHandlerProxy.
     */
    protected void clearImportHandlerStatues() {
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();
            NodeGroupImportHandlerProxy nodeGroup = (NodeGroupImportHandlerProxy) nodeImportHandler;
            nodeGroup.clearStatus();
        }

    }

    /**
     * Collects the node pairs from each group's getSuccessTargetNode in nodesMap order and sends
     * them to the server in one call if there are any.
     */
    protected void sendSuccessNodes() throws SQLException {
        List<int[]> toBeSendNodes = null;
        Set<Integer> keys = this.nodesMap.keySet();
        Iterator<Integer> keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {
            int originalNodeId = keyIterator.next();
            NodeGroupImportHandlerProxy nodeGroupHandler = (NodeGroupImportHandlerProxy) this.nodesImportHandler.get(originalNodeId);
            if (toBeSendNodes == null) {
                // The first group's list becomes the accumulator, and later groups' lists are
                // appended to it.
                toBeSendNodes = nodeGroupHandler.getSuccessTargetNode(this.nodesMap.get(originalNodeId));
            } else {
                toBeSendNodes.addAll(nodeGroupHandler.getSuccessTargetNode(this.nodesMap.get(originalNodeId)));
            }
        }

        if (toBeSendNodes.size() > 0) {
            if (this.logger.logInfo()) {
                this.logger.info("Send Import Success Nodes to Server:");
                Iterator<int[]> nodeIterator = toBeSendNodes.iterator();

                while (nodeIterator.hasNext()) {
                    int[] node = nodeIterator.next();
                    // Each entry is logged as its two numbers, separated by a comma.
                    this.logger.info(node[0] + "," + node[1]);
                }
            }

            this.clusterInfo.getClusterConn().sendSuccessNodes(this.tableInfo.getTableNameWithQuotation(), toBeSendNodes);
        }

    }

    /**
     * Marks the handler closed first so setters fail from now on. It then closes every group
     * despite errors, closes the connection manager, and only then throws the chained group
     * errors.
     */
    public void close() throws SQLException {
        SQLException allException = null;
        this.isClosed = true;
        // Null when the constructor failed before initImportHandler built the map.
        if (this.nodesImportHandler != null) {
            Collection<ImportHandler> values = this.nodesImportHandler.values();
            Iterator<ImportHandler> iterator = values.iterator();

            while (iterator.hasNext()) {
                ImportHandler importHandler = iterator.next();

                try {
                    importHandler.close();
                } catch (SQLException e) {
                    allException = this.handlerLoopException(allException, e);
                }
            }
        }

        if (this.nodesConnectionManager != null) {
            this.nodesConnectionManager.close();
        }

        this.checkException(allException);
    }

    /**
     * Builds a chain: the first error is the head, and each later one is added with
     * setNextException, so errors A then B yield A followed by B.
     */
    private SQLException handlerLoopException(SQLException allException, SQLException e) {
        if (this.logger.logInfo()) {
            this.logger.info(e.getStackTrace().toString());
        }

        if (allException == null) {
            allException = e;
        } else {
            allException.setNextException(e);
        }

        return allException;
    }

    /**
     * Rethrows for consistent tables or before the node layout and handlers are known. Otherwise it
     * throws only if a group that has begun has failed on all its nodes, and just logs the rest.
     */
    private void handlerSQLException(SQLException e) throws SQLException {
        if (this.tableInfo.isConsistent()) {
            throw e;
        } else if (this.nodesMap == null || this.nodesImportHandler == null) {
            throw e;
        } else {
            Set<Integer> keys = this.nodesMap.keySet();
            Iterator<Integer> keyIterator = keys.iterator();

            while (keyIterator.hasNext()) {
                int originalNodeId = keyIterator.next();
                NodeGroupImportHandlerProxy nodeGroupImportHandler = (NodeGroupImportHandlerProxy) this.nodesImportHandler.get(originalNodeId);
                // Groups that have not begun are skipped; the first begun group that failed on all
                // its nodes ends the loop by throwing its combined exception.
                if (nodeGroupImportHandler.isbegin) {
                    if (nodeGroupImportHandler.isAllFailed()) {
                        throw nodeGroupImportHandler.getAllFailedException(e);
                    }

                    if (this.logger.logInfo()) {
                        this.logger.info(e.getStackTrace().toString());
                    }
                }
            }

        }
    }

    /**
     * Lets the loops above finish every handler before a collected error is raised.
     */
    private void checkException(SQLException allException) throws SQLException {
        if (allException != null) {
            throw allException;
        }
    }

    public com.fenvevo.core.BaseConnection getConnection() throws SQLException {
        throw new UnsupportedOperationException("Currently getConnection method not supported");
    }

    public ImportStream getImportStream() {
        throw new UnsupportedOperationException("Currently getImportStream method not supported");
    }

    /**
     * The total stored by the last execute; 0 before the first one.
     */
    public int getUpdateCount() throws SQLException {
        return this.updateCount;
    }

    /**
     * Sums every group's count; a group whose count cannot be read adds nothing and is only
     * logged.
     */
    private int reCalUpdateCount() {
        int totalUpdateCount = 0;
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();

            try {
                totalUpdateCount += nodeImportHandler.getUpdateCount();
            } catch (SQLException e) {
                if (this.logger.logInfo()) {
                    this.logger.info(e.getStackTrace().toString());
                }
            }
        }

        return totalUpdateCount;
    }

    /**
     * This setter and the three after it store the value in ImportParams first, then forward it to
     * every group handler.
     */
    public void setBufferProcessMode(boolean isBufferProcess) {
        this.importParams.setBufferProcessMode(isBufferProcess);
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();
            nodeImportHandler.setBufferProcessMode(isBufferProcess);
        }

    }

    public void setBufferSize(int bufSize) {
        this.importParams.setBufferSize(bufSize);
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();
            nodeImportHandler.setBufferSize(bufSize);
        }

    }

    public void setColumnOrder(String columnOrder) throws SQLException {
        this.importParams.setColumnOrder(columnOrder);
        // StringTokenizer skips empty tokens, so "a,c,d" gives 3 slots and "a,,b" gives 2; a null
        // order falls back to the table column count. Values already set in the old buffer are
        // dropped.
        int col = columnOrder == null ? this.tableInfo.getColumnCount() : new StringTokenizer(columnOrder, ",").countTokens();
        this.importParams.setRowDatas(new ColumnData[col]);
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();
            nodeImportHandler.setColumnOrder(columnOrder);
        }

    }

    public void setHintParam(String hint) throws SQLException {
        this.importParams.setHintParam(hint);
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();
            nodeImportHandler.setHintParam(hint);
        }

    }

    public void setNullDataProcessMode(int nullDataProcessMode) throws SQLException {
        this.importParams.setNullDataProcessMode(nullDataProcessMode);
        Collection<ImportHandler> values = this.nodesImportHandler.values();
        Iterator<ImportHandler> iterator = values.iterator();

        while (iterator.hasNext()) {
            ImportHandler nodeImportHandler = iterator.next();
            nodeImportHandler.setNullDataProcessMode(nullDataProcessMode);
        }

    }

    /**
     * The row cache is used only when buffer process mode is off.
     */
    public boolean writeWithRowCache() {
        return !this.importParams.isBufferProcessMode();
    }

    /**
     * The import block parameter is kept in ImportParams only and is not forwarded to the group
     * handlers.
     */
    public int getImportBlockParam() {
        return this.importParams.getImportBlockParam();
    }

    public void setImportBlockParam(int importBlockParam) {
        this.importParams.setImportBlockParam(importBlockParam);
    }

    /**
     * Setters take 1-based JDBC indexes and store at index minus 1; an index outside the row
     * buffer raises ArrayIndexOutOfBoundsException.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        this.checkClosed();
        // Converted to server bytes with the encoding held in ImportParams, then size-checked in
        // setRowDataByIndex.
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        this.checkClosed();
        // Streams are stored as they are in a StreamData holder, with no encoding conversion.
        this.setRowDataByIndex(parameterIndex - 1, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, x, length);
    }

    /**
     * A null blob goes to setNull; otherwise its binary stream is read into the cell.
     */
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, x.getBinaryStream());
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setBytes(int parameterIndex, byte[] bytes) throws SQLException {
        this.checkClosed();
        if (bytes == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(bytes, this.importParams.getEncoding()));
        }
    }

    /**
     * A null clob goes to setNull; otherwise its ASCII stream is read into the cell.
     */
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, x.getAsciiStream());
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }
    }

    /**
     * The calendar is not used; conversion is the same as in the two-argument setDate.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    /**
     * Only checks the closed state; the slot is not written, so it keeps its current value, which
     * is null after clearRow.
     */
    public void setNull(int parameterIndex) throws SQLException {
        this.checkClosed();
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        this.checkClosed();
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.checkClosed();
    }

    /**
     * Dispatches on the runtime type in a fixed order. Null maps to setNull with Types.OTHER, and
     * any unlisted type is sent as its toString text: for example, a Character 'x' becomes the
     * string "x".
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex, Types.OTHER);
        } else {
            if (x instanceof Byte) {
                this.setByte(parameterIndex, ((Byte) x).byteValue());
            } else if (x instanceof String) {
                this.setString(parameterIndex, (String) x);
            } else if (x instanceof BigDecimal) {
                this.setBigDecimal(parameterIndex, (BigDecimal) x);
            } else if (x instanceof Short) {
                this.setShort(parameterIndex, ((Short) x).shortValue());
            } else if (x instanceof Integer) {
                this.setInt(parameterIndex, ((Integer) x).intValue());
            } else if (x instanceof Long) {
                this.setLong(parameterIndex, ((Long) x).longValue());
            } else if (x instanceof Float) {
                this.setFloat(parameterIndex, ((Float) x).floatValue());
            } else if (x instanceof Double) {
                this.setDouble(parameterIndex, ((Double) x).doubleValue());
            } else if (x instanceof byte[]) {
                this.setBytes(parameterIndex, (byte[]) x);
            } else if (x instanceof Date) {
                this.setDate(parameterIndex, (Date) x);
            } else if (x instanceof Time) {
                this.setTime(parameterIndex, (Time) x);
            } else if (x instanceof Timestamp) {
                this.setTimestamp(parameterIndex, (Timestamp) x);
            } else if (x instanceof Boolean) {
                this.setBoolean(parameterIndex, ((Boolean) x).booleanValue());
            } else if (x instanceof InputStream) {
                this.setBinaryStream(parameterIndex, (InputStream) x);
            } else if (x instanceof Blob) {
                this.setBlob(parameterIndex, (Blob) x);
            } else if (x instanceof Clob) {
                this.setClob(parameterIndex, (Clob) x);
            } else {
                this.setString(parameterIndex, x.toString());
            }

        }
    }

    /**
     * The target SQL type is ignored; the value's runtime type alone picks the conversion.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        this.setObject(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        this.checkClosed();
        this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
    }

    /**
     * Does not check the closed state itself; the setString and setNull calls it makes both do.
     */
    public void setString(int parameterIndex, char[] s) throws SQLException {
        if (s == null) {
            this.setNull(parameterIndex);
        } else {
            this.setString(parameterIndex, String.valueOf(s));
        }

    }

    public void setString(int parameterIndex, String x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }

    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, ProtocolTypeConverter.convertToServer(x, this.importParams.getEncoding()));
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x) throws SQLException {
        this.checkClosed();
        if (x == null) {
            this.setNull(parameterIndex);
        } else {
            this.setRowDataByIndex(parameterIndex - 1, x);
        }
    }

    /**
     * Rejects any column write after close with an OSQLException that carries fixed codes.
     */
    public void checkClosed() throws SQLException {
        if (this.isClosed) {
            throw new OSQLException("OSCAR-00409", "88888", 409);
        }
    }

    public void setRowDataByIndex(int index, byte[] data) throws SQLException {
        // Limits a converted value to 32767 bytes: 32767 is accepted and 32768 is rejected. A null
        // array passes the check and is stored in its holder.
        if (data != null && data.length > 32767) {
            throw new SQLException("Error,data length is too long!");
        } else {
            ByteData tempByte = (ByteData) this.factory.getByteData();
            tempByte.setBuffer(data);
            this.importParams.getRowDatas()[index] = tempByte;
        }
    }

    public void setRowDataByIndex(int index, InputStream is) throws SQLException {
        StreamData streamData = (StreamData) this.factory.getStreamData();
        // Passes 0 as the length to StreamData.read, the same value the length-taking overload
        // uses for lengths above Integer.MAX_VALUE.
        streamData.read(is, 0);
        this.importParams.getRowDatas()[index] = streamData;
    }

    public void setRowDataByIndex(int index, InputStream is, long length) throws SQLException {
        StreamData streamData = (StreamData) this.factory.getStreamData();
        // A length that does not fit an int is passed as 0: 3000000000 goes as 0, while 1024 goes
        // as 1024.
        if (length > Integer.MAX_VALUE) {
            streamData.read(is, 0);
        } else {
            streamData.read(is, (int) length);
        }

        this.importParams.getRowDatas()[index] = streamData;
    }

    /**
     * Character streams are rejected with a PSQLException in the NOT_IMPLEMENTED state.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        this.unimplementError();
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        this.unimplementError();
    }

    private void unimplementError() throws SQLException {
        throw new PSQLException(GT.tr("current methord is not implemented yet"), PSQLState.NOT_IMPLEMENTED);
    }
}
