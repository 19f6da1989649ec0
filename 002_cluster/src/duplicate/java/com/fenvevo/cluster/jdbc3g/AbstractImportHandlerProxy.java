/*
 * Supplies a base ImportHandler in which nearly every operation fails, so that a subclass
 * overrides only what its import path supports. The three warning methods throw an unchecked
 * UnsupportedOperationException. Row control, the typed setters, getWarnings and getConnection all
 * go through unimplementError and throw a checked PSQLException marked NOT_IMPLEMENTED. Only
 * getImportStream, writeWithRowCache and getImportBlockParam return values, giving null, false and
 * 0.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.GT;
import com.fenvevo.cluster.util.PSQLState;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.util.ImportStream;

import java.io.InputStream;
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

public abstract class AbstractImportHandlerProxy implements ImportHandler {

	/**
	 * Unlike the stubs below, this method and the next two warning methods throw an unchecked
	 * exception, so a caller that catches only SQLException will not stop them.
	 */
	public void addWarning(SQLWarning warning) {
		throw new UnsupportedOperationException("Currently addWarning method not supported");
	}

	public void addWarning(String reason, String sqlState) {
		throw new UnsupportedOperationException("Currently addWarning method not supported");
	}

	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException("Currently clearWarnings method not supported");
	}
	
	/**
	 * A subclass that builds rows must override beginRow and clearRow, or every row fails here
	 * with NOT_IMPLEMENTED.
	 */
	public void beginRow() throws SQLException {
		unimplementError();
	}

	public void clearRow() throws SQLException {
		unimplementError();
	}

	public SQLWarning getWarnings() throws SQLException {
		unimplementError();
		// Never reached, since unimplementError always throws, but the compiler cannot see that
		// and requires a return value.
		return null;
	}

	/**
	 * Every typed setter below fails the same way until a subclass overrides it, whatever its
	 * parameter index or value, null included.
	 */
	public void setArray(int i, Array x) throws SQLException {
		unimplementError();
	}

	public void setAsciiStream(int i, InputStream x) throws SQLException {
		unimplementError();
	}

	public void setBigDecimal(int i, BigDecimal x) throws SQLException {
		unimplementError();
	}

	public void setBinaryStream(int i, InputStream x) throws SQLException {
		unimplementError();
	}

	public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
		unimplementError();
	}

	public void setBlob(int i, Blob x) throws SQLException {
		unimplementError();
	}

	public void setBoolean(int i, boolean x) throws SQLException {
		unimplementError();
	}

	public void setByte(int i, byte x) throws SQLException {
		unimplementError();
	}

	public void setBytes(int i, byte[] x) throws SQLException {
		unimplementError();
	}

	public void setClob(int i, Clob x) throws SQLException {
		unimplementError();
	}

	public void setDate(int i, Date x) throws SQLException {
		unimplementError();
	}

	public void setDate(int i, Date x, Calendar cal) throws SQLException {
		unimplementError();
	}

	public void setDouble(int i, double x) throws SQLException {
		unimplementError();
	}

	public void setFloat(int i, float x) throws SQLException {
		unimplementError();
	}

	public void setInt(int i, int x) throws SQLException {
		unimplementError();
	}

	public void setLong(int i, long x) throws SQLException {
		unimplementError();
	}

	public void setNull(int i) throws SQLException {
		unimplementError();
	}

	public void setNull(int i, int sqlType) throws SQLException {
		unimplementError();
	}

	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
		unimplementError();
	}

	public void setObject(int i, Object parameterObj) throws SQLException {
		unimplementError();
	}

	public void setObject(int i, Object x, int targetSqlType) throws SQLException {
		unimplementError();
	}

	public void setShort(int i, short x) throws SQLException {
		unimplementError();
	}

	public void setString(int i, char[] x) throws SQLException {
		unimplementError();
	}

	public void setString(int i, String x) throws SQLException {
		unimplementError();
	}

	public void setTime(int i, Time x) throws SQLException {
		unimplementError();
	}

	public void setTime(int i, Time x, Calendar cal) throws SQLException {
		unimplementError();
	}

	public void setTimestamp(int i, Timestamp x) throws SQLException {
		unimplementError();
	}

	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
		unimplementError();
	}

	public void setUnicodeStream(int i, InputStream x) throws SQLException {
		unimplementError();
	}

	/**
	 * Shared failure path for all the stubs. The message goes through GT.tr before it is wrapped
	 * in a PSQLException with state NOT_IMPLEMENTED, so every stub reports the same SQL state.
	 */
	private void unimplementError () throws SQLException {
		throw new com.fenvevo.cluster.util.PSQLException(GT.tr("current methord is not implemented yet"),
				PSQLState.NOT_IMPLEMENTED);
	}

	public BaseConnection getConnection() throws SQLException {
		unimplementError();
		return null;
	}

	/**
	 * Returns null rather than throwing, so a caller of a subclass that does not override this
	 * must treat a missing stream as a normal result.
	 */
	public ImportStream getImportStream(){
		return null;
	}
	
	/**
	 * A subclass overrides this method and the next one to turn row caching on or to give a block
	 * parameter; the base gives false and 0.
	 */
	public boolean writeWithRowCache(){
		return false;
	}

	public int getImportBlockParam() {
		return 0;
	}
}
