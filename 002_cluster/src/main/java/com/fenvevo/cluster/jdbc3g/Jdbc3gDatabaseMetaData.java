/*
 * Database metadata that takes its answers from AbstractJdbc3DatabaseMetaData and declares the
 * newer DatabaseMetaData methods, each of which throws the driver's not-implemented exception
 * instead of returning a value. Jdbc3gConnection.getMetaData hands out one cached instance of it.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import org.postgresql.jdbc3.AbstractJdbc3DatabaseMetaData;

import java.sql.DatabaseMetaData;

public class Jdbc3gDatabaseMetaData extends AbstractJdbc3DatabaseMetaData implements DatabaseMetaData
{

    public Jdbc3gDatabaseMetaData(Jdbc3gConnection conn)
    {
        super(conn);
    }

    /**
     * Callers that check RowId support get an exception rather than a RowIdLifetime value, so they
     * must catch it.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getRowIdLifetime");
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "supportsStoredFunctionsUsingCallSyntax");
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "autoCommitFailureClosesAllResultSets");
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getClientInfoProperties");
    }

    /**
     * Both function lookups throw, so tools that list functions through metadata cannot use this
     * class.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getFunctions");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getFunctionColumns");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getPseudoColumns");
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "generatedKeyAlwaysReturned");
    }

    /**
     * This overload, which takes a catalog and a schema pattern, throws instead of filtering
     * schemas.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getSchemas");
    }

    /**
     * Both unwrap and isWrapperFor throw, so even isWrapperFor cannot be used to test whether
     * unwrapping is possible.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }
}
