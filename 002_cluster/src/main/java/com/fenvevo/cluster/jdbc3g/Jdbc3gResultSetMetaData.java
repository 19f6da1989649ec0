/*
 * Result-set metadata over a connection and field descriptors, with its column answers inherited
 * from AbstractJdbc2ResultSetMetaData. Jdbc3gResultSet.getMetaData builds a new one on each call,
 * and unwrap and isWrapperFor throw the driver's not-implemented exception.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import java.sql.SQLException;
import com.fenvevo.cluster.core.BaseConnection;
import org.postgresql.core.Field;
import org.postgresql.jdbc2.AbstractJdbc2ResultSetMetaData;

import java.sql.ResultSetMetaData;

public class Jdbc3gResultSetMetaData extends AbstractJdbc2ResultSetMetaData
        implements ResultSetMetaData
{
    public Jdbc3gResultSetMetaData(BaseConnection connection, Field[] fields) {
        super(connection, fields);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }
}
