/*
 * Declares the connection contract for a clustered database client by merging the PostgreSQL
 * driver's connection interfaces with java.sql.Connection and adding calls that reach a main
 * server and a set of node servers. Statement work runs through the cluster QueryExecutor it
 * returns. The other members look up which nodes hold a table, open per-node connections, build
 * import handlers for a table, and lock or unlock tables. Several settings are exposed as getter
 * and setter pairs.
 */
package com.fenvevo.cluster.core;

import org.postgresql.PGConnection;
import org.postgresql.core.Encoding;
import org.postgresql.core.Logger;
import org.postgresql.core.TypeInfo;
import org.postgresql.jdbc2.TimestampUtils;
import com.fenvevo.cluster.util.NodeServerInfo;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.core.ProviderImportHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Some methods here are also declared by the driver's core BaseConnection; redeclaring them is
 * legal as long as any return type is the same or a subtype.
 */
public interface BaseConnection extends PGConnection ,Connection, org.postgresql.core.BaseConnection {
    void cancelQuery() throws SQLException;

    ResultSet execSQLQuery(String sql) throws SQLException;

    ResultSet execSQLQuery(String sql, int resultSetType,
                           int resultSetConcurrency) throws SQLException;

    void execSQLUpdate(String sql) throws SQLException;

    /**
     * Narrows the driver's QueryExecutor return type to the cluster variant, so callers get its
     * node, replica and table-lock calls without a cast.
     */
    QueryExecutor getQueryExecutor();

    Object getObject(String type, String value) throws SQLException;

    Encoding getEncoding() throws SQLException;

    TypeInfo getTypeInfo();

    boolean haveMinimumCompatibleVersion(String version);

    boolean haveMinimumServerVersion(String version);

    byte[] encodeString(String str) throws SQLException;

    String escapeString(String str) throws SQLException;

    boolean getStandardConformingStrings();

    TimestampUtils getTimestampUtils();

    Logger getLogger();

    boolean getStringVarcharFlag();

    Connection getMainServerConnection() throws SQLException ;

    /**
     * Returns a raw Map with no declared key or value types; the typed overload further down is
     * keyed by Integer.
     */
    Map getNodeServerConnections() throws SQLException ;

    /**
     * Returns one flat int array per query, unlike getReplicaNodeInfo, which returns a
     * two-dimensional array.
     */
    int[] getTableNodeInfo(String table,int priority,int mode)throws SQLException;
    ImportHandler createDistributeImportHandler(String tableName) throws SQLException;

    ImportHandler createDistributeImportHandler(String tableName, String schemaName) throws SQLException;

    ImportHandler createDistributeImportHandler(String tableName, int importMode) throws SQLException;

    ProviderImportHandler createProviderImportHandler(String tableName)throws SQLException ;

    ProviderImportHandler createProviderImportHandler(String tableName, String schemaName)throws SQLException ;

    ProviderImportHandler createProviderImportHandler(String tableName, int importMode)throws SQLException ;

    /**
     * Same name and signature as the executor's holdOn, with holdOff as its counterpart.
     */
    boolean holdOn() throws SQLException;

    boolean holdOff() throws SQLException;
    /**
     * Takes the wanted node ids together with an existing map of the same Integer-to-Connection
     * type it returns.
     */
    Map<Integer,Connection> getNodeServerConnections(int[] nodeIds, Map<Integer, Connection> nodeServerConnections) throws SQLException;

    Map<Integer,NodeServerInfo> getNodeServerInfos()throws SQLException ;

    boolean isTcpKeepAlive();

    void setTcpKeepAlive(boolean tcpKeepAlive);
    int[][] getReplicaNodeInfo(String tableName,int priority) throws SQLException;

    boolean getConsistent(String tableName) throws SQLException;

    void sendSuccessNodes(String tableName, List<int[]> currentTask)throws SQLException;

    int getDBIDByTableName(String tableName) throws SQLException;

    int[] getAllNodeInfo() throws SQLException;
    /**
     * Declared as a pair with unlockTable; nothing in this interface makes a caller release a lock
     * it took.
     */
    void lockTable(String tableName)throws SQLException;
    void unlockTable(String tableName)throws SQLException;
    boolean checkClose();

    void setNodeLoginTimeOut(int nodeLoginTimeout);

    int getNodeLoginTimeOut();

    boolean isUseOneShot();

    int getDefaultFetchSize();

    /**
     * This flag and the import thread size are plain setter and getter pairs with no checked
     * range.
     */
    void setUseNewImportHandler(boolean useNewImportHandler);
    boolean isUseNewImportHandler();

    void setImportThreadSize(int importThreadSize);

    int getImportThreadSize();

    int getPerformancePriority()throws SQLException;
}
