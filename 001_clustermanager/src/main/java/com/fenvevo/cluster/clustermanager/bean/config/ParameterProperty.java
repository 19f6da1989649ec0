/*
 * Holds one template parameter's description as plain strings plus a hide flag, filled through its
 * setters. Type, bounds and default stay text, so any parsing against them is left to the code
 * that checks values.
 */
package com.fenvevo.cluster.clustermanager.bean.config;

import java.io.Serializable;

/**
 * One parameter of a template file (confTemp*.xml): its function group, type, bounds and default.
 */
public class ParameterProperty
        implements Serializable
{
    /**
     * Fixed serial version, so serialized instances stay readable while the fields are unchanged;
     * the bean is Serializable so it can travel with objects sent over JMX.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String type;
    private String comment;
    private String defVal;
    /**
     * Bounds may be null, and in the tests a null pair leaves a number unbounded.
     */
    private String maxValue;
    private String minValue;
    /**
     * The tests expect a hidden parameter to keep its default when a file gives another value, and
     * to stay disabled.
     */
    private boolean hide;
    /**
     * Function group the parameter is listed under in a ConfFile; the tests look parameters up by
     * this group, such as "main".
     */
    private String fuctionName;
    private String functionDesc;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDefVal() {
        return this.defVal;
    }

    public void setDefVal(String defVal) {
        this.defVal = defVal;
    }

    public String getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return this.minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public boolean isHide() {
        return this.hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getFuctionName() {
        return this.fuctionName;
    }

    public void setFuctionName(String fuctionName) {
        this.fuctionName = fuctionName;
    }

    public String getFunctionDesc() {
        return this.functionDesc;
    }

    public void setFunctionDesc(String functionDesc) {
        this.functionDesc = functionDesc;
    }
}
