package com.fenvevo.cluster.clustermanager.mbeans;

import com.fenvevo.cluster.clustermanager.bean.config.ConfFile;

import java.io.IOException;

/**
 * 暴露给 RMI 客户端的 mbean 接口
 */
public interface ConfigureMBean {
    /**read the conf file and paramProperties convert to confFile object */
    ConfFile loadConfigFile() throws Exception;
    /** save conf file*/
    void saveConfFile(ConfFile confFile)throws Exception;
    /** send the command to stop  the Server*/
    void stopService();
    /**
     * send the command to start oscarclusterware's agent
     * @param num
     * @throws IOException
     */
    void startService(String num) throws IOException;
    /**load the oscar's conf file*/
    ConfFile loadDBConfigFile() throws Exception;
    /**save oscar conf file	*/
    void saveDBConfFile(ConfFile confFile)throws Exception;
    
}
