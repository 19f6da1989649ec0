/*
 * Turns a single-row INSERT ... VALUES statement into bulk loading through a distributed import
 * handler. The constructor parses the SQL, records which VALUES positions are "?" parameters and
 * which are literals, and opens the handler for the target table with the listed column order and
 * the connection's buffer size. Each setter maps its parameter index to a handler column, addBatch
 * fills in the literals and ends the row, and executeBatch or executeUpdate has the handler load
 * what was added. The rows counter is shared by these methods and sizes the array that
 * executeBatch returns. close releases the handler and then tells the connection the statement is
 * gone.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.core.ImportHandler;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bulk INSERT of a ClusterBulkConnection: each row's set values go to a distributed import handler
 * of the INSERT's table, one row per addBatch, buffered by the connection's buffer size, and
 * loaded by executeBatch or executeUpdate.
 */
public class ClusterBulkStatement extends Jdbc3gPreparedStatement {
    /**
     * Group 1 is the table name, either a plain word or double-quoted; group 3 is the optional
     * column list and group 4 the VALUES contents. Group 4 is greedy and runs to the last closing
     * parenthesis, so values may hold nested parentheses; trailing spaces or semicolons are
     * accepted, and DOTALL lets the SQL span lines.
     */
    private static final Pattern INSERT = Pattern.compile(
            "\\s*INSERT\\s+INTO\\s+(\"[^\"]+\"|\\w+)\\s*(\\((.*?)\\))?\\s*VALUES\\s*\\((.*)\\)[\\s;]*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ClusterBulkConnection connection;
    /**
     * Owned by this statement: opened in the constructor, and closed either in close or at once if
     * setup fails.
     */
    private final ImportHandler handler;
    /** Column position in the handler's row of each "?" parameter, in parameter order. */
    private final List<Integer> parameterColumns = new ArrayList<Integer>();
    /** Literal values of the VALUES list by column position; null where a parameter stands. */
    private final String[] literals;
    /**
     * Rows added by addBatch since the last executeBatch, executeUpdate or clearBatch. It sizes
     * executeBatch's result.
     */
    private int rows = 0;

    public ClusterBulkStatement(ClusterBulkConnection connection, String sql, int rsType, int rsConcurrency,
                                int rsHoldability) throws SQLException {
        super(connection, sql, rsType, rsConcurrency, rsHoldability);
        this.connection = connection;
        // The SQL is matched and split before the handler exists, so a statement that is not a
        // plain INSERT ... VALUES fails without opening one.
        Matcher m = INSERT.matcher(sql.trim());
        if (!m.matches()) {
            throw new SQLException("not a bulk INSERT: " + sql);
        }
        // Example: VALUES (?, 'O''Neil', 5, ?) gives parameterColumns [0, 3] and literals [null,
        // "O'Neil", "5", null]. Positions are 0-based here and shifted to 1-based in column().
        List<String> values = split(m.group(4));
        literals = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i).trim();
            if (value.equals("?")) {
                parameterColumns.add(i);
            } else {
                // A quoted literal loses its outer quotes and has doubled quotes collapsed, so
                // 'it''s' becomes it's. Anything else, such as 5 or NULL, is kept as written.
                literals[i] = value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'") : value;
            }
        }
        // Group 1 is passed exactly as matched, with any double quotes kept. A null handler means
        // the table has no distributed import, and the statement is not built.
        handler = connection.createDistributeImportHandler(m.group(1));
        if (handler == null) {
            throw new SQLException("table " + m.group(1) + " has no distributed import");
        }
        // If setting the column order or buffer size fails, the handler is closed before
        // rethrowing. The statement is never returned to the caller, so its close would never
        // reach the handler.
        try {
            if (m.group(3) != null) {
                // The column list is rejoined with bare commas, so ( a , b ) reaches the handler
                // as a,b.
                handler.setColumnOrder(String.join(",", split(m.group(3))));
            }
            handler.setBufferSize(connection.getBufferSize());
        } catch (SQLException e) {
            handler.close();
            throw e;
        }
    }

    /** Splits a comma list at the commas outside quotes and brackets. */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            // A quote toggles the quoted state, so a doubled quote inside a literal toggles twice
            // and leaves the state unchanged. Commas inside quotes, or inside parentheses at any
            // depth, do not split.
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        // The text after the last comma is always added. An empty list therefore yields one empty
        // item, and a list without commas yields itself.
        items.add(list.substring(start).trim());
        return items;
    }

    /** The handler's 1-based column index of a statement parameter. */
    private int column(int parameterIndex) throws SQLException {
        // Indexes run from 1 to the number of "?" in VALUES. With parameterColumns [0, 3],
        // parameter 2 maps to handler column 4.
        if (parameterIndex < 1 || parameterIndex > parameterColumns.size()) {
            throw new SQLException("parameter index out of range: " + parameterIndex);
        }
        return parameterColumns.get(parameterIndex - 1) + 1;
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // Each setter forwards its value unchanged to the mapped handler column as soon as it is
        // called; only addBatch ends the row.
        handler.setNull(column(parameterIndex), sqlType);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        handler.setNull(column(parameterIndex), sqlType, typeName);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        handler.setBoolean(column(parameterIndex), x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        handler.setByte(column(parameterIndex), x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        handler.setShort(column(parameterIndex), x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        handler.setInt(column(parameterIndex), x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        handler.setLong(column(parameterIndex), x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        handler.setFloat(column(parameterIndex), x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        handler.setDouble(column(parameterIndex), x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        handler.setBigDecimal(column(parameterIndex), x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        handler.setString(column(parameterIndex), x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        handler.setBytes(column(parameterIndex), x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        handler.setDate(column(parameterIndex), x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        handler.setTime(column(parameterIndex), x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        handler.setTimestamp(column(parameterIndex), x);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        handler.setDate(column(parameterIndex), x, cal);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        handler.setTime(column(parameterIndex), x, cal);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        handler.setTimestamp(column(parameterIndex), x, cal);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        handler.setObject(column(parameterIndex), x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        handler.setObject(column(parameterIndex), x, targetSqlType);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        handler.setArray(column(parameterIndex), x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        handler.setBlob(column(parameterIndex), x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        handler.setClob(column(parameterIndex), x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        handler.setAsciiStream(column(parameterIndex), x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        handler.setBinaryStream(column(parameterIndex), x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        handler.setBinaryStream(column(parameterIndex), x, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        handler.setCharacterStream(column(parameterIndex), reader);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        handler.setCharacterStream(column(parameterIndex), reader, length);
    }

    /** Ends the current row: the literals of the VALUES list join the set parameters. */
    public void addBatch() throws SQLException {
        // Literals are set again for every row, after the parameters. A NULL literal, in any
        // letter case, is skipped rather than set as the string null.
        for (int i = 0; i < literals.length; i++) {
            if (literals[i] != null && !literals[i].equalsIgnoreCase("null")) {
                handler.setString(i + 1, literals[i]);
            }
        }
        handler.endRow();
        rows++;
    }

    /** Drops the rows added since the last executeBatch, loaded or buffered. */
    public void clearBatch() throws SQLException {
        handler.cancel();
        // rows is reset together with the cancel, so the next executeBatch counts only the rows
        // added afterwards.
        rows = 0;
    }

    /** Loads the added rows; each counts as one inserted row. */
    public int[] executeBatch() throws SQLException {
        handler.execute();
        // Each added row gets a count of 1, so three addBatch calls give {1, 1, 1}. With no rows
        // added, the handler still runs and the result is an empty array.
        int[] counts = new int[rows];
        Arrays.fill(counts, 1);
        rows = 0;
        return counts;
    }

    /** Adds the set row and loads it with the rows added before. */
    public int executeUpdate() throws SQLException {
        // addBatch ends the row first, so parameters set since the last row are loaded together
        // with any rows added before. The count returned comes from the handler, not from rows.
        addBatch();
        handler.execute();
        rows = 0;
        return handler.getUpdateCount();
    }

    public boolean execute() throws SQLException {
        // Always returns false, because a bulk insert produces no result set.
        executeUpdate();
        return false;
    }

    public void close() throws SQLException {
        // An already closed statement returns at once, so the handler is not closed a second time.
        if (isClosed()) {
            return;
        }
        try {
            handler.close();
        } finally {
            connection.bulkStatementClosed();
            super.close();
        }
    }
}
