// Stand-in for the node database driver's import handler interface: the members that the cluster
// driver implements and calls. Rows are set column by column and ended with endRow.
package com.fenvevo.core;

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

public interface ImportHandler {
    void addWarning(SQLWarning warning);

    void addWarning(String warningMsg, String warningsSQLState);

    SQLWarning getWarnings() throws SQLException;

    void clearWarnings() throws SQLException;

    void beginRow() throws SQLException;

    void endRow() throws SQLException;

    void clearRow() throws SQLException;

    boolean execute() throws SQLException;

    void cancel() throws SQLException;

    void close() throws SQLException;

    int getUpdateCount() throws SQLException;

    BaseConnection getConnection() throws SQLException;

    ImportStream getImportStream();

    boolean writeWithRowCache();

    int getImportBlockParam();

    void setImportBlockParam(int importBlockParam);

    void setBufferSize(int bufferSize);

    void setBufferProcessMode(boolean bufferProcessMode);

    void setColumnOrder(String columnOrder) throws SQLException;

    void setHintParam(String hint) throws SQLException;

    void setNullDataProcessMode(int nullDataProcessMode) throws SQLException;

    void setArray(int parameterIndex, Array x) throws SQLException;

    void setAsciiStream(int parameterIndex, InputStream x) throws SQLException;

    void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException;

    void setBinaryStream(int parameterIndex, InputStream x) throws SQLException;

    void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException;

    void setBlob(int parameterIndex, Blob x) throws SQLException;

    void setBoolean(int parameterIndex, boolean x) throws SQLException;

    void setByte(int parameterIndex, byte x) throws SQLException;

    void setBytes(int parameterIndex, byte[] x) throws SQLException;

    void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException;

    void setCharacterStream(int parameterIndex, Reader reader) throws SQLException;

    void setClob(int parameterIndex, Clob x) throws SQLException;

    void setDate(int parameterIndex, Date x) throws SQLException;

    void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException;

    void setDouble(int parameterIndex, double x) throws SQLException;

    void setFloat(int parameterIndex, float x) throws SQLException;

    void setInt(int parameterIndex, int x) throws SQLException;

    void setLong(int parameterIndex, long x) throws SQLException;

    void setNull(int parameterIndex) throws SQLException;

    void setNull(int parameterIndex, int sqlType) throws SQLException;

    void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException;

    void setObject(int parameterIndex, Object x) throws SQLException;

    void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException;

    void setShort(int parameterIndex, short x) throws SQLException;

    void setString(int parameterIndex, char[] x) throws SQLException;

    void setString(int parameterIndex, String x) throws SQLException;

    void setTime(int parameterIndex, Time x) throws SQLException;

    void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException;

    void setTimestamp(int parameterIndex, Timestamp x) throws SQLException;

    void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException;

    void setUnicodeStream(int parameterIndex, InputStream x) throws SQLException;
}
