package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.Driver;
import com.fenvevo.cluster.core.BaseConnection;

import org.postgresql.core.BaseStatement;
import org.postgresql.core.Field;
import org.postgresql.core.Query;
import org.postgresql.core.ResultCursor;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Vector;

/**
 * Result set of a cluster statement, on the PostgreSQL base. Its connection is the cluster
 * connection that made the statement.
 */
public abstract class AbstractJdbc3gResultSet extends org.postgresql.jdbc3g.AbstractJdbc3gResultSet {
    protected final BaseConnection connection;

    public AbstractJdbc3gResultSet(Query originalQuery, BaseStatement statement, Field[] fields, Vector tuples,
                                   ResultCursor cursor, int maxRows, int maxFieldSize, int rsType, int rsConcurrency,
                                   int rsHoldability) throws SQLException {
        super(originalQuery, statement, fields, tuples, cursor, maxRows, maxFieldSize, rsType, rsConcurrency, rsHoldability);
        this.connection = (BaseConnection) statement.getConnection();
    }

    public <T> T getObject(String a0, Class<T> a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getObject");
    }

    public <T> T getObject(int a0, Class<T> a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getObject");
    }

    public void updateBlob(int a0, InputStream a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateBlob(String a0, InputStream a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateBlob(int a0, InputStream a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateBlob(String a0, InputStream a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateClob(String a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateClob(int a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateClob(int a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateClob(String a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateAsciiStream(String a0, InputStream a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateAsciiStream(int a0, InputStream a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateBinaryStream(String a0, InputStream a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateBinaryStream(int a0, InputStream a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public void updateCharacterStream(String a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public void updateCharacterStream(int a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public RowId getRowId(int a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getRowId");
    }

    public RowId getRowId(String a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getRowId");
    }

    public void updateRowId(int a0, RowId a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateRowId");
    }

    public void updateRowId(String a0, RowId a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateRowId");
    }

    public int getHoldability() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getHoldability");
    }

    public boolean isClosed() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isClosed");
    }

    public void updateNString(String a0, String a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNString");
    }

    public void updateNString(int a0, String a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNString");
    }

    public void updateNClob(int a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(String a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(int a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(String a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(String a0, NClob a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(int a0, NClob a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public NClob getNClob(int a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNClob");
    }

    public NClob getNClob(String a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNClob");
    }

    public SQLXML getSQLXML(String a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getSQLXML");
    }

    public SQLXML getSQLXML(int a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getSQLXML");
    }

    public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateSQLXML");
    }

    public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateSQLXML");
    }

    public String getNString(String a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNString");
    }

    public String getNString(int a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNString");
    }

    public Reader getNCharacterStream(int a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNCharacterStream");
    }

    public Reader getNCharacterStream(String a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNCharacterStream");
    }

    public void updateNCharacterStream(int a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public void updateNCharacterStream(String a0, Reader a1) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public <T> T unwrap(Class<T> a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    public boolean isWrapperFor(Class<?> a0) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }

}
