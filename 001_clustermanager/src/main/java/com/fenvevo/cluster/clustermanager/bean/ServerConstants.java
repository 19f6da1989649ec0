/*
 * Holds five string constants, each prefixed CONFIGSERVER_, for a server's port, host, app, user
 * and password.
 */
package com.fenvevo.cluster.clustermanager.bean;

public class ServerConstants {
    public static String SERVER_PORT = "CONFIGSERVER_PORT";
    public static String SERVER_HOST = "CONFIGSERVER_HOST";
    public static String SERVER_APP = "CONFIGSERVER_APP";
    public static String SERVER_USER = "CONFIGSERVER_USER";
    public static String SERVER_PWD = "CONFIGSERVER_PWD";
}
