/*
 * A PostgreSQL driver exception that also carries the SQLException raised by each node during a
 * replicated-table import. Callers add node errors with putSQLException. Every printStackTrace
 * overload prints the normal trace first and then one block per node, in the order the nodes were
 * first added. The message and toString leave the node errors out, so they appear only in printed
 * traces.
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

public class ReplicaTableImportHandlerPSQLException extends PSQLException {
    private static final long serialVersionUID = 2106218366375430293L;
    /**
     * This exception's own node errors. Insertion order fixes the print order, and a second error
     * for a node replaces the first.
     */
    private Map<Integer, SQLException> exceptionMap = new LinkedHashMap<Integer, SQLException>();
    public ReplicaTableImportHandlerPSQLException(ServerErrorMessage serverError) {
        super(serverError);
    }

    public ReplicaTableImportHandlerPSQLException(String msg,
            PSQLState reason) {
        super(msg, reason);
    }

    public ReplicaTableImportHandlerPSQLException(String msg, PSQLState reason,
            Throwable cause) {
        super(msg, reason, cause);
    }

    public void putSQLException(Integer nodeId, SQLException sqle) {
        exceptionMap.put(nodeId, sqle);
    }

    /**
     * Each nested trace starts on the tab-indented line printed just before it. A null exception
     * stored for a node makes this loop throw NullPointerException.
     */
    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        s.println("Node Import Error Detile:");
        for(Integer nodeId : exceptionMap.keySet()) {
            s.println("\t Node " + nodeId + "'s ImportHander has Error:");
            s.print("\t");
            exceptionMap.get(nodeId).printStackTrace(s);
        }
    }

    /**
     * Routed through the PrintStream overload so that output to System.err also gets the per-node
     * details.
     */
    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    /**
     * Mirrors the PrintWriter overload line for line. A change to the output format has to be made
     * in both.
     */
    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        s.println("Node Import Error Detile:");
        for(Integer nodeId : exceptionMap.keySet()) {
            s.println("\t Node " + nodeId + "'s ImportHander has Error:");
            s.print("\t");
            exceptionMap.get(nodeId).printStackTrace(s);
        }
    }
}
