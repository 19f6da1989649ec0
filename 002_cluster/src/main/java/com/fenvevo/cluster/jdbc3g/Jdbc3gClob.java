package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.cluster.jdbc3.AbstractJdbc3Clob;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * Clob backed by the object id; all behaviour comes from the superclass.
 */
public class Jdbc3gClob extends AbstractJdbc3Clob implements Clob
{
    public Jdbc3gClob(BaseConnection conn, long oid) throws SQLException
    {
        super(conn, oid);
    }
}
