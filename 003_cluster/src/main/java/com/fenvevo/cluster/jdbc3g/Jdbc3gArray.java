package com.fenvevo.cluster.jdbc3g;

import org.postgresql.core.BaseConnection;
import org.postgresql.jdbc4.Jdbc4Array;

import java.sql.SQLException;

/**
 * Array value of a cluster result set, parsed by the PostgreSQL base from its text form.
 */
public class Jdbc3gArray extends Jdbc4Array {
    /**
     * Only forwards to Jdbc4Array. The connection is the PostgreSQL base type, not the cluster
     * one.
     */
    public Jdbc3gArray(BaseConnection connection, int oid, String fieldString) throws SQLException {
        super(connection, oid, fieldString);
    }
}
