/*
 * Holds where and as whom to reach one data node as a plain mutable bean: callers fill it through
 * the setters and read it back through the getters, with no checks, so an unset field keeps Java's
 * default of 0 or null.
 */
package com.fenvevo.cluster.util;

/**
 * Where and as whom to reach one data node of the cluster.
 */
public class NodeServerInfo {
    /**
     * No constructor sets this, so it stays 0 until setNodeId is called.
     */
    private int nodeId;
    private String host;
    private int port;
    private String dbName;
    private String user;
    private String password;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
