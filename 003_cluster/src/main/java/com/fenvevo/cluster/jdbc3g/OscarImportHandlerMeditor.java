/*
 * Wraps one ImportHandler opened on a single target node's connection and tracks that node's state
 * during a multi-node import. createImportHandler must run first; it configures the handler from
 * the shared ImportParams and marks the node inactive if that fails. endRow encodes one row into
 * the handler's import stream and sets begin, and execute and cancel act only when the node is
 * active and at least one row was sent. Every wrapped failure passes through handlerSQLException,
 * which records the exception and the hasError flag before rethrowing, so callers can inspect the
 * node after catching.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.core.Logger;
import com.fenvevo.cluster.util.ImportParams;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.jdbc.OscarImportHandler;
import com.fenvevo.util.ColumnData;
import com.fenvevo.util.ImportStream;
import com.fenvevo.util.NullData;
import com.fenvevo.util.OSQLException;

import java.sql.Connection;
import java.sql.SQLException;

public class OscarImportHandlerMeditor {
    private ImportParams importParams;
    /**
     * Starts true; only a creation failure or setActiveNode turns it off, and after that endRow,
     * execute and cancel skip this node.
     */
    private boolean isActiveNode = true;
    private boolean hasError;
    /**
     * Becomes true on the first endRow call, even if sending that row fails; execute and cancel
     * check it so they do not touch a handler that never received data.
     */
    private boolean begin;
    /**
     * Stays null when creation fails, because handlerSQLException throws before the assignment at
     * the end of createImportHandler; the null checks in close, getUpdateCount and the setters
     * depend on this.
     */
    private ImportHandler hander;
    private String tableName;
    private String schemaName;
    private SQLException sqlException;
    private Integer targetNodeId;
    protected Logger logger;

    public OscarImportHandlerMeditor(String schemaName, String tableName,
                                     ImportParams importParams, Integer targetNodeId,Logger logger) {
        this.importParams = importParams;
        this.tableName = tableName;
        this.schemaName = schemaName;
        this.targetNodeId = targetNodeId;
        this.hasError = false;
        this.begin = false;
        this.logger=logger;
    }

    /**
     * conn must be a BaseConnection; a failed cast is not caught here, since only SQLException is
     * handled.
     */
    public void createImportHandler(Connection conn) throws SQLException {
        ImportHandler handler = null;
        try {
            // Fills a missing encoding from the connection. Because ImportParams itself is
            // changed, other meditors sharing the same params object, as the replica node group
            // does, inherit the first connection's encoding.
            if (importParams.getEncoding() == null) {
                importParams.setEncoding(((BaseConnection) conn).getEncoding());
            }

            handler = ((BaseConnection) conn).createImportHandler(schemaName,
                    tableName);
            handler.setBufferSize(importParams.getBufferSize());
            handler.setBufferProcessMode(importParams.isBufferProcessMode());
            // Column order is applied only when one is given; otherwise the handler keeps its own
            // default.
            if (importParams.getColumnOrder() != null) {
                handler.setColumnOrder(importParams.getColumnOrder());
            }
            handler.setHintParam(importParams.getHintParam());
        } catch (SQLException e) {
            // Marks the node inactive and closes any half-configured handler before recording and
            // rethrowing the error.
            isActiveNode = false;
            if (handler != null) {
                handler.close();
            }
            handlerSQLException(e);
        }
        this.hander = handler;
    }

    public boolean isActiveNode() {
        return isActiveNode;
    }

    public void setActiveNode(boolean isActiveNode) {
        this.isActiveNode = isActiveNode;
    }

    /**
     * Sends one row only while the node is active; on failure the underlying error becomes the
     * cause of a DATA_ERROR exception that names the node and table.
     */
    public void endRow(ColumnData[] columnDatas) throws SQLException {
        if (isActiveNode) {
            try {
                // Set before sending, so a row that fails midway still lets cancel reach the
                // handler.
                begin = true;
                sendData((OscarImportHandler) hander, columnDatas);
            } catch (SQLException e) {
                handlerSQLException(new PSQLException("taget node " + targetNodeId +
                        ", " + schemaName + "." + tableName + " endRow() function occor error",
                        PSQLState.DATA_ERROR, e));
            }
        }
    }

    /**
     * When the node is inactive or no row was ever sent, the handler is not executed and only the
     * reason is logged.
     */
    public void execute() throws SQLException {
        if (isActiveNode && begin) {
            try {
                if (logger.logInfo()) {
                    logger.info("target node " + targetNodeId + " execute() begin ");
                }
                hander.execute();
            } catch (SQLException e) {
                // The schema prefix is left out when schemaName is null in this message, unlike in
                // the other error messages.
                handlerSQLException(new PSQLException("taget node " + targetNodeId +
                        ", table " + (schemaName == null ? "" : schemaName + ".") +
                        tableName + " ,import execute() function occor error", PSQLState.DATA_ERROR, e));
            }

        } else {
            if (logger.logInfo()) {
                logger.info("target node " + targetNodeId +
                        " execute() not begin:cause isActiveNode " + isActiveNode + " begin " + begin);
            }
        }
    }

    /**
     * Writes one row in stream format: a 'D' marker, then a preWrite pass over all columns, then
     * an endWrite pass over the non-null columns, and finally setRowPosition. The handler is begun
     * lazily on the first row, and any pending stream error is raised before anything is written.
     */
    private void sendData(OscarImportHandler handler, ColumnData[] columnDatas) throws SQLException {
        if (!handler.isBegin()) handler.begin();
        handler.checkImportStreamException();
        ImportStream importStream = handler.getImportStream();
        try {
            importStream.writeChar('D');
        } catch (Exception e) {
            throw new OSQLException("OSCAR-00804", "88888", 107);
        }
        for (int i = 0; i < columnDatas.length; i++) {
            if (columnDatas[i] == null) {
                try {
                    // A null column is written by NullData according to the handler's
                    // nullDataProcessMode and gets no endWrite step.
                    NullData.preWirte(importStream, handler.nullDataProcessMode);
                } catch (SQLException e) {
                    throw new OSQLException("OSCAR-00801", "88888", 801);
                }
            } else {
                try {
                    columnDatas[i].preWrite(importStream);
                } catch (Exception e) {
                    throw new OSQLException("OSCAR-00804", "88888", 107);
                }
            }
        }
        // The second pass starts only after every column's preWrite has succeeded.
        for (int i = 0; i < columnDatas.length; i++) {
            if (columnDatas[i] != null) {
                try {
                    columnDatas[i].endWrite(importStream);
                } catch (Exception e) {
                    throw new OSQLException("OSCAR-00804", "88888", 107);
                }
            }
        }
        // Reached only when every column was written without error.
        importStream.setRowPosition();
    }

    /**
     * Uses the same guard as execute, so a node that never received a row is not cancelled.
     */
    public void cancel() throws SQLException {
        if (isActiveNode && begin) {
            try {
                hander.cancel();
            } catch (SQLException e) {
                handlerSQLException(new PSQLException("taget node " + targetNodeId +
                        ", " + schemaName + "." + tableName + " cancel() function occor error",
                        PSQLState.DATA_ERROR, e));
            }
        }

    }

    /**
     * Closes whenever a handler exists, regardless of the active or begin state.
     */
    public void close() throws SQLException {
        try {
            if (hander != null) {
                hander.close();
            }
        } catch (SQLException e) {
            handlerSQLException(new PSQLException("taget node " + targetNodeId +
                    ", " + schemaName + "." + tableName + " close() function occor error",
                    PSQLState.DATA_ERROR, e));
        }
    }

    /**
     * Stores the exception and sets hasError before throwing, so that state remains after the
     * caller catches; this method never returns normally.
     */
    private void handlerSQLException(SQLException sqlException) throws SQLException {
        this.sqlException = sqlException;
        hasError = true;
        throw sqlException;
    }

    public boolean isBegin() {
        return begin;
    }

    public void setBegin(boolean begin) {
        this.begin = begin;
    }

    public SQLException getSqlException() {
        return sqlException;
    }

    public void setSqlException(SQLException sqlException) {
        this.sqlException = sqlException;
    }

    /**
     * Returns 0 when no handler exists or the handler reports a negative count; for example, -1
     * becomes 0.
     */
    public int getUpdateCount() throws SQLException {
        if (hander == null) {
            return 0;
        }
        int updatedCount = hander.getUpdateCount();
        if (updatedCount < 0) {
            return 0;
        }
        return updatedCount;
    }

    /**
     * This setter and the ones after it do nothing until a handler has been created successfully.
     */
    public void setBufferProcessMode(boolean isBufferProcessMode) {
        if (hander == null) {
            return;
        }
        hander.setBufferProcessMode(isBufferProcessMode);
    }

    public void setBufferSize(int paramBufferSize) {
        if (hander == null) {
            return;
        }
        hander.setBufferSize(paramBufferSize);
    }

    public void setColumnOrder(String columnSorts) throws SQLException {
        if (hander == null) {
            return;
        }
        hander.setColumnOrder(columnSorts);
    }

    public void setHintParam(String hintParam) throws SQLException {
        if (hander == null) {
            return;
        }
        hander.setHintParam(hintParam);
    }

    public void setNullDataProcessMode(int mode) throws SQLException {
        if (hander == null) {
            return;
        }
        hander.setNullDataProcessMode(mode);
    }

    public void setImportBlockParam(int blocksize) {
        if (hander == null) {
            return;
        }
        hander.setImportBlockParam(blocksize);
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }
}
