/*
 * Callable statement built as a prepared statement flagged as callable. On servers older than 8.1,
 * or on protocol version 2, it sets adjustIndex to outParmBeforeFunc. The two getObject variants
 * that take a type map forward to getObjectImpl by index or by name.
 */
package com.fenvevo.cluster.jdbc3g;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 *
 * @see java.sql.CallableStatement
 */
abstract class Jdbc3gCallableStatement extends Jdbc3gPreparedStatement implements CallableStatement
{
    Jdbc3gCallableStatement(Jdbc3gConnection connection, String sql, int rsType,
            int rsConcurrency, int rsHoldability) throws SQLException
    {
        super(connection, sql, true, rsType, rsConcurrency, rsHoldability);

        if (!connection.haveMinimumServerVersion("8.1") || connection.getProtocolVersion() == 2)
        {
            adjustIndex = outParmBeforeFunc;
        }
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
    {
        return getObjectImpl (parameterIndex, map);
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        return getObjectImpl (parameterName, map);
    }
}
