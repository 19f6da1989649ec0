/*
 * Reads the config server's deployment settings from the given Properties on every call, so later
 * changes to that object are seen by the getters. A key that is absent gives null, and the port is
 * returned as text, never converted to a number.
 */
package com.fenvevo.cluster.clustermanager.bean;

import java.util.Properties;

/**
 * Where and how the config server is deployed, read from server.properties under the
 * ServerConstants keys.
 */
public class ServerDeployInfo {
    private Properties properties;

    public ServerDeployInfo(Properties properties) {
        this.properties = properties;
    }

    public String getPort() {
        return properties.getProperty(ServerConstants.SERVER_PORT);
    }

    public String getHost() {
        return properties.getProperty(ServerConstants.SERVER_HOST);
    }

    public String getApp() {
        return properties.getProperty(ServerConstants.SERVER_APP);
    }

    public String getUser() {
        return properties.getProperty(ServerConstants.SERVER_USER);
    }

    public String getPwd() {
        return properties.getProperty(ServerConstants.SERVER_PWD);
    }
}
