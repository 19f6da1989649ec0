/*
 * Blob over a large-object id that leaves reading to AbstractJdbc3Blob; the ranged getBinaryStream
 * always throws the driver's not-implemented exception.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import java.io.InputStream;
import com.fenvevo.cluster.core.BaseConnection;
import org.postgresql.jdbc3.AbstractJdbc3Blob;

import java.sql.Blob;
import java.sql.SQLException;

public class Jdbc3gBlob extends AbstractJdbc3Blob implements Blob
{
    public Jdbc3gBlob(BaseConnection conn, long oid) throws SQLException
    {
        super(conn, oid);
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getBinaryStream");
    }
}
