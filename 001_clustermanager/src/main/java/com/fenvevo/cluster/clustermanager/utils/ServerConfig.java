/*
 * Property key names for the config server's app name, RMI host and port, and login user and
 * password.
 */
package com.fenvevo.cluster.clustermanager.utils;

public class ServerConfig {
	public static String JMX_APP = "CONFIGSERVER_APP";
	public static String JMX_RMIHOST = "CONFIGSERVER_HOST";
	public static String JMX_RMIPORT = "CONFIGSERVER_PORT";
	//connect to the rmiServer
	public static String JMX_USERNAME = "CONFIGSERVER_USER";
	public static String JMX_PASSWORD = "CONFIGSERVER_PWD";
}
