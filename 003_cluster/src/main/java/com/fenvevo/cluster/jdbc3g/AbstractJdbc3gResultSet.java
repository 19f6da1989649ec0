/*
 * Adapts the PostgreSQL base result set for the cluster driver. The constructor passes every
 * argument to the base class unchanged and then keeps the statement's connection as the cluster's
 * own connection type for subclasses. A set of JDBC 4 and later accessors is overridden here to
 * throw the exception built by Driver.notImplemented: typed getObject, row ids, national-character
 * values, SQLXML, stream-based updates and wrapper probing. These throwing overrides hold no state
 * and need no call order. Everything else is left to the base class and to subclasses.
 */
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
    /**
     * Cluster connection of the owning statement, fixed at construction. It is typed as the
     * cluster BaseConnection so subclasses can make cluster calls on it without a cast of their
     * own.
     */
    protected final BaseConnection connection;

    /**
     * The base constructor runs first with all arguments unchanged, and only then is the
     * connection read back from the statement. The cast needs that connection to be a cluster
     * BaseConnection; otherwise a ClassCastException stops construction.
     */
    public AbstractJdbc3gResultSet(Query originalQuery, BaseStatement statement, Field[] fields, Vector tuples,
                                   ResultCursor cursor, int maxRows, int maxFieldSize, int rsType, int rsConcurrency,
                                   int rsHoldability) throws SQLException {
        super(originalQuery, statement, fields, tuples, cursor, maxRows, maxFieldSize, rsType, rsConcurrency, rsHoldability);
        this.connection = (BaseConnection) statement.getConnection();
    }

    /**
     * Typed getObject by label throws before the label is looked up, so an unknown label or a null
     * type gives the same not-implemented error as a valid call. The class passed is the runtime
     * class, so the error names the concrete subclass rather than this abstract one.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getObject");
    }

    /**
     * Index form of typed getObject. The index is not range-checked, so an index outside the
     * columns still yields the not-implemented error rather than an index error.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getObject");
    }

    /**
     * All four stream-based updateBlob overloads throw, whether or not a length is given. The
     * stream is never read or closed here, so it remains the caller's to close.
     */
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBlob");
    }

    /**
     * The Reader-based updateClob overloads behave like the blob ones. The reader is neither read
     * nor closed, and a zero or negative length is not checked.
     */
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateClob");
    }

    /**
     * Only the overloads declared here throw. An update with an int length resolves to a different
     * signature and is not covered by these stubs.
     */
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateAsciiStream");
    }

    /**
     * updateBinaryStream follows the same rule as updateAsciiStream: the long-length and
     * length-free overloads throw, and the stream argument is left untouched.
     */
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateBinaryStream");
    }

    /**
     * updateCharacterStream by index and by label, with a long length or none, throws. The column
     * is not looked up and the row state is not touched, so no pending update is started.
     */
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateCharacterStream");
    }

    /**
     * Row ids can be neither read nor written: both getRowId and updateRowId throw for any column
     * index or label.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getRowId");
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getRowId");
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateRowId");
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateRowId");
    }

    /**
     * getHoldability throws rather than returning the rsHoldability given to the constructor; that
     * value goes only to the base class.
     */
    public int getHoldability() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getHoldability");
    }

    /**
     * isClosed throws in every state, so callers cannot use it to test whether close has already
     * run on this result set.
     */
    public boolean isClosed() throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isClosed");
    }

    /**
     * Every overload in the national-character group throws: updateNString, updateNClob, getNClob,
     * getNString, getNCharacterStream and updateNCharacterStream. None of them falls through to
     * the plain string or clob paths.
     */
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNString");
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNString");
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNClob");
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNClob");
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNClob");
    }

    /**
     * SQLXML reads and writes throw for both index and label. The XML object is never consulted,
     * so a null SQLXML argument reaches the same error.
     */
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getSQLXML");
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getSQLXML");
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateSQLXML");
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateSQLXML");
    }

    public String getNString(String columnLabel) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNString");
    }

    public String getNString(int columnIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNString");
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNCharacterStream");
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "getNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "updateNCharacterStream");
    }

    /**
     * unwrap throws for every interface, including this class itself, so the base result set
     * cannot be reached through it.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "unwrap");
    }

    /**
     * isWrapperFor throws instead of answering false, so code that probes before calling unwrap
     * has to catch the exception.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw Driver.notImplemented(this.getClass(), "isWrapperFor");
    }

}
