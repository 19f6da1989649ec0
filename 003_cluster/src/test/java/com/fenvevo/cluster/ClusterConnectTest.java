/*
 * Checks how connections spread over the two coordinator fronts and what happens as each one
 * stops; finally restarts them so later tests find both running.
 */
package com.fenvevo.cluster;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Several coordinator servers: round robin over them, failover, and none left. */
class ClusterConnectTest {
    /**
     * Each front puts "coordinator:" and its port into application_name, so this tells which front
     * served a connection.
     */
    static String servedBy(Connection c) throws SQLException {
        return Coordinator.value(c, "select current_setting('application_name')");
    }

    @Test
    void connectionsGoRoundRobinAndFailOver() throws Exception {
        Coordinator.start();
        try {
            // After one throwaway connection, each of three connections must be served by a
            // different front than the one before it.
            Coordinator.connect().close();
            List<String> served = new ArrayList<String>();
            for (int i = 0; i < 3; i++) {
                try (Connection c = Coordinator.connect()) {
                    served.add(servedBy(c));
                }
            }
            for (int i = 1; i < 3; i++) {
                assertNotEquals(served.get(i - 1), served.get(i), served.toString());
            }
            // With the first front stopped, every connection lands on the second; once both are
            // stopped, connect fails with an SQLException.
            Coordinator.stop(Coordinator.PORTS[0]);
            for (int i = 0; i < 2; i++) {
                try (Connection c = Coordinator.connect()) {
                    assertEquals("coordinator:" + Coordinator.PORTS[1], servedBy(c));
                }
            }
            Coordinator.stop(Coordinator.PORTS[1]);
            SQLException none = assertThrows(SQLException.class, Coordinator::connect);
            assertTrue(none.getMessage().contains("No Server aviliable!"), none.getMessage());
        } finally {
            Coordinator.start();
        }
    }
}
