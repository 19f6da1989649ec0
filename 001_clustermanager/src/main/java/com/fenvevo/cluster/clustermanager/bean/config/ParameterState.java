/*
 * Holds one configuration parameter's current value and whether it is enabled, checking each new
 * value against the type, bounds and allowed words of its ParameterProperty. setValue is the only
 * path that checks input. It clears blank input, rejects bad numbers, booleans and listed strings
 * with text looked up from UniverLanguage, and folds the case of the listed names. It also enables
 * the parameter when the stored value differs from the default. The property must be set before
 * any value is.
 */
package com.fenvevo.cluster.clustermanager.bean.config;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.db.util.StringParser;

import java.io.Serializable;

public class ParameterState
        implements Serializable
{
    private static final long serialVersionUID = -3695305450295450547L;
    private String name;
    private String value;
    /**
     * True once a value differing from the default is stored; setValue never clears it, only
     * setEnable does.
     */
    private boolean enable;
    private ParameterProperty paraProperty;

    public String getName()
    {
        return this.name;
    }

    public ParameterProperty getParaProperty()
    {
        return this.paraProperty;
    }

    public String getValue()
    {
        return this.value;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParaProperty(ParameterProperty paraProperty)
    {
        this.paraProperty = paraProperty;
    }

    /**
     * Returns the stored value, except for blank input, where the argument itself is returned; the
     * property's type and default must be non-null for any non-blank value.
     */
    public String setValue(String value)
            throws Exception
    {
        // Blank input stores "" without validation and without changing enable, e.g. "  " stores
        // "" but returns "  ".
        if ((value == null) || (value.trim().equals(""))) {
            this.value = "";
            return value;
        }

        value = value.trim();
        // Setting the same trimmed value again returns early, skipping validation and the enable
        // update.
        if (value.equals(this.value)) {
            return value;
        }
        // Bounds default to the full long range when missing; with min 1 and max 10, "20" throws.
        // StringParser does the parsing.
        if (this.paraProperty.getType().equalsIgnoreCase("int")) {
            long v = StringParser.parserToLong(value);
            long minvalue = Long.MIN_VALUE;
            long maxvalue = Long.MAX_VALUE;
            String maxTemp = this.paraProperty.getMaxValue();
            String minTemp = this.paraProperty.getMinValue();
            if (maxTemp != null) {
                maxvalue = StringParser.parserToLong(maxTemp);
            }
            if (minTemp != null) {
                minvalue = StringParser.parserToLong(minTemp);
            }
            if ((minvalue > v) || (v > maxvalue))
                throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_3") + minvalue + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_4") + maxvalue);
        }
        else if (this.paraProperty.getType().equalsIgnoreCase("float")) {
            float v = StringParser.parserToFloat(value);
            // -Float.MAX_VALUE is the lowest finite float, whereas Float.MIN_VALUE is the smallest
            // positive one.
            float minvalue = -Float.MAX_VALUE;
            float maxvalue = Float.MAX_VALUE;
            if (this.paraProperty.getMinValue() != null) {
                minvalue = Float.parseFloat(this.paraProperty.getMinValue());
            }
            if (this.paraProperty.getMaxValue() != null) {
                maxvalue = Float.parseFloat(this.paraProperty.getMaxValue());
            }
            // The negated form also rejects NaN, since every comparison with NaN is false.
            if (!(minvalue <= v) || !(v <= maxvalue))
                throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_6") + minvalue + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_7") + maxvalue);
        }
        else if (this.paraProperty.getType().equalsIgnoreCase("bool")) {
            // Only true or false in any case is accepted; the text is stored as given, not
            // lowercased.
            if ((!value.equalsIgnoreCase("true")) && (!value.equalsIgnoreCase("false")))
                throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_11") + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_12"));
        }
        else {
            // "'abc'" is stored as abc, undoing the quotes write() adds; types other than int,
            // float, bool and string are stored without any check.
            if (this.paraProperty.getType().equalsIgnoreCase("string")) {
                //过滤单引号
                if ((value.trim().startsWith("'")) && (value.trim().endsWith("'")))
                    value = value.substring(1, value.length() - 1);
                // For these named parameters, matched ignoring case, the value is folded to the
                // case of its allowed words and stored that way, e.g. "Info" becomes "info".
                if (this.paraProperty.getName().equalsIgnoreCase("CLIENT_MIN_MESSAGES")) {
                    value = value.toLowerCase();
                    if ((!value.equals("debug")) && (!value.equals("info")) && (!value.equals("notice")) && (!value.equals("warning")) && (!value.equals("error")) && (!value.equals("log")))
                        throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_23") + "\"debug, info, notice, warning, error, log\"" + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_25"));
                }
                else if (this.paraProperty.getName().equalsIgnoreCase("DEFAULT_TRANSACTION_ISOLATION")) {
                    value = value.toLowerCase();
                    if ((!value.equals("read uncommited")) && (!value.equals("read committed")) && (!value.equals("repeatable read")) && (!value.equals("serializable")) && (!value.equals("default")))
                        throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_32") + "\"read uncommited, read committed, repeatable read, serializable, default\"" + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_34"));
                }
                else if (this.paraProperty.getName().equalsIgnoreCase("LOG_MIN_ERROR_STATEMENT")) {
                    value = value.toLowerCase();
                    if ((!value.equals("debug")) && (!value.equals("info")) && (!value.equals("notice")) && (!value.equals("warning")) && (!value.equals("error")) && (!value.equals("panic")))
                        throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_42") + "\"debug, info, notice, warning, error, panic\"" + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_44"));
                }
                else if (this.paraProperty.getName().equalsIgnoreCase("READ_WRITE_MODE")) {
                    value = value.toUpperCase();
                    if ((!value.equals("READ ONLY TRANSACTIONAL")) && (!value.equals("READ ONLY")) && (!value.equals("READ ONLY ABORT")) && (!value.equals("READ WRITE")))
                        throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_50") + "\" READ ONLY TRANSACTIONAL, READ ONLY, READ ONLY ABORT, READ WRITE \"" + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_52"));
                }
                else if (this.paraProperty.getName().equalsIgnoreCase("SERVER_MIN_MESSAGES")) {
                    value = value.toLowerCase();
                    if ((!value.equals("debug")) && (!value.equals("info")) && (!value.equals("notice")) && (!value.equals("warning")) && (!value.equals("error")) && (!value.equals("log")) && (!value.equals("fatal")) && (!value.equals("panic")))
                        throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_62") + "\"debug, info, notice, warning, error, log, fatal, panic\"" + UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_64"));
                }
                else if (this.paraProperty.getName().equalsIgnoreCase("SEARCH_PATH")) {
                    // Exactly one comma is accepted: "user,schema" passes with count 1, while
                    // "user" leaves -1 and "a,b,c" reaches 2, and both throw.
                    String valueTemp = value;
                    int commaCount = valueTemp.indexOf(',');
                    if (commaCount != -1) {
                        valueTemp = valueTemp.substring(commaCount + 1);
                        commaCount = 1;
                        if (valueTemp.indexOf(',') != -1)
                            commaCount++;
                    }
                    if (commaCount != 1)
                        throw new Exception(UniverLanguage.getString("CONFIGWIZZARD_PARAMETERSTATE_66") + "\" 'USERNAME,SCHEMANAME' \"");
                }
            }
        }
        this.value = value;
        // Only a value differing from the default turns enable on; a value equal to the default
        // leaves enable as it was.
        if (!getParaProperty().getDefVal().equals(value)) {
            this.enable = true;
        }
        return this.value;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
