/*
 * Prepared statement that adds no behaviour of its own. The package-level constructor passes
 * isCallable as false, and the protected one forwards the flag so Jdbc3gCallableStatement can
 * reuse it with true.
 */
package com.fenvevo.cluster.jdbc3g;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *
 * @see java.sql.PreparedStatement
 */
class Jdbc3gPreparedStatement extends Jdbc3gStatement implements PreparedStatement
{
    Jdbc3gPreparedStatement(Jdbc3gConnection connection, String sql, int rsType,
            int rsConcurrency, int rsHoldability) throws SQLException
    {
        this(connection, sql, false, rsType, rsConcurrency, rsHoldability);
    }

    protected Jdbc3gPreparedStatement(Jdbc3gConnection connection, String sql, boolean isCallable, int rsType,
            int rsConcurrency, int rsHoldability) throws SQLException
    {
        super( connection, sql, isCallable, rsType, rsConcurrency, rsHoldability);

    }
}
