/*
 * Connection that hands out a bulk statement for a single INSERT ... VALUES statement and an
 * ordinary prepared statement for any other SQL. The usingBulk flag, guarded by the connection's
 * lock, lets only one bulk statement be open at a time. prepareStatement sets it, and
 * bulkStatementClosed clears it so the next insert can prepare another.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class ClusterBulkConnection extends Jdbc3gConnection{

    /**
     * Clears the flag so a later insert can get a new bulk statement; a second bulk statement is
     * refused until this runs.
     */
    public synchronized void bulkStatementClosed() {
        usingBulk = false;
    }

    /**
     * buffer size for using bulk statement
     */
    private int bufferSize = 30;


    /**
     * Is bulk statement being used
     */
    private Boolean usingBulk = false;

    public ClusterBulkConnection(String host, int port, String user, String database, Properties info, String url) throws SQLException {
        super(host, port, user, database, info, url);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int rsType, int rsConcurrency, int rsHoldability)
            throws SQLException {
        if (isInsertSql(sql)) {
            // The connection's lock makes the check and the set one step, as bulkStatementClosed
            // takes the same lock.
            synchronized (this) {
                if (usingBulk) {
                    throw new PSQLException("当前连接正在运行大容量导入操作，请勿重复执行",
                            PSQLState.UNKNOWN_STATE);
                }
                // The statement is built before the flag is set, so if its constructor throws, the
                // flag stays false and later inserts are not blocked.
                PreparedStatement ps = new ClusterBulkStatement(this, sql, rsType, rsConcurrency, rsHoldability);
                usingBulk = true;
                return ps;
            }
        } else {
            // Non-insert SQL gets a plain prepared statement, which inherits this connection's
            // prepare threshold.
            Jdbc3gPreparedStatement ps = new Jdbc3gPreparedStatement(this, sql, rsType, rsConcurrency, rsHoldability);
            ps.setPrepareThreshold(this.getPrepareThreshold());
            return ps;
        }
    }

    /**
     * Whether the statement is a single INSERT ... VALUES (...) statement.
     */
    private boolean isInsertSql(String sql) {
        if (sql == null || sql.length() <= 0) {
            return false;
        }
        // Newlines become spaces because '.' in the pattern does not match line ends; for example
        // "insert into t (a)\nvalues (1);" is turned into one upper-case line and matches.
        sql = sql.trim().toUpperCase().replaceAll("\r\n", " ").replaceAll("\n", " ");
        if (sql.matches("\\s*INSERT\\s+INTO\\s+((\".+\")|\\w+)\\s*((\\(.+\\))|\\s+)\\s*VALUES\\s*\\(.+\\)\\s*;*")) {
            return true;
        }
        return false;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }


}
