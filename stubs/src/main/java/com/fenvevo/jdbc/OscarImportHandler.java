// Stand-in for the node database driver's import handler: rows written through its ImportStream
// are loaded into schema.table with INSERTs on the node connection, inside that connection's
// transaction. Values come as text in the server encoding and are cast by the server. An import
// runs from begin() to execute() or cancel(): a cancel or a refused row takes back the rows that
// this import loaded, and leaves the connection's transaction usable for the next import.
// The column setters of the node driver's own row API are not used by the cluster driver.
package com.fenvevo.jdbc;

import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.Encoding;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.util.ImportStream;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OscarImportHandler implements ImportHandler {
    public int nullDataProcessMode;
    private final BaseConnection connection;
    private final Encoding encoding;
    private final String tableName;
    private final ImportStream importStream = new ImportStream(this);
    private final List<List<byte[]>> rows = new ArrayList<List<byte[]>>();
    private String columnOrder;
    private int bufferSize = 10;
    private int importBlockParam;
    private boolean begin;
    /** Row ids (ctid) of the rows this import loaded, quoted as array elements. */
    private final List<String> loaded = new ArrayList<String>();
    private int updateCount = -1;
    private SQLException failure;

    public OscarImportHandler(BaseConnection connection, String schema, String tableName) throws SQLException {
        this.connection = connection;
        this.encoding = connection.getEncoding();
        this.tableName = schema == null ? tableName : schema + "." + tableName;
    }

    public boolean isBegin() {
        return begin;
    }

    /** Starts a new import; the failure of the one before was reported by its execute. */
    public void begin() throws SQLException {
        failure = null;
        begin = true;
    }

    public void checkImportStreamException() throws SQLException {
        if (failure != null) {
            throw failure;
        }
    }

    public ImportStream getImportStream() {
        return importStream;
    }

    /** Takes one finished row from the stream; a full buffer is loaded at once. */
    public void addRow(List<byte[]> row) throws SQLException {
        rows.add(row);
        if (rows.size() >= bufferSize) {
            flush();
        }
    }

    private void flush() throws SQLException {
        if (rows.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName);
        if (columnOrder != null) {
            sql.append(" (").append(columnOrder).append(")");
        }
        sql.append(" VALUES (");
        for (int i = 0; i < rows.get(0).size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") RETURNING ctid");
        // savepoints by SQL: the base driver takes this server's version for one before 8.0
        run("SAVEPOINT import_rows");
        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            for (List<byte[]> row : rows) {
                for (int i = 0; i < row.size(); i++) {
                    if (row.get(i) == null) {
                        ps.setNull(i + 1, Types.OTHER);
                    } else {
                        ps.setObject(i + 1, encoding.decode(row.get(i)), Types.OTHER);
                    }
                }
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    loaded.add('"' + rs.getString(1) + '"');
                }
            }
            run("RELEASE SAVEPOINT import_rows");
        } catch (SQLException e) {
            run("ROLLBACK TO SAVEPOINT import_rows; RELEASE SAVEPOINT import_rows");
            unload();
            failure = e;
            throw failure;
        } finally {
            rows.clear();
        }
    }

    private void run(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** Deletes the rows this import loaded; other imports on the connection keep theirs. */
    private void unload() throws SQLException {
        if (!loaded.isEmpty()) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "DELETE FROM " + tableName + " WHERE ctid = ANY (CAST(? AS tid[]))")) {
                ps.setString(1, "{" + String.join(",", loaded) + "}");
                ps.executeUpdate();
            }
            loaded.clear();
        }
    }

    public boolean execute() throws SQLException {
        try {
            checkImportStreamException();
            flush();
            updateCount = loaded.size();
        } finally {
            loaded.clear();
            begin = false;
        }
        return true;
    }

    public void cancel() throws SQLException {
        rows.clear();
        unload();
        failure = null;
        begin = false;
    }

    /** The connection's rollback undid this import's rows and ended it: the next row begins a new one. */
    public void rolledBack() {
        rows.clear();
        loaded.clear();
        begin = false;
    }

    public void close() throws SQLException {
        rows.clear();
    }

    public int getUpdateCount() throws SQLException {
        return updateCount;
    }

    public BaseConnection getConnection() throws SQLException {
        return connection;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setBufferProcessMode(boolean bufferProcessMode) {
    }

    public boolean writeWithRowCache() {
        return true;
    }

    public void setColumnOrder(String columnOrder) throws SQLException {
        this.columnOrder = columnOrder;
    }

    public void setHintParam(String hint) throws SQLException {
    }

    public void setNullDataProcessMode(int nullDataProcessMode) throws SQLException {
        this.nullDataProcessMode = nullDataProcessMode;
    }

    public int getImportBlockParam() {
        return importBlockParam;
    }

    public void setImportBlockParam(int importBlockParam) {
        this.importBlockParam = importBlockParam;
    }

    private static SQLException rowApi() {
        return new SQLFeatureNotSupportedException("the node handler takes rows through its ImportStream");
    }

    public void addWarning(SQLWarning warning) {
    }

    public void addWarning(String warningMsg, String warningsSQLState) {
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public void clearWarnings() throws SQLException {
    }

    public void beginRow() throws SQLException { throw rowApi(); }

    public void endRow() throws SQLException { throw rowApi(); }

    public void clearRow() throws SQLException { throw rowApi(); }

    public void setArray(int i, Array x) throws SQLException { throw rowApi(); }

    public void setAsciiStream(int i, InputStream x) throws SQLException { throw rowApi(); }

    public void setBigDecimal(int i, BigDecimal x) throws SQLException { throw rowApi(); }

    public void setBinaryStream(int i, InputStream x) throws SQLException { throw rowApi(); }

    public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw rowApi(); }

    public void setBlob(int i, Blob x) throws SQLException { throw rowApi(); }

    public void setBoolean(int i, boolean x) throws SQLException { throw rowApi(); }

    public void setByte(int i, byte x) throws SQLException { throw rowApi(); }

    public void setBytes(int i, byte[] x) throws SQLException { throw rowApi(); }

    public void setCharacterStream(int i, Reader reader, long length) throws SQLException { throw rowApi(); }

    public void setCharacterStream(int i, Reader reader) throws SQLException { throw rowApi(); }

    public void setClob(int i, Clob x) throws SQLException { throw rowApi(); }

    public void setDate(int i, Date x) throws SQLException { throw rowApi(); }

    public void setDate(int i, Date x, Calendar cal) throws SQLException { throw rowApi(); }

    public void setDouble(int i, double x) throws SQLException { throw rowApi(); }

    public void setFloat(int i, float x) throws SQLException { throw rowApi(); }

    public void setInt(int i, int x) throws SQLException { throw rowApi(); }

    public void setLong(int i, long x) throws SQLException { throw rowApi(); }

    public void setNull(int i) throws SQLException { throw rowApi(); }

    public void setNull(int i, int sqlType) throws SQLException { throw rowApi(); }

    public void setNull(int i, int sqlType, String typeName) throws SQLException { throw rowApi(); }

    public void setObject(int i, Object x) throws SQLException { throw rowApi(); }

    public void setObject(int i, Object x, int targetSqlType) throws SQLException { throw rowApi(); }

    public void setShort(int i, short x) throws SQLException { throw rowApi(); }

    public void setString(int i, char[] x) throws SQLException { throw rowApi(); }

    public void setString(int i, String x) throws SQLException { throw rowApi(); }

    public void setTime(int i, Time x) throws SQLException { throw rowApi(); }

    public void setTime(int i, Time x, Calendar cal) throws SQLException { throw rowApi(); }

    public void setTimestamp(int i, Timestamp x) throws SQLException { throw rowApi(); }

    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { throw rowApi(); }

    public void setUnicodeStream(int i, InputStream x) throws SQLException { throw rowApi(); }
}
