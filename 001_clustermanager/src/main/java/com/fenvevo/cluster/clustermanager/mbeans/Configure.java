/*
 * Serves as the JMX management bean that reads and writes two configuration files and starts or
 * ends processes. Each load method resolves an install directory, derives a config file path and a
 * parameter template path from it, parses the template, and wraps both in a ConfFile. The matching
 * save method writes that ConfFile back. Template parsing and writing hold the same lock on this
 * instance, so a load's parse and a save's write never overlap. startService runs a Windows batch
 * script with a checked agent number, and stopService ends the whole JVM.
 */
package com.fenvevo.cluster.clustermanager.mbeans;

import com.fenvevo.cluster.clustermanager.bean.config.ConfFile;
import com.fenvevo.cluster.clustermanager.bean.config.ParameterProperty;
import com.fenvevo.cluster.clustermanager.bean.config.ParameterTempletReader;
import com.fenvevo.cluster.clustermanager.utils.ConfUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Configure implements ConfigureMBean
{
    private static final Log log = LogFactory.getLog(Configure.class);
    
    /**
     * 获得访问对象
     */
    public ConfFile loadConfigFile()throws Exception 
    {
        log.info("get file");
        ParameterTempletReader parameterTempletReader = new ParameterTempletReader();
        // Passing null skips the argument check, so the path comes from SZ_CLUSTER_HOME, read
        // first as an environment variable and then as a system property.
        String installPath = ConfUtil.getInstallPath(null);
        if(installPath == null)
        {
            String userDir =  System.getProperty("user.dir");
            // The fallback cuts user.dir just before its separator-plus-bin segment; for example,
            // C:\cluster\bin becomes C:\cluster.
            installPath= userDir.substring(0,userDir.indexOf(File.separatorChar + "bin")); 
        }
        String configFilePath = ConfUtil.getConfPath(installPath);
        String configTempPath = ConfUtil.getConfTempPath(installPath);  
        synchronized(this) 
        {
            HashMap<String,ParameterProperty> paramProperties = parameterTempletReader.parasPropertiesread(configTempPath);
            return new ConfFile(configFilePath,paramProperties);
        }
    }
    
    public void saveConfFile(ConfFile confFile) throws Exception
    {
        synchronized(this)
        {
            confFile.write();
        }
        log.info("save file");
    }
    
    /**
     * 用于关闭Server的操作，由客户端发送
     */
    public void stopService()
    {
        // Ends the JVM without returning, so the remote caller gets no normal reply; the stop
        // branch in ConfigServerMain treats an UnmarshalException as the sign of shutdown.
        System.exit(0);
    }
    
    /**
     * 用于启动oscarcluster的agent操作
     * @throws IOException 
     */
    public void startService(String num) throws IOException 
    {
        // The number is pasted into a cmd command line, so it is checked first; for example, "2"
        // passes while "2&x" or "2 3" is rejected.
        if (!isPlainArgument(num))
        {
            throw new IllegalArgumentException("invalid agent number: " + num);
        }
        String installPath = ConfUtil.getInstallPath(null);
        if(installPath == null)
        {
            String userDir =  System.getProperty("user.dir");
            installPath= userDir.substring(0,userDir.indexOf(File.separatorChar + "bin"));
        }
        String cmd ="cmd /c start "+installPath+"/bin/oscar-agent.bat -n "+num;  
        Runtime.getRuntime().exec(cmd);
        log.info("oscarclusterWare's agent is start!!!");
    }
    
    /**
     * checks that a value passed on the cmd command line contains no
     * whitespace and none of the characters that cmd interprets
     */
    private static boolean isPlainArgument(String value)
    {
        if (value == null)
        {
            return true;
        }
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Rejects whitespace, control characters and each cmd metacharacter listed in the
            // string; every other character, including letters, passes.
            if (Character.isWhitespace(c) || Character.isISOControl(c) || "&|<>^\"%()!".indexOf(c) >= 0)
            {
                return false;
            }
        }
        return true;
    }
        
    public ConfFile loadDBConfigFile() throws Exception
    {
        log.info("get database configure file");
        ParameterTempletReader parameterTempletReader = new ParameterTempletReader();
        // Uses the same resolution as loadConfigFile but reads SZ_OSCAR_HOME, with the files under
        // admin instead of config.
        String installPath = ConfUtil.getDBInstallPath(null);
        if(installPath == null)
        {
            String userDir =  System.getProperty("user.dir");
            installPath= userDir.substring(0,userDir.indexOf(File.separatorChar + "bin"));
        }
        String configFilePath = ConfUtil.getDBConfPath(installPath);
        String configTempPath = ConfUtil.getDBConfTempPath(installPath);  
        synchronized(this) 
        {
            HashMap<String,ParameterProperty> paramProperties = parameterTempletReader.parasPropertiesread(configTempPath);
            return new ConfFile(configFilePath,paramProperties);
        }
        
    }
    
    public void saveDBConfFile(ConfFile confFile) throws Exception
    {
        synchronized(this)
        {
            confFile.write();
        }
        log.info("save database configure file");
    }

}
