/*
 * Bundles a cluster connection with two Integer-keyed maps, one of NodeServerInfo objects and one
 * of Integer states. The setters store the references they are given, so later changes to a map
 * show through its getter. Each field is null until it is set.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.cluster.core.BaseConnection;

import java.util.Map;

public class ClusterInfo {
	private BaseConnection clusterConn;
	
	private Map<Integer,NodeServerInfo> nodeServerInfos;
	
	private Map<Integer,Integer> nodesState;

	public BaseConnection getClusterConn() {
		return clusterConn;
	}

	public void setClusterConn(BaseConnection clusterConn) {
		this.clusterConn = clusterConn;
	}

	public Map<Integer,NodeServerInfo> getNodeServerInfos() {
		return nodeServerInfos;
	}

	public void setNodeServerInfos(Map<Integer,NodeServerInfo> nodeServerInfos) {
		this.nodeServerInfos = nodeServerInfos;
	}

	public Map<Integer, Integer> getNodesState() {
		return nodesState;
	}

	public void setNodesState(Map<Integer, Integer> nodesState) {
		this.nodesState = nodesState;
	}
}
