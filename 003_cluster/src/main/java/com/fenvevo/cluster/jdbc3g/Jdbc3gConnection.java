/*
 * Connection class that builds this driver's own statement objects and gives each one the
 * connection-wide prepare threshold and default fetch size. Callable statements are refused and
 * isolation changes are dropped. Database metadata is built on first request and then reused.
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

public class Jdbc3gConnection extends AbstractJdbc3gConnection implements Connection{

    public Jdbc3gConnection(String host, int port, String user, String database, Properties info, String url) throws SQLException {
        super(host, port, user, database, info, url);
    }

    /**
     * Both defaults are read when the statement is created, so each new statement starts from the
     * connection's current settings.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        Jdbc3gStatement s = new Jdbc3gStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        s.setPrepareThreshold(getPrepareThreshold());
        s.setFetchSize(getDefaultFetchSize());
        return s;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        Jdbc3gPreparedStatement s = new Jdbc3gPreparedStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        s.setPrepareThreshold(getPrepareThreshold());
        s.setFetchSize(getDefaultFetchSize());

        return s;
    }

    /**
     * Every call fails with an SQLException, whatever the arguments.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new SQLException("Currently does not support procedures");
    }

    public void setTransactionIsolation(int level) {
        // isolation level changes are ignored
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        // The metadata field is inherited; it is built on the first request and the same object is
        // returned on later calls.
        if (metadata == null)
            metadata = new Jdbc3gDatabaseMetaData(this);
        return metadata;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // Delegates to the inherited implementation.
        setTypeMapImpl(map);
    }
}
