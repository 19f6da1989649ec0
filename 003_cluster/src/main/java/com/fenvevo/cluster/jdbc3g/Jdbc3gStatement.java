/*
 * Adapts the PostgreSQL base statement to the cluster driver. The base runs queries and, through
 * the two factory overrides here, builds each result set as a Jdbc3gResultSet and each parameter
 * metadata object as a Jdbc3gParameterMetaData tied to the cluster connection. The stream,
 * national-character, row-id, SQLXML, pooling, close-on-completion and wrapper methods throw the
 * exception from Driver.notImplemented. isClosed reports the base class's closed flag.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;

import org.postgresql.core.BaseConnection;
import org.postgresql.core.Field;
import org.postgresql.core.Query;
import org.postgresql.core.ResultCursor;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Vector;

/**
 * Statement of a cluster connection, on the PostgreSQL base; its result sets are Jdbc3gResultSets.
 */
public class Jdbc3gStatement extends org.postgresql.jdbc3g.AbstractJdbc3gStatement {

    /**
     * Package-private, so statements are created only by code in this package; this form carries
     * no SQL.
     */
    Jdbc3gStatement(Jdbc3gConnection connection, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        super(connection, rsType, rsConcurrency, rsHoldability);
    }

    /**
     * Form with SQL text; isCallable is passed on to the base class to mark a call statement.
     */
    Jdbc3gStatement(Jdbc3gConnection connection, String sql, boolean isCallable, int rsType, int rsConcurrency,
                    int rsHoldability) throws SQLException {
        super(connection, sql, isCallable, rsType, rsConcurrency, rsHoldability);
    }

    /**
     * Each result set gets the row limit, field size and type settings as they stand when it is
     * built, so a later setMaxRows on this statement does not change a result set that already
     * exists. The statement itself is passed so the result set can take the cluster connection
     * from it.
     */
    public ResultSet createResultSet(Query originalQuery, Field[] fields, Vector tuples, ResultCursor cursor) throws SQLException {
        return new Jdbc3gResultSet(originalQuery, this, fields, tuples, cursor, getMaxRows(), getMaxFieldSize(),
                getResultSetType(), getResultSetConcurrency(), getResultSetHoldability());
    }

    /**
     * The cast needs conn to be the cluster BaseConnection; the oids are passed on unchanged.
     */
    public ParameterMetaData createParameterMetaData(BaseConnection conn, int[] oids) throws SQLException {
        return new Jdbc3gParameterMetaData((com.fenvevo.cluster.core.BaseConnection) conn, oids);
    }

    /**
     * Every stream setter throws, with or without a length, and never reads the stream.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setAsciiStream");
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setAsciiStream");
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setBinaryStream");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setBinaryStream");
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setCharacterStream");
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setCharacterStream");
    }

    /**
     * The row-id, national-character, SQLXML and stream-based blob and clob setters all throw
     * without checking the parameter index.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setRowId");
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNString");
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNCharacterStream");
    }

    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNCharacterStream");
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNClob");
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNClob");
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setNClob");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setSQLXML");
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setBlob");
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setBlob");
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setClob");
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setClob");
    }

    /**
     * Reads the base class's isClosed field directly, so unlike the other JDBC 4 methods here it
     * never throws.
     */
    public boolean isClosed() throws SQLException {
        return isClosed;
    }

    /**
     * Pooling hints and close-on-completion are not supported, and setPoolable throws even when
     * passed false.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "setPoolable");
    }

    public boolean isPoolable() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isPoolable");
    }

    public void closeOnCompletion() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "closeOnCompletion");
    }

    public boolean isCloseOnCompletion() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isCloseOnCompletion");
    }

    /**
     * unwrap and isWrapperFor both throw, so any probe for an interface ends in an exception.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }
}
