/*
 * Collects one SQLException per target node under a single PSQLException and prints them after its
 * own trace. Callers record failures with putSQLException and then throw the exception. The
 * printStackTrace overloads write the superclass trace, a header, and each node's exception in the
 * order its id was first inserted. The no-argument form writes to System.err through the
 * PrintStream overload.
 */
package com.fenvevo.cluster.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each exception has its own failure map; each target node keeps only its latest exception.
 */
public class ReplicaTableImportHandlerPSQLException extends PSQLException{
	private static final long serialVersionUID = 2106218366375430293L;
	/**
	 * LinkedHashMap fixes the print order when an id is first inserted, and a later put for the
	 * same id replaces its exception in place.
	 */
	private Map<Integer, SQLException> exceptionMap = new LinkedHashMap<Integer, SQLException>();
	
	public ReplicaTableImportHandlerPSQLException(ServerErrorMessage serverError)
	{
		super(serverError);
	}
	
	public ReplicaTableImportHandlerPSQLException(String msg, PSQLState state)
	{
		super(msg, state);
	}
	
	public ReplicaTableImportHandlerPSQLException(String msg, PSQLState state, Throwable cause)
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
