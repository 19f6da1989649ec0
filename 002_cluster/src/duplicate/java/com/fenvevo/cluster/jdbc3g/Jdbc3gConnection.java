/*
 * Connection whose statement factories build Jdbc3gStatement and Jdbc3gPreparedStatement objects
 * and give each one the connection's prepare threshold and default fetch size. Callable statements
 * are refused with an SQLException. Database metadata is built on first request and cached in the
 * inherited metadata field.
 */
package com.fenvevo.cluster.jdbc3g;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

public class Jdbc3gConnection extends AbstractJdbc3gConnection implements Connection
{
    public Jdbc3gConnection(String host, int port, String user, String database,
                            Properties info, String url) throws SQLException
    {
        super(host, port, user, database, info, url);
    }

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
        Jdbc3gStatement s = new Jdbc3gStatement(this , resultSetType,resultSetConcurrency, resultSetHoldability);
        // Copying the connection-wide settings onto each new statement makes it start with the
        // connection's prepare threshold and fetch size rather than the statement's own defaults.
        s.setPrepareThreshold(getPrepareThreshold());
        s.setFetchSize(getDefaultFetchSize());
        return s;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{
		Jdbc3gPreparedStatement s = new Jdbc3gPreparedStatement(this, sql, resultSetType,resultSetConcurrency, resultSetHoldability);
        s.setPrepareThreshold(getPrepareThreshold());
        s.setFetchSize(getDefaultFetchSize());
        return s;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{
        // Every call to this prepareCall overload fails, so procedure calls cannot be made through
        // it.
        SQLException ex =  new SQLException("Currently does not support procedures");
		throw ex;
	}

	public DatabaseMetaData getMetaData() throws SQLException
    {
        // Built on the first call and reused afterwards; no lock guards this check.
        if (metadata == null)
            metadata = new Jdbc3gDatabaseMetaData(this);
        return metadata;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		setTypeMapImpl(map);
	}
   
}
