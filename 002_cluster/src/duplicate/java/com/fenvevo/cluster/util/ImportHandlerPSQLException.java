/*
 * Collects SQLExceptions in a two-level map, keyed first by origin node id and then by target node
 * id, and appends them to its stack trace output. putSQLException fills the map. Both
 * printStackTrace overloads walk it in insertion order and label each entry as the node's own
 * handler when origin and target match, or as a replica handler when they differ.
 */
package com.fenvevo.cluster.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Failures are keyed first by origin node, then by target node, in this exception's own map.
 */
public class ImportHandlerPSQLException extends PSQLException {
	private static final long serialVersionUID = 2106218366375430293L;
	/**
	 * Both levels are LinkedHashMaps, so the printout follows the order in which ids were first
	 * put.
	 */
	private Map<Integer, Map<Integer, SQLException>> exceptionMap = new LinkedHashMap<Integer, Map<Integer, SQLException>>();
	
	public ImportHandlerPSQLException(ServerErrorMessage serverError)
	{
		super(serverError);
	}
	
	public ImportHandlerPSQLException(String msg, PSQLState state)
	{
		super(msg, state);
	}
	
	public ImportHandlerPSQLException(String msg, PSQLState state, Throwable cause)
    {
        super(msg, state, cause);
    }
	
	public void putSQLException(Integer oriNodeId,Integer tarNodeId, SQLException exception)
	{
		// The inner map for an origin is created on that origin's first exception and reused
		// afterwards, so a repeated (origin, target) pair replaces the earlier exception.
		Map<Integer, SQLException> targetExceptionMap = null; 
		if(exceptionMap.containsKey(oriNodeId))
			targetExceptionMap = exceptionMap.get(oriNodeId);
		else
		{
			targetExceptionMap = new LinkedHashMap<Integer, SQLException>();
			exceptionMap.put(oriNodeId, targetExceptionMap);
		}
		
		targetExceptionMap.put(tarNodeId, exception);
	}
	
	public void printStackTrace(PrintWriter writer)
	{
		super.printStackTrace(writer);
		writer.println("Node Import Error Detile:");
		for (Integer oriNodeId : exceptionMap.keySet())
		{
			for (Integer targetNodeId : exceptionMap.get(oriNodeId).keySet())
			{
				// compareTo compares the Integer values rather than references. Example:
				// put(1,1,e1) then put(1,2,e2) prints e1 under "Node 1 's ImportHander has Error:"
				// and e2 under "Node 1 on Node 2's replica ImportHander has Error:".
				if (oriNodeId.compareTo(targetNodeId) == 0)
				{
					writer.println("\t Node "+oriNodeId+" 's ImportHander has Error:");
					writer.print("\t");
				}
				else
				{
					writer.println("\t Node "+oriNodeId+" on Node " +targetNodeId+ "'s replica ImportHander has Error:");
					writer.print("\t");
				}
				
				exceptionMap.get(oriNodeId).get(targetNodeId).printStackTrace(writer);
			}
		}
	}
	
	public void printStackTrace()
	{
		// Sends the default output through the PrintStream overload so that the node details are
		// not lost.
		printStackTrace(System.err);
	}
	
	public void printStackTrace(PrintStream stream)
	{
		super.printStackTrace(stream);
		stream.println("Node Import Error Detile:");
		for (Integer oriNodeId : exceptionMap.keySet())
		{
			for (Integer targetNodeId : exceptionMap.get(oriNodeId).keySet())
			{
				if (oriNodeId.compareTo(targetNodeId) == 0)
				{
					stream.println("\t Node "+oriNodeId+" 's ImportHander has Error:");
					stream.print("\t");
				}
				else
				{
					stream.println("\t Node "+oriNodeId+" on Node " +targetNodeId+ "'s replica ImportHander has Error:");
					stream.print("\t");
				}
				
				exceptionMap.get(oriNodeId).get(targetNodeId).printStackTrace(stream);
			}
		}
	}
}
