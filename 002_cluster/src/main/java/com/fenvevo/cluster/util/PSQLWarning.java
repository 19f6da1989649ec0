/*
 * SQLWarning that wraps a PostgreSQL ServerErrorMessage and takes its message, SQL state and
 * toString text from it instead of from SQLWarning's own fields.
 */
package com.fenvevo.cluster.util;

import org.postgresql.util.ServerErrorMessage;

import java.sql.SQLWarning;

public class PSQLWarning extends SQLWarning {
	private ServerErrorMessage serverError;
	
	/**
	 * The superclass is built with no message, so err must be non-null for the overridden methods
	 * to return values.
	 */
	public PSQLWarning(ServerErrorMessage err) {
		serverError = err;
	}
	
	public String toString() {
		return serverError.toString();
	}
	
	public String getSQLState() {
		return serverError.getSQLState();
	}
	
	public String getMessage() {
		return serverError.getMessage();
	}
	
	public ServerErrorMessage getServerErrorMessage() {
		return serverError;
	}
}
