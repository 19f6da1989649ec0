package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.cluster.jdbc3.AbstractJdbc3Blob;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Blob backed by the object id; all behaviour comes from the superclass.
 */
public class Jdbc3gBlob extends AbstractJdbc3Blob implements Blob
{
    public Jdbc3gBlob(BaseConnection conn, long oid) throws SQLException
    {
        super(conn, oid);
    }
}
