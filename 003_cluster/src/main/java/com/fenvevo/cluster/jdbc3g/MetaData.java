package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.BaseConnection;

/**
 * Access to the coordinator's catalog through a cluster connection.
 */
public class MetaData {
    private BaseConnection connection;

    public MetaData(BaseConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns the connection given at construction. No setter replaces it.
     */
    public BaseConnection getConnection() {
        return connection;
    }
}
