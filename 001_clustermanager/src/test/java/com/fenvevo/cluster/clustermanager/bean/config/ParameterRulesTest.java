/*
 * Checks parameter validation and conf file handling using ParameterProperty beans built in code.
 * ParameterState.setValue normalizes and bounds-checks single values. ConfFile seeds, reads,
 * writes and rereads a file against a template map keyed by parameter name. Each ConfFile test
 * uses fresh temporary files, so the tests do not depend on one another.
 */
package com.fenvevo.cluster.clustermanager.bean.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ParameterRulesTest {

    /**
     * Builds a property in group "main" with a comment derived from its name; min and max pass
     * straight through, so null leaves that bound open.
     */
    static ParameterProperty property(String name, String type, String def, String min, String max, boolean hide) {
        ParameterProperty p = new ParameterProperty();
        p.setName(name);
        p.setType(type);
        p.setDefVal(def);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setHide(hide);
        p.setComment("about " + name);
        p.setFuctionName("main");
        return p;
    }

    static ParameterState state(ParameterProperty p) {
        ParameterState s = new ParameterState();
        s.setName(p.getName());
        s.setParaProperty(p);
        return s;
    }

    @Test
    void numbersKeepInclusiveBoundsAndRefuseOtherText() throws Exception {
        ParameterState port = state(property("PORT", "int", "10", "1", "100", false));
        assertEquals("1", port.setValue("1"));
        assertEquals("100", port.setValue(" 100 "));
        assertThrows(Exception.class, () -> port.setValue("101"));
        assertThrows(Exception.class, () -> port.setValue("0"));
        assertThrows(Exception.class, () -> port.setValue("ten"));
        ParameterState open = state(property("ANY", "int", "0", null, null, false));
        assertEquals("-9223372036854775808", open.setValue("-9223372036854775808"));
        ParameterState ratio = state(property("RATIO", "float", "0.5", "0", "1", false));
        assertEquals("0.25", ratio.setValue("0.25"));
        assertThrows(Exception.class, () -> ratio.setValue("1.5"));
        assertThrows(Exception.class, () -> ratio.setValue("half"));
        ParameterState flag = state(property("FLAG", "bool", "true", null, null, false));
        assertEquals("FALSE", flag.setValue("FALSE"));
        assertThrows(Exception.class, () -> flag.setValue("yes"));
    }

    @Test
    void stringsLoseQuotesAndNamedOnesKeepToTheirChoices() throws Exception {
        ParameterState dir = state(property("LOG_DIR", "string", "log", null, null, false));
        assertEquals("var", dir.setValue("'var'"));
        ParameterState level = state(property("CLIENT_MIN_MESSAGES", "string", "notice", null, null, false));
        assertEquals("error", level.setValue("'ERROR'"));
        assertThrows(Exception.class, () -> level.setValue("loud"));
        ParameterState mode = state(property("READ_WRITE_MODE", "string", "READ WRITE", null, null, false));
        assertEquals("READ ONLY", mode.setValue("read only"));
        ParameterState path = state(property("SEARCH_PATH", "string", "$user,public", null, null, false));
        assertEquals("a,b", path.setValue("a,b"));
        assertThrows(Exception.class, () -> path.setValue("a"));
        assertThrows(Exception.class, () -> path.setValue("a,b,c"));
    }

    @Test
    void aValueEnablesOnlyWhenItDiffersFromTheDefault() throws Exception {
        ParameterState port = state(property("PORT", "int", "10", null, null, false));
        port.setValue("10");
        assertFalse(port.isEnable());
        port.setValue(" ");
        assertEquals("", port.getValue());
        port.setValue("11");
        assertTrue(port.isEnable());
    }

    /**
     * Template keyed by parameter name; SECRET is hidden, so the tests expect a file value for it
     * to be ignored.
     */
    static HashMap<String, ParameterProperty> template() {
        HashMap<String, ParameterProperty> t = new HashMap<String, ParameterProperty>();
        t.put("PORT", property("PORT", "int", "10", "1", "100", false));
        t.put("LOG_DIR", property("LOG_DIR", "string", "log", null, null, false));
        t.put("SECRET", property("SECRET", "string", "s", null, null, true));
        return t;
    }

    @Test
    void confFileSeedsFromDefaultsAndWritesWhatReadsBack() throws Exception {
        Path dir = Files.createTempDirectory("conf");
        String path = dir.resolve("agent.config").toString();
        ConfFile fresh = new ConfFile(path, template());
        assertTrue(fresh.getParameterStateByName("main", "PORT").isEnable());
        assertEquals("10", fresh.getValueInTableIfNullUseDefault("PORT", "main"));
        fresh.setParamValue("main", "LOG_DIR", "var log");
        fresh.write();
        ConfFile back = new ConfFile(path, template());
        assertEquals("var log", back.getParameterStateByName("main", "LOG_DIR").getValue());
        assertFalse(back.getParameterStateByName("main", "SECRET").isEnable());
        assertThrows(Exception.class, () -> back.setParamValue("main", "NONE", "1"));
        assertThrows(IOException.class, () -> new ConfFile(dir.toString(), template()));
    }

    @Test
    void confFileWritesAParameterWithoutCommentAndReportsAFailedWrite() throws Exception {
        HashMap<String, ParameterProperty> t = template();
        t.get("PORT").setComment(null);
        String path = writeConf("PORT=50\n");
        new ConfFile(path, t).write();
        assertEquals("50", new ConfFile(path, t).getParameterStateByName("main", "PORT").getValue());
        Path gone = Files.createTempDirectory("conf").resolve("missing/agent.config");
        assertThrows(IOException.class, () -> new ConfFile(gone.toString(), t).write());
    }

    @Test
    void confFileKeepsUnknownKeysUnderOthersAndHiddenOnesDisabled() throws Exception {
        File file = Files.createTempFile("agent", ".config").toFile();
        Files.write(file.toPath(), "PORT=50\nEXTRA=x\nSECRET=t\n".getBytes());
        ConfFile conf = new ConfFile(file.getPath(), template());
        assertEquals("[main, others]", conf.getAllFunc().toString());
        assertEquals("x", conf.getParameterStateByName("others", "EXTRA").getValue());
        assertEquals("s", conf.getParameterStateByName("main", "SECRET").getValue());
        assertEquals("[PORT]", conf.getEnableParameterStateByFuncName("main").keySet().toString());
        assertThrows(Exception.class, () -> new ConfFile(writeConf("PORT=500\n"), template()));
    }

    /**
     * Writes the text to a new temporary file and returns its path, so each ConfFile reads input
     * of its own.
     */
    static String writeConf(String text) throws IOException {
        Path p = Files.createTempFile("agent", ".config");
        Files.write(p, text.getBytes());
        return p.toString();
    }
}
