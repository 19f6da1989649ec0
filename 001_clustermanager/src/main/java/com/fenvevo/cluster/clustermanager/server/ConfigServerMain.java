/*
 * Command-line entry point that either starts the configuration server or stops a running one,
 * depending on a single start or stop argument. Start builds deployment info from
 * server.properties and hands it to Server. Stop connects over JMX with the stored name and
 * password and invokes stopService on the configure MBean.
 */
package com.fenvevo.cluster.clustermanager.server;

import com.fenvevo.cluster.clustermanager.bean.ServerConstants;
import com.fenvevo.cluster.clustermanager.bean.ServerDeployInfo;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigServerMain {
	private static final Log log = LogFactory.getLog(ConfigServerMain.class);
	private static Properties configProperties = new Properties();
	
	static {
		// Resolved relative to this class's package on the classpath; a read failure is rethrown,
		// so class initialisation fails and main never runs.
		InputStream in = ConfigServerMain.class.getResourceAsStream("server.properties");
		try {
			configProperties.load(in);
		} catch (IOException e) {
			log.debug("fail to load server property ", e);
			throw new RuntimeException(e);
		}
	}
	
	public static void main(String[] args) throws Exception{
		if(args != null && args.length == 1){
			// Strips double quotes so that a quoted start or stop still matches.
			args[0] = args[0].replace("\"", "");
			if(args[0].equalsIgnoreCase("start")){
				ServerDeployInfo serverInfo = new ServerDeployInfo(configProperties);
				Server server = new Server();
				server.registerRMIServer(serverInfo);
				log.info(serverInfo.getApp());
			}else if(args[0].equalsIgnoreCase("stop")){
				JMXConnector jmxc = null;
				try{
					String serverName = configProperties.getProperty(ServerConstants.SERVER_APP);
					String host = configProperties.getProperty(ServerConstants.SERVER_HOST);
					String port = configProperties.getProperty(ServerConstants.SERVER_PORT);
				    String userName = configProperties.getProperty(ServerConstants.SERVER_USER);
				    String password = configProperties.getProperty(ServerConstants.SERVER_PWD);
					// Same URL shape that ConfUtil.makeURL builds on the server side, so host,
					// port and app must match the values the server started with.
					JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/" + serverName );
					Map<String, String[]> env = new HashMap<String, String[]>();
				    // Sent as a two-element String array, name then password, which is the form
				    // the server's authenticator casts to.
				    env.put(JMXConnector.CREDENTIALS, new String[]{userName, password});
				    jmxc = JMXConnectorFactory.connect(url, env);
					MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
					ObjectName name = new ObjectName("ManipulateConfig:name=configure");
					mbsc.invoke(name, "stopService", null, null);
				}catch(UnmarshalException e){
					log.debug("Service is shut !");
				}catch(Exception ex){
					ex.printStackTrace();
					log.info(ex.getMessage());
					return;
				}finally{
					try{
						if(jmxc != null) jmxc.close();
					}catch(IOException e){
						log.debug("Service is shut !");
					}
				}
			}else{
				log.info("不识别此命令");
			}
		}else{
			log.info("没有此操作");
		}
	}
}
