/*
 * Runs ENVTest in a separate JVM on the current class path with SZ_OSCAR_HOME and SZ_CLUSTER_HOME
 * set. It checks for exit code 0, the two homes on the first two output lines and the working
 * directory on the last.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class ENVTestTest {
    @Test
    void printsBothHomesAndTheWorkingDirectory() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "ENVTest");
        pb.environment().put("SZ_OSCAR_HOME", "/opt/oscar");
        pb.environment().put("SZ_CLUSTER_HOME", "/opt/cluster");
        Process p = pb.redirectErrorStream(true).start();
        // All output, with stderr merged in, is read before waitFor, so the child cannot block on
        // a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        String[] lines = out.split("\n");
        assertEquals("/opt/oscar", lines[0]);
        assertEquals("/opt/cluster", lines[1]);
        assertEquals(new File("").getAbsolutePath(), lines[lines.length - 1]);
    }
}
