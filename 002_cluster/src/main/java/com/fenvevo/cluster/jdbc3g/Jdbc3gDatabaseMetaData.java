package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.jdbc3.AbstractJdbc3DatabaseMetaData;

import java.sql.DatabaseMetaData;

/**
 * Adds nothing beyond the superclass; exists to bind the metadata to this connection type.
 */
public class Jdbc3gDatabaseMetaData extends AbstractJdbc3DatabaseMetaData implements DatabaseMetaData
{

    public Jdbc3gDatabaseMetaData(Jdbc3gConnection conn)
    {
        super(conn);
    }

}
