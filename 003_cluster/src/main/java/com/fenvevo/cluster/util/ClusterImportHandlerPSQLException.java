/*
 * Carries the per-instance SQLExceptions of an import alongside the driver's own PostgreSQL error,
 * keyed by an Integer instance id. Callers add entries through putSQLException, and every
 * printStackTrace overload prints this exception's trace and then each stored exception under a
 * header naming its id.
 */
package com.fenvevo.cluster.util;

import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import org.postgresql.util.ServerErrorMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClusterImportHandlerPSQLException extends PSQLException {

    private static final long serialVersionUID = 2106218366375430293L;

    /**
     * A LinkedHashMap keeps the order in which ids were first put, so the detail prints in that
     * order. Putting an id again replaces its exception but keeps its original position.
     */
    private Map<Integer, SQLException> exceptionMap = new LinkedHashMap<Integer, SQLException>();

    public ClusterImportHandlerPSQLException(ServerErrorMessage serverError) {
        super(serverError);
    }

    public ClusterImportHandlerPSQLException(String msg, PSQLState reason) {
        super(msg, reason);
    }

    public ClusterImportHandlerPSQLException(String msg, PSQLState reason, Throwable cause) {
        super(msg, reason, cause);
    }

    public void putSQLException(Integer instanceId, SQLException e) {
        exceptionMap.put(instanceId, e);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        s.println("Node Import Error Detile:");
        // With an empty map, only the header line follows the main trace.
        for (Integer instanceId : exceptionMap.keySet()) {
            s.println("\t Node " + instanceId + "'s ImportHander has Error:");
            s.print("\t");
            exceptionMap.get(instanceId).printStackTrace(s);
        }

    }

    @Override
    public void printStackTrace() {
        // Sends the output to System.err through the PrintStream overload below, so the
        // per-instance detail is printed too.
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        s.println("Node Import Error Detile:");
        for (Integer instanceId : exceptionMap.keySet()) {
            s.println("\t Node " + instanceId + "'s ImportHander has Error:");
            s.print("\t");
            exceptionMap.get(instanceId).printStackTrace(s);
        }
    }

}
