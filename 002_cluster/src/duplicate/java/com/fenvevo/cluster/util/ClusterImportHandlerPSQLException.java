/*
 * Gathers SQLExceptions from several nodes under one PSQLException and prints them after its own
 * stack trace. Callers build it with one of the three superclass constructors, call
 * putSQLException once for each failing node, and then throw it. Each printStackTrace overload
 * writes the superclass trace, a header line, and then each stored node exception, in the order
 * its node id was first added.
 */
package com.fenvevo.cluster.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-node import failures are collected in this exception's own map.
 */
public class ClusterImportHandlerPSQLException extends PSQLException {
	private static final long serialVersionUID = 2106218366375430293L;
	/**
	 * LinkedHashMap keeps first-insertion order, so putting an id again replaces its exception but
	 * keeps its place in the printout.
	 */
	private Map<Integer, SQLException> exceptionMap = new LinkedHashMap<Integer, SQLException>();
	
	public ClusterImportHandlerPSQLException(ServerErrorMessage serverError)
	{
		super(serverError);
	}
	
	public ClusterImportHandlerPSQLException(String msg, PSQLState state)
	{
		super(msg, state);
	}
	
	public ClusterImportHandlerPSQLException(String msg, PSQLState state, Throwable cause)
    {
        super(msg, state, cause);
    }
	
	public void putSQLException(Integer tarNodeId, SQLException exception)
	{
		exceptionMap.put(tarNodeId, exception);
	}
	
	public void printStackTrace(PrintWriter writer)
	{
		super.printStackTrace(writer);
		writer.println("Node Import Error Detile:");
		for (Integer targetNodeId : exceptionMap.keySet())
	    {
		    writer.println("\t Node "+targetNodeId+"'s ImportHander has Error:");
		    writer.print("\t");
		    exceptionMap.get(targetNodeId).printStackTrace(writer);
	    }
	}
	
	public void printStackTrace() 
	{
	    // Goes through the PrintStream overload with System.err so that the node details are
	    // printed as well as the superclass trace.
	    printStackTrace(System.err);
	}
	
	public void printStackTrace(PrintStream stream)
	{
		super.printStackTrace(stream);
		stream.println("Node Import Error Detile:");
		for (Integer targetNodeId : exceptionMap.keySet())
		{
			stream.println("\t Node "+targetNodeId+"'s ImportHander has Error:");
			stream.print("\t");
			exceptionMap.get(targetNodeId).printStackTrace(stream);
		}
	}
}
