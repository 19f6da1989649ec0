/*
 * Plain pair of a node id and its integer state, both 0 until set.
 */
package com.fenvevo.cluster.util;

public class NodeState {
	private int nodeId;
	
	private int nodeState;

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public int getNodeState() {
		return nodeState;
	}

	public void setNodeState(int nodeState) {
		this.nodeState = nodeState;
	}

	
}
