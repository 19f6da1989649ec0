/*
 * Starts the config server in a separate JVM against copied home directories and waits until its
 * JMX endpoint accepts the expected login. It then drives the server through the
 * ManipulateConfig:name=configure MBean. Test order matters: the login check runs first, agent and
 * database parameter load and save follow, then the service start, and the stop test runs last
 * because it ends the shared server process.
 */
package com.fenvevo.cluster.clustermanager.server;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvevo.cluster.clustermanager.bean.config.ConfFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs the config server as "ConfigServerMain start" in its own process and drives it over JMX. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigServerMainTest {
    static final String URL = "service:jmx:rmi:///jndi/rmi://127.0.0.1:10990/configserver";
    static Path homes;
    static Process server;
    static JMXConnector connector;
    static MBeanServerConnection mbsc;
    static ObjectName name;

    /**
     * Files.walk yields the source directory first, which relativizes to an empty path and so
     * creates the target root itself. Parents come before their children, so each copy lands in a
     * directory that already exists.
     */
    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /**
     * Credentials go into the JMX environment as a {user, password} string array. A refused login
     * throws SecurityException, and a server that is not yet listening gives IOException.
     */
    static JMXConnector connect(String user, String pwd) throws IOException {
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnector.CREDENTIALS, new String[]{user, pwd});
        return JMXConnectorFactory.connect(new JMXServiceURL(URL), env);
    }

    @BeforeAll
    static void start() throws Exception {
        homes = Files.createTempDirectory("homes");
        // Deleted so that copy can create it again as the root of the copied tree, because
        // Files.copy refuses a directory target that already exists.
        Files.delete(homes);
        copy(Paths.get("../stubs/homes"), homes);
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), ConfigServerMain.class.getName(), "start");
        pb.environment().put("SZ_CLUSTER_HOME", homes.resolve("agent").toString());
        pb.environment().put("SZ_OSCAR_HOME", homes.resolve("oscar").toString());
        // The test's own bin directory goes first on PATH, so commands the server launches are
        // found there before the system's.
        pb.environment().put("PATH", new File("../stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        server = pb.inheritIO().start();
        // Retries the login every 200 ms while the server starts. After 102 failed attempts, about
        // 20 s of sleeping, the last IOException fails the setup.
        for (int i = 0; connector == null; i++) {
            try {
                connector = connect("admin", "admin123");
            } catch (IOException e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
        mbsc = connector.getMBeanServerConnection();
        name = new ObjectName("ManipulateConfig:name=configure");
    }

    @AfterAll
    static void end() {
        // A forcible destroy also ends the process if the stop test did not.
        server.destroyForcibly();
    }

    @Test
    @Order(1)
    void startedServerTakesOnlyItsOwnUser() {
        assertTrue(mbsc.toString() != null && server.isAlive());
        assertThrows(SecurityException.class, () -> connect("admin", "wrong"));
        assertThrows(SecurityException.class, () -> connect("admin", "ADMIN123"));
    }

    @Test
    @Order(2)
    void agentParametersLoadSaveAndRefuse() throws Exception {
        ConfFile conf = (ConfFile) mbsc.invoke(name, "loadConfigFile", null, null);
        assertEquals("[log, network]", conf.getAllFunc().toString());
        assertEquals("6001", conf.getParameterStateByName("network", "AGENT_PORT").getValue());
        conf.setParamValue("network", "AGENT_PORT", "7000");
        assertThrows(Exception.class, () -> conf.setParamValue("network", "AGENT_PORT", "70000"));
        assertThrows(Exception.class, () -> conf.setParamValue("log", "LOG_ENABLE", "yes"));
        mbsc.invoke(name, "saveConfFile", new Object[]{conf}, new String[]{ConfFile.class.getName()});
        String saved = new String(Files.readAllBytes(homes.resolve("agent/config/agent.config")));
        assertTrue(saved.contains("AGENT_PORT=7000"), saved);
        ConfFile back = (ConfFile) mbsc.invoke(name, "loadConfigFile", null, null);
        assertEquals("7000", back.getParameterStateByName("network", "AGENT_PORT").getValue());
    }

    @Test
    @Order(3)
    void databaseParametersLoadAndSave() throws Exception {
        ConfFile conf = (ConfFile) mbsc.invoke(name, "loadDBConfigFile", null, null);
        assertEquals("2000", conf.getParameterStateByName("memory", "SHARED_BUFFERS").getValue());
        conf.setParamValue("client", "CLIENT_MIN_MESSAGES", "WARNING");
        assertThrows(Exception.class, () -> conf.setParamValue("client", "CLIENT_MIN_MESSAGES", "loud"));
        mbsc.invoke(name, "saveDBConfFile", new Object[]{conf}, new String[]{ConfFile.class.getName()});
        String saved = new String(Files.readAllBytes(homes.resolve("oscar/admin/oscar.conf")));
        assertTrue(saved.contains("CLIENT_MIN_MESSAGES='warning'"), saved);
        ConfFile back = (ConfFile) mbsc.invoke(name, "loadDBConfigFile", null, null);
        assertEquals("warning", back.getParameterStateByName("client", "CLIENT_MIN_MESSAGES").getValue());
    }

    @Test
    @Order(4)
    void startServiceStartsTheAgentWithPlainArgumentsOnly() throws Exception {
        // The arguments file is polled for up to about 5 s. The argument "2" must reach the agent
        // as "-n 2", and values containing a space or a shell character must be refused.
        Path args = homes.resolve("agent/agent.args");
        mbsc.invoke(name, "startService", new Object[]{"2"}, new String[]{String.class.getName()});
        for (int i = 0; i < 50 && !Files.exists(args); i++) Thread.sleep(100);
        assertEquals("-n 2", new String(Files.readAllBytes(args)).trim());
        for (String bad : new String[]{"2 3", "2&calc"}) {
            assertThrows(Exception.class, () -> mbsc.invoke(name, "startService", new Object[]{bad},
                    new String[]{String.class.getName()}));
        }
    }

    @Test
    @Order(5)
    void stopFromAnotherProcessEndsTheServer() throws Exception {
        // main with "stop" runs inside this test JVM and must make the server process exit within
        // 20 seconds.
        ConfigServerMain.main(new String[]{"stop"});
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
    }
}
