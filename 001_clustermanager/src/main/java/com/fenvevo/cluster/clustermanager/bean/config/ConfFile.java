/*
 * Holds one properties-style configuration file as parameter states grouped by function name,
 * merging a template of parameter properties with the values found on disk. The constructor first
 * gives every template parameter a disabled state holding its default. It then lays over that each
 * key read from the file, or each default if no file exists, as enabled, and puts keys missing
 * from the template in an "others" group. The lookups and setters share the sorted confValues map,
 * and write() rebuilds the whole file from the enabled states of each function.
 */
package com.fenvevo.cluster.clustermanager.bean.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

public class ConfFile
        implements Serializable
{
    private static final long serialVersionUID = 7355053539460647778L;
    private String confPath;
    /**
     * Maps function name to (parameter name to state); both levels are TreeMaps, so lookups,
     * position indexes and write() all visit functions and parameters in ascending key order.
     */
    private TreeMap<String, TreeMap<String, ParameterState>> confValues = new TreeMap<String, TreeMap<String, ParameterState>>();
    
    /**
     * Maps function name to the description of the first property added for that function; only
     * addProperty fills it, and only when it creates a new group.
     */
    private HashMap<String, String> functionDescMap = new HashMap<String, String>();

    /**
     * Throws if confPath names a directory; a missing file is not created here, only later by
     * write().
     */
    public ConfFile(String confPath, HashMap<String, ParameterProperty> paramProperties) throws FileNotFoundException, IOException, Exception {
        this.confPath = confPath;
        File confFile = new File(this.confPath);

        Properties props = new Properties();
        if (confFile.isDirectory()) {
            throw new IOException("已经存在目录： " + this.confPath + "无法创建参数配置文件.");
        }

        // With no file, the defaults themselves become the values to lay over, so every non-hidden
        // template parameter ends up enabled.
        if (!confFile.exists()) {
            Iterator<String> paraNames = paramProperties.keySet().iterator();

            while (paraNames.hasNext()) {
                String paraName = paraNames.next();
                ParameterProperty para = paramProperties.get(paraName);
                props.put(paraName, para.getDefVal());
            }
        } else {
            FileInputStream fis = new FileInputStream(confFile);
            try {
                props.load(fis);
            } finally {
                if (fis != null)
                    fis.close();
            }
        }

        // First pass: every template parameter, hidden ones included, gets a disabled state
        // holding its default, so lookups by name succeed even for keys absent from the file.
        Iterator<String> paraNames = paramProperties.keySet().iterator();

        while (paraNames.hasNext()) {
            String paraName = paraNames.next();
            ParameterProperty para = paramProperties.get(paraName);
            addProperty(paraName, para.getDefVal(), para, false);
        }

        // Second pass: each file key replaces the state of the same name in its function's map
        // with the file's value, enabled; a value that fails ParameterState validation aborts the
        // constructor.
        Iterator<Object> names = props.keySet().iterator();
        while (names.hasNext()) {
            String name = (String)names.next();
            ParameterProperty prop = paramProperties.get(name);
            // A key not in the template gets an ad hoc string-typed property with an empty default
            // in the "others" function, so it is kept by a later write().
            if (prop == null)
            {
                prop = new ParameterProperty();
                prop.setName(name);
                prop.setDefVal("");
                prop.setHide(false);
                prop.setType("string");
                prop.setComment("");
                prop.setFuctionName("others");
            }

            // Hidden parameters keep the disabled default state from the first pass, so write()
            // never emits them, whatever the file says.
            if (prop.isHide())
                continue;
            addProperty(name, props.getProperty(name), prop, true);
        }
    }

    /**
     * Validates and stores through ParameterState.setValue, then enables the parameter even when
     * the value equals its default; throws when the function or parameter is unknown.
     */
    public void setParamValue(String funcName, String paramName, String value)
            throws Exception
    {
        ParameterState para = getParameterStateByName(funcName, paramName);
        if (para != null) {
            para.setValue(value);
            para.setEnable(true);
        } else {
            throw new Exception("没找到响应的配置");
        }
    }

    /**
     * A null funcName merges all groups into a new map keyed by parameter name, where a name
     * shared by two functions keeps the state from the later function in sort order; otherwise the
     * stored group itself is returned, or null if unknown.
     */
    public TreeMap<String, ParameterState> getParameterStateByFuncName(String funcName)
    {
        TreeMap<String, ParameterState> parasMap = null;
        if (funcName == null) {
            parasMap = new TreeMap<String, ParameterState>();
            Vector<String> funcNames = getAllFunc();

            for (int i = 0; i < funcNames.size(); i++) {
                TreeMap<String, ParameterState> temp = this.confValues.get(funcNames.get(i));
                parasMap.putAll(temp);
            }
            return parasMap;
        }
        parasMap = this.confValues.get(funcName);

        return parasMap;
    }

    /**
     * Builds a new map holding only the enabled states; funcName must be null or a known function,
     * since the lookup result is iterated directly.
     */
    public TreeMap<String, ParameterState> getEnableParameterStateByFuncName(String funcName)
    {
        TreeMap<String, ParameterState> ret = new TreeMap<String, ParameterState>();
        TreeMap<String, ParameterState> parasMap = getParameterStateByFuncName(funcName);
        Iterator<ParameterState> parasItr = parasMap.values().iterator();
        while (parasItr.hasNext()) {
            ParameterState param = parasItr.next();
            if (param.isEnable()) {
                ret.put(param.getName(), param);
            }
        }
        return ret;
    }
    public Vector<String> getAllFunc() {
        return new Vector<String>(this.confValues.keySet());
    }

    /**
     * Position counts in ascending parameter-name order: for names a, b and c, pos 1 yields b; a
     * pos at or beyond the size throws.
     */
    public ParameterState getParameterStateByPos(String funcName, int pos)
            throws Exception
    {
        Object[] paramArray = getParameterStateByFuncName(funcName).values().toArray();
        if ((paramArray != null) && (paramArray.length > pos)) {
            return (ParameterState)paramArray[pos];
        }
        throw new Exception("不存在该属性");
    }

    public ParameterState getEnableParameterStateByPos(String funcName, int pos)
            throws Exception
    {
        Object[] paramArray = getEnableParameterStateByFuncName(funcName).values().toArray();
        if ((paramArray != null) && (paramArray.length > pos)) {
            return (ParameterState)paramArray[pos];
        }
        throw new Exception("不存在该属性");
    }

    /**
     * Returns null, rather than throwing, when either the function or the parameter is missing.
     */
    public ParameterState getParameterStateByName(String funcName, String paramName)
    {
        ParameterState parameterstate = null;
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        if (parasMap != null)
            parameterstate = parasMap.get(paramName);
        return parameterstate;
    }

    /**
     * The argument order is (paramName, funcName), the reverse of getParameterStateByName; this
     * and the following getters need both to exist.
     */
    public String getDefvalByParamname(String paramName, String funcName)
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        ParameterState parameterstate = parasMap.get(paramName);
        ParameterProperty paraProperty = parameterstate.getParaProperty();
        return paraProperty.getDefVal();
    }

    /**
     * Falls back to the default only for a null value; setValue stores blank input as "", which is
     * returned as is.
     */
    public String getValueInTableIfNullUseDefault(String paramName, String funcName)
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        ParameterState parameterstate = parasMap.get(paramName);
        String value = parameterstate.getValue();
        ParameterProperty paraProperty = parameterstate.getParaProperty();
        String defval = paraProperty.getDefVal();
        if (value == null) {
            return defval;
        }
        return value;
    }

    public String getCommentByParamname(String paramName, String funcName)
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        ParameterState parameterstate = parasMap.get(paramName);
        ParameterProperty paraProperty = parameterstate.getParaProperty();
        return paraProperty.getComment();
    }

    public String getTypeByParamname(String paramName, String funcName)
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        ParameterState parameterstate = parasMap.get(paramName);
        ParameterProperty paraProperty = parameterstate.getParaProperty();
        return paraProperty.getType();
    }

    public String getmaxValueByParamname(String paramName, String funcName)
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        ParameterState parameterstate = parasMap.get(paramName);
        ParameterProperty paraProperty = parameterstate.getParaProperty();
        return paraProperty.getMaxValue();
    }

    public String getminValueByParamname(String paramName, String funcName)
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(funcName);
        ParameterState parameterstate = parasMap.get(paramName);
        ParameterProperty paraProperty = parameterstate.getParaProperty();
        return paraProperty.getMinValue();
    }

    /**
     * Rewrites the whole file: one banner per function in sorted order, then each enabled
     * parameter as a comment line and a name=value line; on failure the file is closed and the
     * exception rethrown.
     */
    public void write() throws Exception {
        RandomAccessFile scFile = null;
        try {
            File confFile = new File(this.confPath);
            if (confFile.isDirectory()) {
                throw new IOException("已存在目录：" + this.confPath + "，无法创建参数配置文件!");
            }
            // Deleting first matters because RandomAccessFile in "rw" mode does not truncate, so
            // shorter new content would leave old bytes at the end.
            if ((confFile.exists()) && (confFile.isFile())) {
                confFile.delete();
            }

            scFile = new RandomAccessFile(confFile, "rw");
            Vector<String> funcnames = getAllFunc();
            for (int i = 0; i < funcnames.size(); i++) {
                String funName = funcnames.get(i);
                scFile.write("#################################################\n".getBytes());
                scFile.write(("#\t" + funName + "\n").getBytes());
                scFile.write("#################################################\n\n".getBytes());

                TreeMap<String, ParameterState> paramsbyfuncname = getEnableParameterStateByFuncName(funName);
                Iterator<ParameterState> paras = paramsbyfuncname.values().iterator();
                while (paras.hasNext()) {
                    ParameterState parameterstate = paras.next();
                    String opName = parameterstate.getName();
                    String opValue = parameterstate.getValue();
                    String opDesc = parameterstate.getParaProperty()
                            .getComment();
                    if (opValue == null) continue;
                    opValue = opValue.trim();
                    // String values are wrapped in single quotes, e.g. abc becomes 'abc' and an
                    // empty value becomes ''; ParameterState.setValue strips them again when the
                    // file is read back.
                    if (parameterstate.getParaProperty().getType()
                            .equalsIgnoreCase("string")) {
                        opValue = "'" + opValue + "'";
                    }
                    if (opDesc != null && opDesc.length() != 0) {
                        opDesc = opDesc.trim();

                        while ((opDesc.endsWith("\n")) || (opDesc.endsWith("\t")) || (opDesc.endsWith("\r"))) {
                            opDesc = opDesc.substring(0, opDesc.length() - 1);
                        }
                        // Each inner line break gets a following '#', so a comment "a\nb" is
                        // written as "#a" and "#b" on two lines and stays commented.
                        opDesc = opDesc.replaceAll("\n", "\n#");
                    }

                    scFile.writeBytes("#");
                    if (opDesc != null) scFile.write(opDesc.getBytes());
                    scFile.writeBytes("\n");
                    if (!parameterstate.isEnable()) {
                        scFile.write("#".getBytes());
                    }
                    scFile.writeBytes(opName + "=" + opValue + "\n");
                    scFile.writeBytes("\n");
                }
            }
            scFile.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (scFile != null) scFile.close();
            throw e;
        }
    }

    /**
     * Resets only enabled parameters, with the same validation as any setValue call; a null
     * funcName covers all functions, since the merged map holds the stored state objects.
     */
    public void setDefaultValue(String funcName) throws Exception {
        TreeMap<String, ParameterState> paras = getEnableParameterStateByFuncName(funcName);
        Iterator<ParameterState> paraItr = paras.values().iterator();
        while (paraItr.hasNext()) {
            ParameterState para = paraItr.next();
            para.setValue(para.getParaProperty().getDefVal());
        }
    }

    /**
     * The property must be set before the value, since setValue reads its type and bounds;
     * setEnable comes last so it overrides the enabling that setValue does for a non-default
     * value.
     */
    private void addProperty(String name, String value, ParameterProperty para, boolean enable)
            throws Exception
    {
        TreeMap<String, ParameterState> parasMap = this.confValues.get(para.getFuctionName());
        ParameterState paraState = new ParameterState();
        try {
            paraState.setName(name);
            paraState.setParaProperty(para);
            paraState.setValue(value);
            paraState.setEnable(enable);
        } catch (Exception ex) {
            throw new Exception("设置参数： " + name + "失败！失败原因: " + ex.getLocalizedMessage());
        }
        if (parasMap == null) {
            parasMap = new TreeMap<String, ParameterState>();
            this.confValues.put(para.getFuctionName(), parasMap);
            this.functionDescMap.put(para.getFuctionName(), para.getFunctionDesc());
        }
        // Replaces any earlier state of the same name in this function, which is how the second
        // constructor pass overrides the first.
        parasMap.put(name, paraState);
    }

    /**
     * Returns null for an unknown function or for one whose first property had no description.
     */
    public String getFunctionDesc(String funcName) {
        return this.functionDescMap.get(funcName);
    }
}
