/*
 * Clob over a large-object id that leaves reading to AbstractJdbc3Clob; the ranged
 * getCharacterStream always throws the driver's not-implemented exception.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import java.io.Reader;
import com.fenvevo.cluster.core.BaseConnection;
import org.postgresql.jdbc3.AbstractJdbc3Clob;

import java.sql.Clob;
import java.sql.SQLException;

public class Jdbc3gClob extends AbstractJdbc3Clob implements Clob
{
    public Jdbc3gClob(BaseConnection conn, long oid) throws SQLException
    {
        super(conn, oid);
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getCharacterStream");
    }
}
