package com.fenvevo.cluster.util;

/**
 * Host and port of one coordinator server of the cluster.
 */
public class ServerUrl {
    /**
     * There are no defaults or checks: host stays null and port 0 until set.
     */
    private String host;
    private int port;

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
}
