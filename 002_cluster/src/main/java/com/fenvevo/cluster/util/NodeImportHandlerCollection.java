/*
 * Pairs one node connection with the list of import handlers used on that node. The list starts
 * empty, and getImportHandlerList returns the live list, so handlers can be added through it.
 * setImportHandlerList replaces the whole list.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.cluster.jdbc3g.OscarImportHandlerMeditor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class NodeImportHandlerCollection {
	/**
	 * Null until setNodeConnection is called.
	 */
	private Connection nodeConnection;
	
	private List<OscarImportHandlerMeditor> importHandlerList = new ArrayList<OscarImportHandlerMeditor>();
	
	public Connection getNodeConnection() {
		return nodeConnection;
	}

	public void setNodeConnection(Connection nodeConnection) {
		this.nodeConnection = nodeConnection;
	}

	/**
	 * @return the importHandlerList
	 */
	public List<OscarImportHandlerMeditor> getImportHandlerList() {
		return importHandlerList;
	}

	/**
	 * @param importHandlerList the importHandlerList to set
	 */
	public void setImportHandlerList(List<OscarImportHandlerMeditor> importHandlerList) {
		this.importHandlerList = importHandlerList;
	}

	
}
