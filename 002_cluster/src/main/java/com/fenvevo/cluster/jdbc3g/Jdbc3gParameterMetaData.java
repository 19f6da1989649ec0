/*
 * Parameter metadata built from a connection and an array of parameter type oids, with its answers
 * inherited from AbstractJdbc3ParameterMetaData; unwrap and isWrapperFor both throw the driver's
 * not-implemented exception.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import java.sql.SQLException;
import com.fenvevo.cluster.core.BaseConnection;
import org.postgresql.jdbc3.AbstractJdbc3ParameterMetaData;

import java.sql.ParameterMetaData;

public class Jdbc3gParameterMetaData extends AbstractJdbc3ParameterMetaData implements ParameterMetaData
{
    public Jdbc3gParameterMetaData(BaseConnection connection, int[]oids)
    {
        super(connection, oids);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }
}
