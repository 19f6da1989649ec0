/*
 * Two-level version of the per-node import error: each SQLException is stored under a dbNodeId and
 * then under a replicaId. When both ids are equal, the entry is printed as that node's own import
 * handler failure. Otherwise it is printed as the replica of dbNodeId held on node replicaId. Both
 * printStackTrace overloads produce the same text: the driver's trace first, then the entries in
 * insertion order.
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

public class ImportHandlerPSQLException extends PSQLException {

    private static final long serialVersionUID = 2106218366375430293L;

    // dbNodeId 、replica Id、错误信息，当格式为 dbNodeId-dbNodeId 代表对应的节点；
    // 当格式为 dbNodeId-replicaId 代表对应复制的节点；
    private Map<Integer, Map<Integer, SQLException>> exceptionMap = new LinkedHashMap<Integer, Map<Integer, SQLException>>();

    public ImportHandlerPSQLException(ServerErrorMessage serverError) {
        super(serverError);
    }

    public ImportHandlerPSQLException(String msg, PSQLState reason) {
        super(msg, reason);
    }

    public ImportHandlerPSQLException(String msg, PSQLState reason, Throwable cause) {
        super(msg, reason, cause);
    }

    /**
     * Creates the inner map the first time a dbNodeId is seen. For example, put(1,1,e1) then
     * put(1,3,e2) gives {1:{1:e1, 3:e2}}. Repeating the same pair replaces the earlier exception.
     */
    public void putSQLException(Integer dbNodeId, Integer replicaId, SQLException e) {
        Map<Integer, SQLException> replicaInfo = null;
        if (exceptionMap.containsKey(dbNodeId)) {
            replicaInfo = exceptionMap.get(dbNodeId);
        } else {
            replicaInfo = new LinkedHashMap<Integer, SQLException>();
            exceptionMap.put(dbNodeId, replicaInfo);
        }
        replicaInfo.put(replicaId, e);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        s.println("Node Import Error Detile:");
        for (Integer dbNodeId : exceptionMap.keySet()) {
            Map<Integer, SQLException> replicaInfo = exceptionMap.get(dbNodeId);
            for (Integer replicaId : replicaInfo.keySet()) {
                // compareTo compares the numeric values, whereas == on two Integer objects would
                // compare identity. For (2,2) the line reads "Node 2 's ImportHander has Error:",
                // and for (2,5) it reads "Node 2 on Node 5's replica ImportHander has Error:".
                if (dbNodeId.compareTo(replicaId) == 0) {
                    s.println("\t Node " + dbNodeId + " 's ImportHander has Error:");
                    s.print("\t");
                } else {
                    s.println(
                            "\t Node " + dbNodeId + " on Node " + replicaId + "'s replica ImportHander has Error:");
                    s.print("\t");
                }
                exceptionMap.get(dbNodeId).get(replicaId).printStackTrace(s);
            }
        }

    }

    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        s.println("Node Import Error Detile:");
        for (Integer dbNodeId : exceptionMap.keySet()) {
            Map<Integer, SQLException> replicaInfo = exceptionMap.get(dbNodeId);
            for (Integer replicaId : replicaInfo.keySet()) {
                if (dbNodeId.compareTo(replicaId) == 0) {
                    s.println("\t Node " + dbNodeId + " 's ImportHander has Error:");
                    s.print("\t");
                } else {
                    s.println(
                            "\t Node " + dbNodeId + " on Node " + replicaId + "'s replica ImportHander has Error:");
                    s.print("\t");
                }
                exceptionMap.get(dbNodeId).get(replicaId).printStackTrace(s);
            }
        }
    }

}
