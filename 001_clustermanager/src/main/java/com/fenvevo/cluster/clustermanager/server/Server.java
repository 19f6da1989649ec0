/*
 * Hosts the configure MBean and exposes it through a password-checked JMX connector over RMI. The
 * constructor creates a fresh MBean server and registers one Configure instance under the name the
 * stop client looks up. registerRMIServer must then be called to start an RMI registry on the
 * given port and a connector whose URL points into it.
 */
package com.fenvevo.cluster.clustermanager.server;

import com.fenvevo.cluster.clustermanager.bean.ServerDeployInfo;
import com.fenvevo.cluster.clustermanager.mbeans.Configure;
import com.fenvevo.cluster.clustermanager.utils.ConfUtil;

import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Server {

	private static final Log log = LogFactory.getLog(Server.class);
	private MBeanServer server = MBeanServerFactory.createMBeanServer();
	
	public Server() throws Exception{
		ObjectName configName = new ObjectName("ManipulateConfig:name=configure");
		Configure conf = new Configure();
		server.registerMBean(conf, configName);
		log.info("configureMBean have be registered");
	}
	
	public void registerRMIServer(ServerDeployInfo serverInfo) throws Exception{
		String port = serverInfo.getPort();
		final String host = serverInfo.getHost();
		final String app = serverInfo.getApp();
		final String user = serverInfo.getUser();
		final String pwd = serverInfo.getPwd();
		// Creates the registry inside this JVM; a non-numeric port fails here with
		// NumberFormatException before any connector exists.
		LocateRegistry.createRegistry(Integer.parseInt(port));
		String url = ConfUtil.makeURL("rmi", host, port, app);
		JMXServiceURL jmxServerURL = new JMXServiceURL(url);
		Map<String, JMXAuthenticator> env = new HashMap<String, JMXAuthenticator>();
		env.put("jmx.remote.authenticator", new JMXAuthenticator(){
			@Override
			public Subject authenticate(Object credentials) {
				// Expects a String array holding name then password, as ConfigServerMain sends;
				// the name matches ignoring case, and the password matches only exactly.
				String credArray[] = (String[]) credentials;
				String name = credArray[0];
				String pass = credArray[1];
				if (name.equalsIgnoreCase(user) && pass.equals(pwd)) {
					Set<JMXPrincipal> principalSet = new HashSet<JMXPrincipal>();
					principalSet.add(new JMXPrincipal(name));
					// Returns a read-only subject that carries only the user's principal, with no
					// public or private credentials.
					return new Subject(true, principalSet, Collections.EMPTY_SET, Collections.EMPTY_SET);
				}
				throw new SecurityException("! Isn't authorized");
			}
		});
		JMXConnectorServer jmxConServer = JMXConnectorServerFactory.newJMXConnectorServer(jmxServerURL, env, server);
		jmxConServer.start();
		log.info("RMI STARTING...");
	}
	
}
