/*
 * Mutable holder that pairs an ImportHandler with a table's full name, the source and replica node
 * ids, and three status flags. It has no logic of its own: callers set and read each value. An
 * entry starts as successful, not rolled back and not needing a commit.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.core.ImportHandler;

public class OscarImportHanderEx {
    private ImportHandler hander;
    private String tableFullName;
    private Integer nodeId;//源节点
    private Integer replicaNodeId;//目的节点
    /**
     * Starts true, so an entry counts as successful until something sets it to false.
     */
    private boolean importSuccess =true;
    private boolean rollback=false;
    private boolean needCommit = false;

    public String getTableFullName() {
        return tableFullName;
    }

    public void setTableFullName(String tableFullName) {
        this.tableFullName = tableFullName;
    }

    public boolean isNeedCommit() {
        return needCommit;
    }

    public void setNeedCommit(boolean needCommit) {
        this.needCommit = needCommit;
    }

    public boolean isRollback() {
        return rollback;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    public ImportHandler getHander() {
        return hander;
    }

    public void setHander(ImportHandler hander) {
        this.hander = hander;
    }

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getReplicaNodeId() {
        return replicaNodeId;
    }

    public void setReplicaNodeId(Integer replicaNodeId) {
        this.replicaNodeId = replicaNodeId;
    }

    public boolean isImportSuccess() {
        return importSuccess;
    }

    public void setImportSuccess(boolean importSuccess) {
        this.importSuccess = importSuccess;
    }
}
