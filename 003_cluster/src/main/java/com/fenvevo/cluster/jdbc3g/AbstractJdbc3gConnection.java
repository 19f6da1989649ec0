/*
 * Extends the PostgreSQL connection with cluster operations. The coordinator session comes from
 * the base class, and every catalog-backed call goes through one lazily created QueryExecutorImpl
 * bound to this same connection. Tuning values are read once in the constructor through property,
 * which falls back to the defaults in Driver.knownProperties. Node connections are built from the
 * node catalog through NodesConnectionPool, and import handlers come from ImportHandlerFactory,
 * optionally wrapped as provider handlers.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.cluster.core.QueryExecutor;
import com.fenvevo.cluster.core.QueryExecutorImpl;
import com.fenvevo.cluster.util.ImportMode;
import com.fenvevo.cluster.util.NodeServerInfo;
import com.fenvevo.cluster.util.NodesConnectionPool;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.core.ProviderImportHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Cluster connection: the coordinator session is opened by the PostgreSQL base, the connection
 * properties listed in Driver.knownProperties are read under those names, and the cluster calls
 * are answered through the cluster QueryExecutor.
 */
public abstract class AbstractJdbc3gConnection extends org.postgresql.jdbc3g.AbstractJdbc3gConnection implements BaseConnection {
    /**
     * Login and URL data are kept so that getMainServerConnection can open a second connection
     * with the same settings.
     */
    private final String user;
    private final String database;
    private final Properties info;
    private final String url;
    private QueryExecutor queryExecutor;
    /**
     * Not read from the connection properties; it starts false and changes through
     * setTcpKeepAlive.
     */
    private boolean tcpKeepAlive;
    private boolean useOneShot;
    /**
     * Also not read from the properties; it starts false until its setter is called.
     */
    private boolean useNewImportHandler;
    private int defaultFetchSize;
    private int nodeLoginTimeOut;
    private int importThreadSize;

    public AbstractJdbc3gConnection(String host, int port, String user, String database, Properties info, String url) throws SQLException {
        // The base constructor opens the coordinator session before any property is read here.
        // Each numeric property must parse as an int, or construction ends with
        // NumberFormatException.
        super(host, port, user, database, info, url);
        this.user = user;
        this.database = database;
        this.info = info;
        this.url = url;
        // Boolean.valueOf gives true only for "true" in any case; other text, or null with no
        // listed default, gives false.
        useOneShot = Boolean.valueOf(property("USEONESHOT"));
        setPrepareThreshold(Integer.parseInt(property("PREPARETHRESHOLD")));
        defaultFetchSize = Integer.parseInt(property("FETCHSIZE"));
        nodeLoginTimeOut = Integer.parseInt(property("NODELOGINTIMEOUT"));
        importThreadSize = Integer.parseInt(property("IMPORTTHREADSIZE"));
    }

    /**
     * A connection property under its Driver.knownProperties name, or the default listed there.
     */
    private String property(String name) {
        // Each row of Driver.knownProperties holds the name at index 0 and the default at index 3,
        // and that default is cast to String. A name not listed there has no default, so the
        // property's value or null is returned.
        for (Object[] known : Driver.knownProperties) {
            if (known[0].equals(name)) {
                return info.getProperty(name, (String) known[3]);
            }
        }
        return info.getProperty(name);
    }

    public QueryExecutor getQueryExecutor() {
        // Created on first use and then reused; it wraps the base executor together with this
        // connection, so cluster SQL runs in this connection's own session.
        if (queryExecutor == null) {
            queryExecutor = new QueryExecutorImpl(super.getQueryExecutor(), this);
        }
        return queryExecutor;
    }

    /**
     * Opens a connection to the cluster's main coordinator server, with this connection's login.
     */
    public Connection getMainServerConnection() throws SQLException {
        // Each call opens a new connection to the first main server in host and port order,
        // reusing this connection's user, database, properties and URL, and the caller must close
        // it. HOST and PORT are read in upper case because the query helper upper-cases labels.
        Map main = getQueryExecutor().getMainServerInfo();
        return new Jdbc3gConnection((String) main.get("HOST"), (Integer) main.get("PORT"), user, database, info, url);
    }

    public Map<Integer, NodeServerInfo> getNodeServerInfos() throws SQLException {
        Map<Integer, NodeServerInfo> infos = new LinkedHashMap<Integer, NodeServerInfo>();
        // The catalog's state column is not copied, and a repeated node id would keep its last
        // row.
        for (Map row : getQueryExecutor().getNodeServerInfos()) {
            NodeServerInfo node = new NodeServerInfo();
            node.setNodeId((Integer) row.get("NODEID"));
            node.setHost((String) row.get("HOST"));
            node.setPort((Integer) row.get("PORT"));
            node.setDbName((String) row.get("DBNAME"));
            node.setUser((String) row.get("USERNAME"));
            node.setPassword((String) row.get("PASSWORD"));
            infos.put(node.getNodeId(), node);
        }
        return infos;
    }

    public Map getNodeServerConnections() throws SQLException {
        // Asks for every catalog node with a fresh map, so no connection is reused between calls.
        return getNodeServerConnections(getAllNodeInfo(), new LinkedHashMap<Integer, Connection>());
    }

    /**
     * Adds a connection for each wanted node that the map does not hold yet.
     */
    public Map<Integer, Connection> getNodeServerConnections(int[] nodeIds, Map<Integer, Connection> nodeServerConnections) throws SQLException {
        // The node catalog is read again on every call. REQUESTTIMEOUT is passed in milliseconds,
        // e.g. a login timeout of 10 gives "10000".
        Map<Integer, NodeServerInfo> infos = getNodeServerInfos();
        Properties properties = new Properties();
        properties.put("REQUESTTIMEOUT", String.valueOf(getNodeLoginTimeOut() * 1000));
        for (int nodeId : nodeIds) {
            // Ids already in the map are skipped, so a caller can pass its open connections and
            // get only the missing ones added. An unknown id throws, and connections added before
            // it stay in the map.
            if (!nodeServerConnections.containsKey(nodeId)) {
                if (!infos.containsKey(nodeId)) {
                    throw new SQLException("no data node " + nodeId);
                }
                nodeServerConnections.put(nodeId, NodesConnectionPool.getNodeConnection(infos.get(nodeId), properties));
            }
        }
        return nodeServerConnections;
    }

    /**
     * The nodes that hold the table's own rows under the given import mode.
     */
    public int[] getTableNodeInfo(String table, int priority, int mode) throws SQLException {
        // Keeps the first node of each pair up to the -1 marker, without repeats and in first-seen
        // order: pairs (1,2), (1,3), (2,3) give [1, 2].
        Set<Integer> nodes = new LinkedHashSet<Integer>();
        for (int[] row : getReplicaNodeInfo(table, mode)) {
            if (row[0] == -1) {
                break;
            }
            nodes.add(row[0]);
        }
        return nodes.stream().mapToInt(Integer::intValue).toArray();
    }

    public int[] getAllNodeInfo() throws SQLException {
        // Node ids come in the catalog query's ascending order.
        return getNodeServerInfos().keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public ImportHandler createDistributeImportHandler(String tableName) throws SQLException {
        return ImportHandlerFactory.createImportHandler(this, tableName, ImportMode.DEFAULT);
    }

    public ImportHandler createDistributeImportHandler(String tableName, String schemaName) throws SQLException {
        // The names are joined as schema.table, e.g. "public.demo", with no quoting.
        return ImportHandlerFactory.createImportHandler(this, schemaName + "." + tableName, ImportMode.DEFAULT);
    }

    public ImportHandler createDistributeImportHandler(String tableName, int importMode) throws SQLException {
        return ImportHandlerFactory.createImportHandler(this, tableName, importMode);
    }

    public ProviderImportHandler createProviderImportHandler(String tableName) throws SQLException {
        return provide(createDistributeImportHandler(tableName));
    }

    public ProviderImportHandler createProviderImportHandler(String tableName, String schemaName) throws SQLException {
        return provide(createDistributeImportHandler(tableName, schemaName));
    }

    public ProviderImportHandler createProviderImportHandler(String tableName, int importMode) throws SQLException {
        return provide(createDistributeImportHandler(tableName, importMode));
    }

    /**
     * Offers a distributed import handler as the provider handler of its table.
     */
    private static ProviderImportHandler provide(final ImportHandler handler) throws SQLException {
        // A null handler from the factory becomes an SQLException here instead of a proxy that
        // would fail on its first call.
        if (handler == null) {
            throw new SQLException("the table's distribution type has no import handler");
        }
        // The proxy forwards each call reflectively to the handler and rethrows the handler's own
        // exception instead of the reflection wrapper, so callers see the same errors as from the
        // handler itself.
        return (ProviderImportHandler) Proxy.newProxyInstance(ProviderImportHandler.class.getClassLoader(),
                new Class<?>[]{ProviderImportHandler.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public boolean holdOn() throws SQLException {
        return getQueryExecutor().holdOn();
    }

    public boolean holdOff() throws SQLException {
        return getQueryExecutor().holdOff();
    }

    public boolean isTcpKeepAlive() {
        return tcpKeepAlive;
    }

    public void setTcpKeepAlive(boolean tcpKeepAlive) {
        this.tcpKeepAlive = tcpKeepAlive;
    }

    public int[][] getReplicaNodeInfo(String tableName, int priority) throws SQLException {
        return getQueryExecutor().getReplicaNodeInfo(tableName, priority);
    }

    public boolean getConsistent(String tableName) throws SQLException {
        return getQueryExecutor().getConsistent(tableName);
    }

    public void sendSuccessNodes(String tableName, List<int[]> currentTask) throws SQLException {
        getQueryExecutor().sendSuccessNodes(tableName, currentTask);
    }

    public int getDBIDByTableName(String tableName) throws SQLException {
        // Runs on this connection through the static helper rather than the executor; no catalog
        // row for the table gives an SQLException naming it.
        List<Map<String, Object>> rows = QueryExecutorImpl.query(this, "select dbid from csys_class where tableid = csys_tableid(?)", tableName);
        if (rows.isEmpty()) {
            throw new SQLException("can not find " + tableName);
        }
        return (Integer) rows.get(0).get("DBID");
    }

    public void lockTable(String tableName) throws SQLException {
        getQueryExecutor().lockTable(tableName);
    }

    public void unlockTable(String tableName) throws SQLException {
        getQueryExecutor().unlockTable(tableName);
    }

    public boolean checkClose() {
        return getQueryExecutor().checkClose();
    }

    public void setNodeLoginTimeOut(int nodeLoginTimeout) {
        this.nodeLoginTimeOut = nodeLoginTimeout;
    }

    public int getNodeLoginTimeOut() {
        return nodeLoginTimeOut;
    }

    public boolean isUseOneShot() {
        return useOneShot;
    }

    public int getDefaultFetchSize() {
        return defaultFetchSize;
    }

    public void setUseNewImportHandler(boolean useNewImportHandler) {
        this.useNewImportHandler = useNewImportHandler;
    }

    public boolean isUseNewImportHandler() {
        return useNewImportHandler;
    }

    public void setImportThreadSize(int importThreadSize) {
        this.importThreadSize = importThreadSize;
    }

    public int getImportThreadSize() {
        return importThreadSize;
    }

    public int getPerformancePriority() throws SQLException {
        return getQueryExecutor().getPerformancePriority();
    }

    /**
     * These JDBC 4 methods are unsupported: each throws the driver's not-implemented exception,
     * except the client info setters, which throw SQLClientInfoException.
     */
    public boolean isValid(int timeout) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isValid");
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "abort");
    }

    public Clob createClob() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "createClob");
    }

    public Blob createBlob() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "createBlob");
    }

    public NClob createNClob() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "createNClob");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "createSQLXML");
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public Properties getClientInfo() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getClientInfo");
    }

    public String getClientInfo(String name) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getClientInfo");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "createArrayOf");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "createStruct");
    }

    public void setSchema(String schema) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setSchema");
    }

    public String getSchema() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getSchema");
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNetworkTimeout");
    }

    public int getNetworkTimeout() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNetworkTimeout");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }
}
