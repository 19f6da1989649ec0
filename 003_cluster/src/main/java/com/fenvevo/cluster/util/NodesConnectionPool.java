/*
 * Hands out JDBC connections to cluster nodes, keeping one PoolingDataSource for each distinct mix
 * of host, port, database, user and connection properties. getNodeConnection asks getDataSource
 * for the source and then takes a connection from it. getDataSource builds a string key with
 * makeDataSourceKey and, when the key is new, creates the source with makeDataSource. The map and
 * lock are static, so every caller in the process shares the same sources.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.jdbcx.optional.PoolingDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

public class NodesConnectionPool
{
    /**
     * Held around the containsKey check and the put in getDataSource so they act as one step;
     * without it two threads could each build a source for the same key.
     */
    private static Object lock = new Object();

    /**
     * data sources keyed by node address, database, user and connection properties
     */
    private static Hashtable<String, PoolingDataSource> dataSourceMap = new Hashtable<String, PoolingDataSource>();

    /**
     * retries until the pool hands out a connection.
     */
    public static Connection getNodeConnection(NodeServerInfo nodeInfo, Properties connection_property) throws SQLException
    {
        // There is no attempt limit or delay between tries, and a SQLException from the pool ends
        // the loop by propagating.
        Connection con = null;
        while (null == con)
        {
            con = getDataSource(nodeInfo, connection_property).getPooledConnection().getConnection();
        }
        return con;
    }

    private static PoolingDataSource getDataSource(NodeServerInfo node, Properties props)
    {
        String key = makeDataSourceKey(node, props);
        PoolingDataSource ds = null;
        synchronized (lock)
        {
            // The password is not part of the key, so a source reused here keeps the password it
            // was first built with.
            if (dataSourceMap.containsKey(key))
            {
                return dataSourceMap.get(key);
            }
            else
            {
                ds = makeDataSource(node, props);
                dataSourceMap.put(key, ds);
            }
        }
        return ds;
    }

    private static String makeDataSourceKey(NodeServerInfo nodeInfo, Properties props)
    {
        StringBuilder key_sb = new StringBuilder();
        key_sb.append(nodeInfo.getHost());
        key_sb.append("_");
        key_sb.append(nodeInfo.getPort());
        key_sb.append("_");
        key_sb.append(nodeInfo.getDbName());
        key_sb.append("_");
        key_sb.append(nodeInfo.getUser());
        // The props entries follow one extra "_" separator, so host db1, port 2003, database d,
        // user u and props {a=1} give "db1_2003_d_u__a=1". A key that is not a String makes the
        // cast throw ClassCastException.
        if(null != props)
        {
            key_sb.append("_");
            for(Object pk : props.keySet())
            {
                key_sb.append("_");
                key_sb.append(pk);
                key_sb.append("=");
                key_sb.append(props.getProperty((String) pk));
            }
        }
        return key_sb.toString();
    }
    
    private static PoolingDataSource makeDataSource(NodeServerInfo nodeInfo, Properties props)
    {
        // The clone keeps the caller's Properties free of the USER and PASSWORD entries added
        // below; a null props becomes an empty set.
        Properties clonePro = null == props ? new Properties() : (Properties)props.clone();
        clonePro.setProperty("USER", nodeInfo.getUser());
        clonePro.setProperty("PASSWORD", nodeInfo.getPassword());
        PoolingDataSource datasource = new PoolingDataSource();
        String url = "jdbc:oscar://" + nodeInfo.getHost() + ":" + nodeInfo.getPort() + "/"
                + nodeInfo.getDbName();
        datasource.setPropertity(clonePro);
        datasource.setUrl(url);
        return datasource;
    }
}
