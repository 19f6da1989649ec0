/*
 * Exercises BaseConnection's cluster calls against catalog rows written straight into the
 * oscarcluster database before any test runs. Table 100, CALLS_T, is held by nodes 1 and 2, has
 * one csys_replica row pairing nodes 1 and 3, and performance_priority is set to 7. Each test
 * opens a cluster connection, casts it to BaseConnection, and compares what the calls return with
 * those rows.
 */
package com.fenvevo.cluster;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvevo.cluster.core.BaseConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The connection's cluster calls, answered from catalog rows that the test puts in. */
class ClusterCallsTest {
    @BeforeAll
    static void catalog() throws Exception {
        Coordinator.start();
        // Rows for table 100 are deleted from csys_replica and csys_tabpart before csys_class, and
        // the database insert ignores a conflict, so setup also works on a catalog that already
        // holds these rows.
        Coordinator.sql("oscarcluster",
                "delete from csys_replica where tableid = 100", "delete from csys_tabpart where tableid = 100",
                "delete from csys_class where tableid = 100",
                "insert into csys_database values (1, 'OSCARCLUSTER') on conflict do nothing",
                "insert into csys_class values (100, 'CALLS_T', 1, 3, 4, 'ID', true)",
                "insert into csys_tabpart values (100, 1), (100, 2)",
                "insert into csys_replica values (100, 1, 3)",
                "update csys_config set value = 7 where name = 'performance_priority'");
    }

    static String database(Connection c) throws SQLException {
        return Coordinator.value(c, "select current_database()");
    }

    @Test
    void nodesAndTheirConnections() throws Exception {
        try (Connection c = Coordinator.connect()) {
            BaseConnection cluster = (BaseConnection) c;
            // The node infos are keyed by node id, so key 2 gives node 2's database.
            assertEquals("oscarnode2", cluster.getNodeServerInfos().get(2).getDbName());
            assertArrayEquals(new int[]{1, 2, 3}, cluster.getAllNodeInfo());
            Map<Integer, Connection> all = cluster.getNodeServerConnections();
            for (int node = 1; node <= 3; node++) {
                assertEquals("oscarnode" + node, database(all.get(node)));
            }
            Map<Integer, Connection> some = new HashMap<Integer, Connection>();
            some.put(1, all.get(1));
            // The two-argument form fills the given map for the listed ids: node 1's existing
            // Connection object is kept, and node 3 gets a connection to oscarnode3.
            cluster.getNodeServerConnections(new int[]{1, 3}, some);
            assertSame(all.get(1), some.get(1));
            assertEquals("oscarnode3", database(some.get(3)));
            // The main server connection reaches the first coordinator front, which is named in
            // application_name; the try block closes it.
            try (Connection main = cluster.getMainServerConnection()) {
                assertEquals("coordinator:" + Coordinator.PORTS[0], ClusterConnectTest.servedBy(main));
            }
        }
    }

    @Test
    void tableLayoutConsistencyAndDatabase() throws Exception {
        try (Connection c = Coordinator.connect()) {
            BaseConnection cluster = (BaseConnection) c;
            // Both answers end in a [-1, -1] pair, and the replica pair [1, 3] follows node 1's
            // own pair [1, 1].
            assertEquals("[[1, 1], [1, 3], [2, 2], [-1, -1]]", Arrays.deepToString(cluster.getReplicaNodeInfo("CALLS_T", 0)));
            assertEquals("[[1, 1], [1, 3], [-1, -1]]", Arrays.deepToString(cluster.getReplicaNodeInfo("CALLS_T", 3)));
            assertArrayEquals(new int[]{1, 2}, cluster.getTableNodeInfo("CALLS_T", 0, 0));
            assertTrue(cluster.getConsistent("CALLS_T"));
            // The name is qualified by database, and the id comes from the csys_database row, 1
            // for OSCARCLUSTER.
            assertEquals(1, cluster.getDBIDByTableName("OSCARCLUSTER.CALLS_T"));
            // An unknown table makes both calls throw instead of returning an empty answer.
            assertThrows(SQLException.class, () -> cluster.getConsistent("NO_SUCH_T"));
            assertThrows(SQLException.class, () -> cluster.getReplicaNodeInfo("NO_SUCH_T", 0));
        }
    }

    @Test
    void locksSuccessNodesHoldAndSettings() throws Exception {
        try (Connection a = Coordinator.connect(); Connection b = Coordinator.connect()) {
            BaseConnection first = (BaseConnection) a;
            BaseConnection second = (BaseConnection) b;
            // While the first connection holds the lock, the second's lockTable must still be
            // blocked after 500 ms, and it must return within ten seconds of the unlock.
            first.lockTable("CALLS_T");
            CompletableFuture<Void> waiting = CompletableFuture.runAsync(() -> {
                try {
                    second.lockTable("CALLS_T");
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            });
            assertThrows(TimeoutException.class, () -> waiting.get(500, TimeUnit.MILLISECONDS));
            first.unlockTable("CALLS_T");
            waiting.get(10, TimeUnit.SECONDS);
            second.unlockTable("CALLS_T");

            // Each pair is stored as nodeid and targetnodeid for table 100, and is read back
            // through the other connection ordered by target.
            first.sendSuccessNodes("CALLS_T", Arrays.asList(new int[]{1, 1}, new int[]{1, 3}));
            assertEquals("1-1,1-3", Coordinator.value(b,
                    "select string_agg(nodeid || '-' || targetnodeid, ',' order by targetnodeid) from csys_successnode where tableid = 100"));

            // holdOn and holdOff return true only when they change the state, so a repeated call
            // returns false.
            assertTrue(first.holdOn());
            assertFalse(first.holdOn());
            assertTrue(first.holdOff());
            assertFalse(first.holdOff());
            // 7 is the value that setup wrote into csys_config.
            assertEquals(7, first.getPerformancePriority());
            // checkClose is false while open and true after close, and try-with-resources then
            // closes the connection again.
            assertFalse(first.checkClose());
            a.close();
            assertTrue(first.checkClose());
        }
    }
}
