/*
 * Gives out prepared statements for a cluster connection. A plain single-table INSERT ... VALUES
 * goes to a ClusterBulkStatement, and any other SQL goes to an ordinary Jdbc3gPreparedStatement.
 * Only one bulk statement may be open at a time: creating one sets usingBulk, and
 * bulkStatementClosed clears it.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.PSQLState;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class ClusterBulkConnection extends Jdbc3gConnection {
	private int bufferSize = 30;
	private Boolean usingBulk = false;
	public void bulkStatementClosed(){
		usingBulk = false;
	}
	public ClusterBulkConnection(String host, int port, String user, String database, Properties info, String url) throws SQLException {
		super(host, port, user, database, info, url);
	}
	
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if (isInsertSql(sql)){
			PreparedStatement s;
			synchronized(usingBulk){
				if (usingBulk)
					throw new com.fenvevo.cluster.util.PSQLException("当前连接正在运行大容量导入操作，请勿重复执行", PSQLState.UNKNOWN_STATE);
				s = new ClusterBulkStatement (this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
				usingBulk = true;
			}
			return s;
		} else {
			Jdbc3gPreparedStatement s = new Jdbc3gPreparedStatement (this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
			// Only ordinary statements get the connection's prepare threshold.
			s.setPrepareThreshold(getPrepareThreshold());
			return s;			
		}
	}

	private boolean isInsertSql(String sql) {
		if (sql==null || sql.length()<=0)
			return false;
		// Example: "insert into t (a, b)\nvalues (?, ?);" is upper-cased and flattened onto one
		// line, and then it matches. "INSERT INTO t SELECT * FROM s" has no VALUES list, so it
		// goes to an ordinary statement.
		String tmpSql = sql.trim().toUpperCase();
		tmpSql = tmpSql.replaceAll("\r\n", " ").replaceAll("\n", " ");
		if (tmpSql.matches("\\s*INSERT\\s+INTO\\s+((\".+\")|\\w+)\\s*((\\(.+\\))|\\s+)\\s*VALUES\\s*\\(.+\\)\\s*;*"))
			return true;
		else
			return false;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

}
