package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.cluster.core.Field;
import com.fenvevo.cluster.jdbc2.AbstractJdbc2ResultSetMetaData;

import java.sql.ResultSetMetaData;

/**
 * Reuses the JDBC2 metadata implementation unchanged.
 */
public class Jdbc3gResultSetMetaData extends AbstractJdbc2ResultSetMetaData
        implements ResultSetMetaData
{
    public Jdbc3gResultSetMetaData(BaseConnection connection, Field[] fields) {
        super(connection, fields);
    }
}
