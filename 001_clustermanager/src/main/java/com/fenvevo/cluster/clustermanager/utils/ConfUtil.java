/*
 * Builds the JMX service URL and the file paths used to find configuration and template files. Two
 * resolvers pick an install directory, one for the cluster agent and one for the database. Four
 * path builders append fixed folder and file names to whatever directory they are given.
 */
package com.fenvevo.cluster.clustermanager.utils;

import com.fenvevo.anywhere.UniverFileManager;

import java.io.File;

public class ConfUtil
{
    public static String makeURL(String protocol, String host, String port, String app)
    {
		StringBuilder sb = new StringBuilder("service:jmx:");
		sb.append(protocol).append(":///jndi/").append(protocol).append("://").append(host).append(":").append(port).append("/").append(app);
		return sb.toString();
    }
    
    /**
     * get the oscar agent home path from args or from 
     * environment variable SZ_CLUSTER_HOME
     * @param progArgs
     * @return
     */
    public static String getInstallPath(String[] progArgs)
    {
        // The first argument is used only when UniverFileManager.isDirectory accepts it; otherwise
        // the environment variable wins over the system property of the same name, and null is
        // returned when neither is set.
        String installPath = null;
        if (progArgs != null && progArgs.length >= 1)
        {
            installPath = progArgs[0];
        }
        // whether the arg means OSCAR Agent home
        if (installPath == null || UniverFileManager.isDirectory(installPath) == false)
        {
            installPath = System.getenv("SZ_CLUSTER_HOME");
            if (installPath == null)
            {
                installPath = System.getProperty("SZ_CLUSTER_HOME");
            }
        }
        return installPath;
    }
    
    /**
     * fileName:confTemp_agent.xml(parameter template file)
     * @param installPath
     * @return
     */
    public static String getConfTempPath(String installPath)
    {
        StringBuilder tempFilePath = new StringBuilder();
        // For example, installPath /opt/c with a slash separator gives
        // /opt/c/config/confTemp_agent.xml.
        tempFilePath.append(installPath).append(File.separator).append("config").append(File.separator);
        tempFilePath.append("confTemp_agent.xml");
        return tempFilePath.toString();
    }
    
    public static String getConfPath(String installPath)
    {
        StringBuilder configFilePath = new StringBuilder();
        // Sits beside the template in the same config folder, for example
        // /opt/c/config/agent.config.
        configFilePath.append(installPath).append(File.separator).append("config").append(File.separator).append("agent.config");
        return configFilePath.toString();
    }
    
    public static String getDBInstallPath(String[] progArgs)
    {
        // Uses the same order of sources as getInstallPath, but reads SZ_OSCAR_HOME.
        String installPath = null;
        if (progArgs != null && progArgs.length >= 1)
        {

            installPath = progArgs[0];

        }
        // whether the arg means OSCAR home
        if (installPath == null || UniverFileManager.isDirectory(installPath) == false)
        {

            installPath = System.getenv("SZ_OSCAR_HOME");
            if (installPath == null)
            {
                installPath = System.getProperty("SZ_OSCAR_HOME");
            }
        }
        return installPath;
    }
    
    /**
     * fileName:confTemp.xml(parameter template file)
     * @param installPath
     * @return
     */
    public static String getDBConfTempPath(String installPath)
    {
        
        StringBuilder tempFilePath = new StringBuilder();
        tempFilePath.append(installPath).append(File.separator).append("admin").append(File.separator);
        tempFilePath.append("confTemp.xml");

        return tempFilePath.toString();
    }
    
    public static String getDBConfPath(String installPath)
    {
        StringBuilder configFilePath = new StringBuilder();
        // The database files live under admin, for example /opt/o/admin/oscar.conf beside
        // admin/confTemp.xml.
        configFilePath.append(installPath).append(File.separator).append("admin").append(File.separator).append("oscar.conf");
        return configFilePath.toString();
    }

}
