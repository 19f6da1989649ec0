/*
 * Base import handler in which every call fails or returns an empty default until a subclass
 * overrides it. The three warning methods throw an unchecked UnsupportedOperationException.
 * beginRow, clearRow, getWarnings, getConnection and each parameter setter throw a PSQLException
 * with state NOT_IMPLEMENTED through one shared helper. getImportStream, writeWithRowCache and
 * getImportBlockParam return null, false and 0. A subclass therefore overrides only the calls its
 * import path uses, and any other setter or row call fails at once rather than being ignored.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.util.GT;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.util.ImportStream;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Declared abstract though it has no abstract method, so callers must go through a subclass.
 */
public abstract class AbstractImportHandlerProxy implements ImportHandler {
    @Override
    public void addWarning(SQLWarning warning) {
        // UnsupportedOperationException is unchecked, so a caller that catches only SQLException
        // will not catch it, unlike the failures thrown by the setters below.
        throw new UnsupportedOperationException("Currently addWarning method not supported");
    }

    @Override
    public void addWarning(String reason, String sqlState) {
        throw new UnsupportedOperationException("Currently addWarning method not supported");
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw new UnsupportedOperationException("Currently clearWarnings method not supported");
    }

    @Override
    public void beginRow() throws SQLException {
        // Row calls fail in the same way as the setters, so a subclass that imports rows has to
        // override beginRow and clearRow along with every setter it receives.
        unimplementError();
    }

    @Override
    public void clearRow() throws SQLException {
        unimplementError();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        unimplementError();
        // This line is never reached, but Java still needs a return here because it cannot tell
        // that the helper always throws.
        return null;
    }

    @Override
    public void setArray(int parameterIndex, Array array) throws SQLException {
        unimplementError();

    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
        unimplementError();
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
        unimplementError();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        unimplementError();
    }

    @Override
    public void setBlob(int parameterIndex, Blob blob) throws SQLException {
        unimplementError();
    }

    @Override
    public void setBoolean(int parameterIndex, boolean value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setByte(int parameterIndex, byte value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setBytes(int parameterIndex, byte[] bytes) throws SQLException {
        unimplementError();
    }

    @Override
    public void setClob(int parameterIndex, Clob clob) throws SQLException {
        unimplementError();
    }

    @Override
    public void setDate(int parameterIndex, Date date) throws SQLException {
        unimplementError();
    }

    @Override
    public void setDate(int parameterIndex, Date date, Calendar calendar) throws SQLException {
        unimplementError();
    }

    @Override
    public void setDouble(int parameterIndex, double value) throws SQLException {
        unimplementError();

    }

    @Override
    public void setFloat(int parameterIndex, float value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setInt(int parameterIndex, int value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setLong(int parameterIndex, long value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setNull(int parameterIndex) throws SQLException {
        unimplementError();
    }

    @Override
    public void setNull(int parameterIndex, int type) throws SQLException {
        unimplementError();
    }

    @Override
    public void setNull(int parameterIndex, int type, String typeName) throws SQLException {
        unimplementError();
    }

    @Override
    public void setObject(int parameterIndex, Object obj) throws SQLException {
        unimplementError();
    }

    @Override
    public void setObject(int parameterIndex, Object obj, int targetSqlType) throws SQLException {
        unimplementError();
    }

    @Override
    public void setShort(int parameterIndex, short value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setString(int parameterIndex, char[] chars) throws SQLException {
        unimplementError();
    }

    @Override
    public void setString(int parameterIndex, String value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setTime(int parameterIndex, Time value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException {
        unimplementError();
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
        unimplementError();
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException {
        unimplementError();
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream inputStream) throws SQLException {
        unimplementError();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        unimplementError();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        unimplementError();
    }

    /**
     * Every stub that throws SQLException calls this helper, so all of them report the same
     * GT.tr-localized message and the NOT_IMPLEMENTED state, which a caller can test with
     * getSQLState.
     */
    private void unimplementError() throws SQLException {
        throw new PSQLException(GT.tr("current methord is not implemented yet"), PSQLState.NOT_IMPLEMENTED);
    }


    @Override
    public BaseConnection getConnection() throws SQLException {
        // getConnection throws like the setters, so a subclass used where a connection is needed
        // has to supply its own.
        unimplementError();
        return null;
    }

    @Override
    public ImportStream getImportStream() {
        // Returns null rather than throwing, so a caller must check the stream before using it.
        return null;
    }

    @Override
    public boolean writeWithRowCache() {
        // These defaults return plain values instead of throwing, so callers can query them on any
        // subclass without an exception.
        return false;
    }

    @Override
    public int getImportBlockParam() {
        // Default of 0; a subclass that uses a block parameter overrides this.
        return 0;
    }





}
