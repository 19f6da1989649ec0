/*
 * Hands out JDBC connections to cluster nodes from a process-wide static cache of
 * PoolingDataSource objects. getNodeConnection looks up or creates the data source for a node and
 * its connection settings, then takes a connection from that data source's pooled connection. The
 * cache key is built from host, port, database, user and every property, so each distinct
 * combination gets one data source that all later callers share.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.jdbcx.optional.PoolingDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

public class NodesConnectionPool {
	/**
	 * Guards the check-then-insert on dataSourceMap so that two threads cannot each create and
	 * store a data source for the same key.
	 */
	private static Object lock = new Object();
	
	private static Hashtable<String, PoolingDataSource> dataSourceMap = new Hashtable<String, PoolingDataSource>();
	
	/**
	 * 获取节点连接。采用重试的方法获取连接，保证一定能获取连接，并返回。
	 * @param nodeServerInfo 节点信息
	 * @param properties 连接配置信息
	 * @return 连接
	 * @throws SQLException 如果节点不可连接，则抛出异常
	 */
	public static Connection getNodeConnection(NodeServerInfo nodeServerInfo, Properties properties) throws SQLException
	{
		Connection connection = null;
		
		// The loop repeats only while getConnection returns null; an SQLException from the pool
		// ends the loop and propagates to the caller.
		while(connection == null)
		{
			PoolingDataSource dataSource = getDataSource(nodeServerInfo, properties);
			
			connection = dataSource.getPooledConnection().getConnection();
		}
		
		return connection;
	}

	private static PoolingDataSource getDataSource(NodeServerInfo nodeServerInfo, Properties properties)
	{
		String key = makeDataSourceKey(nodeServerInfo, properties);
		
		PoolingDataSource ds = null;
		
		synchronized(lock)
		{
			if(dataSourceMap.containsKey(key))
				ds = dataSourceMap.get(key);
			else
			{
				ds = makeDataSource(nodeServerInfo, properties);
				dataSourceMap.put(key, ds);
			}
		}
		
		return ds;
	}
	
	/**
	 * 由节点信息和连接配置拼接出数据源的缓存键。
	 */
	private static String makeDataSourceKey(NodeServerInfo nodeServerInfo, Properties properties)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(nodeServerInfo.getHost());	
		sb.append("_");
		sb.append(nodeServerInfo.getPort());
		sb.append("_");
		sb.append(nodeServerInfo.getDbName());
		sb.append("_");
		sb.append(nodeServerInfo.getUser());
		// Example: host h1, port 5000, db d, user u and properties {a=1} give "h1_5000_d_u__a=1".
		// Empty properties give "h1_5000_d_u_" and null gives "h1_5000_d_u". The password is not
		// part of the key, and every property key must be a String because of the cast below.
		if (properties != null)
		{
			sb.append("_");
			for(Object key : properties.keySet())
			{
				sb.append("_");
				sb.append(key);
				sb.append("=");
				sb.append(properties.getProperty((String)key));
			}
		}
		return sb.toString();
	}
	
	private static PoolingDataSource makeDataSource(NodeServerInfo nodeServerInfo, Properties properties)
	{
		// Works on a clone so that writing the user and password does not change the caller's
		// Properties; null properties give an empty copy.
		Properties copy = properties == null ? new Properties() : (Properties)properties.clone();
		copy.setProperty("USER", nodeServerInfo.getUser());
		copy.setProperty("PASSWORD", nodeServerInfo.getPassword());
		
    	PoolingDataSource ds = new PoolingDataSource();
    	String url= "jdbc:oscar://"+nodeServerInfo.getHost()+":"+nodeServerInfo.getPort()+"/"+nodeServerInfo.getDbName();
		ds.setPropertity(copy);
		ds.setUrl(url);
		
		return ds;
	}
}
