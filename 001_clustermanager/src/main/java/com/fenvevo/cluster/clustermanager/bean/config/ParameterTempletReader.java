/*
 * Reads an XML parameter template into a map of ParameterProperty keyed by parameter name, copying
 * each parameter's name, type, comment, default, bounds and hide flag, plus its enclosing
 * function's name and description. The expected layout is a root element holding function
 * elements, each with function_name, function_desc and parameter children.
 */
package com.fenvevo.cluster.clustermanager.bean.config;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ParameterTempletReader
{
    /**
     * Shared with setInstallPath and getInstallPath; each parasPropertiesread call overwrites it
     * with the template path.
     */
    private String paraFilePath;

    public void setInstallPath(String installPath)
    {
        this.paraFilePath = installPath;
    }

    public String getInstallPath() {
        return this.paraFilePath;
    }

    public HashMap<String, ParameterProperty> parasPropertiesread(String paraFilePath)
            throws DocumentException
    {
        HashMap<String, ParameterProperty> paras = new HashMap<String, ParameterProperty>();
        this.paraFilePath = paraFilePath;
        File f = new File(this.paraFilePath);

        SAXReader reader = new SAXReader();
        // keep the parser from resolving external entities and DTDs
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // parser does not support these features; continue with its defaults
        }
        Document doc = reader.read(f);
        Element templet = doc.getRootElement();
        Iterator<Element> functionIterator = templet.elementIterator("function");

        while (functionIterator.hasNext()) {
            Element function = functionIterator.next();
            String funcName = function.elementTextTrim("function_name");
            String functionDesc = function.elementTextTrim("function_desc");
            Iterator<Element> parameterIterator = function.elementIterator("parameter");

            while (parameterIterator.hasNext()) {
                Element parameter = parameterIterator.next();
                ParameterProperty para = new ParameterProperty();

                para.setFuctionName(funcName);
                para.setFunctionDesc(functionDesc);
                para.setName(parameter.elementTextTrim("parameter_name"));
                // A missing type element makes this trim fail, so type is required; the comment
                // element below is required in the same way.
                para.setType(parameter.elementTextTrim("type").trim());

                // The regex matches a literal backslash followed by n, turning the two characters
                // \n in the XML text into a real line break.
                para.setComment(parameter.elementTextTrim("comment").replaceAll("\\\\n", "\n"));

                para.setDefVal(parameter.elementTextTrim("default"));

                para.setMaxValue(parameter.elementTextTrim("maxValue"));
                para.setMinValue(parameter.elementTextTrim("minValue"));
                // An absent hide element or false means visible, true means hidden, and any other
                // text leaves setHide uncalled.
                String hide = parameter.elementTextTrim("hide");
                if ((hide == null) || (hide.equalsIgnoreCase("false")))
                    para.setHide(false);
                else if (hide.equalsIgnoreCase("true"))
                    para.setHide(true);
                // Names are keys across all functions, so a name repeated in a later function
                // replaces the earlier one.
                paras.put(para.getName(), para);
            }
        }
        return paras;
    }
}
