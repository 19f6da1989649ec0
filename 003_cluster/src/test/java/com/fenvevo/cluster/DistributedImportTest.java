/*
 * Tests createDistributeImportHandler on each table type by writing catalog rows and node tables
 * directly, loading rows through the handler, and reading every node database back. The table
 * helper resets one table's catalog rows and recreates it on all three nodes; load feeds numbered
 * rows, and ids returns each node's ids in order. The cases cover hash buckets, replicated,
 * one-node and round-robin tables, commit with success-node reporting, rollback after a refused
 * row, a failing rollback, cancel, and a consistent table with a node down.
 */
package com.fenvevo.cluster;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.cluster.util.ImportHandlerPSQLException;
import com.fenvevo.core.ImportHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** createDistributeImportHandler on each table type, read back from the node databases. */
class DistributedImportTest {
    @BeforeAll
    static void start() throws Exception {
        Coordinator.start();
    }

    /**
     * A table of the given type in the catalog and in the node databases, columns ID (int,
     * default 5) and NAME (text); buckets map bucket i to node bucketNodes[i].
     */
    static void table(int id, String name, int type, boolean consistent, int[] holders, int... bucketNodes) throws SQLException {
        List<String> sql = new ArrayList<String>();
        // Rows keyed by this tableid are deleted from every catalog table, csys_class last, so
        // each test can redefine the table's layout.
        for (String t : new String[]{"csys_successnode", "csys_hashmap", "csys_replica", "csys_tabpart", "csys_attribute", "csys_class"}) {
            sql.add("delete from " + t + " where tableid = " + id);
        }
        sql.add("insert into csys_database values (1, 'OSCARCLUSTER') on conflict do nothing");
        // The name is upper-cased, as catalog lookups use it, and the bucket count is
        // bucketNodes.length, so a table with no bucket nodes gets 0.
        sql.add("insert into csys_class values (" + id + ", '" + name.toUpperCase() + "', 1, " + type + ", "
                + bucketNodes.length + ", 'ID', " + consistent + ")");
        // ID's default '5' matters to the hash test when a row leaves ID out.
        sql.add("insert into csys_attribute values (" + id + ", 'ID', 1, '5'), (" + id + ", 'NAME', 2, null)");
        for (int node : holders) {
            sql.add("insert into csys_tabpart values (" + id + ", " + node + ")");
        }
        for (int b = 0; b < bucketNodes.length; b++) {
            // Each bucket gets exactly one node, bucket b going to bucketNodes[b].
            sql.add("insert into csys_hashmap values (" + id + ", " + b + ", 0, " + bucketNodes[b] + ")");
        }
        Coordinator.sql("oscarcluster", sql.toArray(new String[0]));
        // Dropping and recreating the node tables makes each test start with no rows on any node.
        for (int node = 1; node <= 3; node++) {
            Coordinator.sql("oscarnode" + node, "drop table if exists " + name,
                    "create table " + name + " (id int default 5, name text)");
        }
    }

    /** The ids on each node database, in order. */
    static List<List<Integer>> ids(String name) throws SQLException {
        List<List<Integer>> nodes = new ArrayList<List<Integer>>();
        for (int node = 1; node <= 3; node++) {
            List<Integer> ids = new ArrayList<Integer>();
            try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/oscarnode" + node, "postgres", "")) {
                ResultSet rs = c.createStatement().executeQuery("select id from " + name + " order by id");
                while (rs.next()) {
                    // getObject is checked first because getInt reads NULL as 0, and the hash test
                    // needs to see its null-id row.
                    ids.add(rs.getObject(1) == null ? null : rs.getInt(1));
                }
            }
            nodes.add(ids);
        }
        return nodes;
    }

    static void load(ImportHandler handler, int from, int to) throws SQLException {
        for (int i = from; i < to; i++) {
            // Row i gets id i and the name "row" plus i, and endRow closes each row.
            handler.setInt(1, i);
            handler.setString(2, "row" + i);
            handler.endRow();
        }
    }

    @Test
    void hashRowsLandInTheNodeOfTheirBucket() throws Exception {
        // Four buckets map to nodes 1, 2, 3 and 1, so buckets 0 and 3 share node 1.
        table(201, "imp_hash", 3, false, new int[]{1, 2, 3}, 1, 2, 3, 1);
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_hash");
            load(handler, 0, 20);
            // A row with a null ID goes to bucket 0, node 1, the bucket that HashPartitionMap.hash
            // gives null.
            handler.setNull(1);
            handler.setString(2, "no id");
            handler.endRow();
            handler.execute();
            assertEquals(21, handler.getUpdateCount());
            handler.close();
        }
        List<List<Integer>> nodes = ids("imp_hash");
        int[] bucketNodes = {1, 2, 3, 1};
        for (int i = 0; i < 20; i++) {
            // For example, "13".hashCode() is 49*31+51 = 1570, and 1570 floorMod 4 is 2, so row 13
            // belongs on node 3.
            int node = bucketNodes[Math.floorMod(String.valueOf(i).hashCode(), 4)];
            // Each row must be on its own node and absent from the other two.
            for (int n = 1; n <= 3; n++) {
                assertEquals(n == node, nodes.get(n - 1).contains(i), "row " + i + " on node " + n + ": " + nodes);
            }
        }
        assertTrue(nodes.get(0).contains(null), nodes.toString());
        assertEquals(21, nodes.get(0).size() + nodes.get(1).size() + nodes.get(2).size());

        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_hash");
            // With only NAME given, ID takes its default 5 and the row is routed as "5": 53
            // floorMod 4 is 1, bucket 1, node 2.
            handler.setColumnOrder("NAME");
            handler.setString(1, "defaulted id");
            handler.endRow();
            handler.execute();
            handler.setColumnOrder(null); // back to the table's order: rows hash on ID again
            load(handler, 31, 32);
            handler.execute();
            handler.close();
        }
        int defaultNode = bucketNodes[Math.floorMod("5".hashCode(), 4)];
        assertTrue(ids("imp_hash").get(defaultNode - 1).contains(5));
        assertTrue(ids("imp_hash").get(bucketNodes[Math.floorMod("31".hashCode(), 4)] - 1).contains(31));
    }

    @Test
    void replicatedRowsGoToEveryNodeThatHoldsTheTable() throws Exception {
        // Type 2 held by nodes 1 and 3 has no buckets; every row is copied to both holders, and
        // node 2 gets none.
        table(202, "imp_replica", 2, false, new int[]{1, 3});
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_replica");
            load(handler, 0, 4);
            handler.execute();
            handler.close();
        }
        assertEquals("[[0, 1, 2, 3], [], [0, 1, 2, 3]]", ids("imp_replica").toString());
    }

    @Test
    void oneNodeRowsAllGoToItsNode() throws Exception {
        // Type 1 held only by node 2.
        table(203, "imp_one", 1, false, new int[]{2});
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_one");
            load(handler, 0, 3);
            handler.execute();
            handler.close();
        }
        assertEquals("[[], [0, 1, 2], []]", ids("imp_one").toString());
    }

    @Test
    void roundRobinRowsTakeTheNodesInTurnAndSingleModeOneNode() throws Exception {
        // Type 5 gives rows to nodes 1, 2 and 3 in turn, so ids 0 and 3 are on node 1.
        table(205, "imp_robin", 5, false, new int[]{1, 2, 3});
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_robin");
            load(handler, 0, 6);
            handler.execute();
            handler.close();
        }
        assertEquals("[[0, 3], [1, 4], [2, 5]]", ids("imp_robin").toString());
        try (Connection c = Coordinator.connect()) {
            // With the extra argument 3, the next three rows all land on node 1.
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_robin", 3);
            load(handler, 10, 13);
            handler.execute();
            handler.close();
        }
        assertEquals("[[0, 3, 10, 11, 12], [1, 4], [2, 5]]", ids("imp_robin").toString());
    }

    @Test
    void executeCommitsEveryNodeAndReportsTheSuccessNodes() throws Exception {
        table(206, "imp_commit", 3, false, new int[]{1, 2, 3}, 1, 2, 3);
        for (int node = 1; node <= 3; node++) {
            // The node tables are built in an oscarcluster schema, and the handler is given that
            // schema, so rows go to oscarcluster.imp_commit.
            Coordinator.sql("oscarnode" + node, "drop schema if exists oscarcluster cascade", "create schema oscarcluster",
                    "create table oscarcluster.imp_commit (id int, name text)");
        }
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_commit", "oscarcluster");
            load(handler, 0, 9);
            handler.execute();
            // The rows are read before close, so execute itself must have committed them on every
            // node.
            assertEquals(9, ids("oscarcluster.imp_commit").stream().mapToInt(List::size).sum());
            // Each node is reported as its own target, which gives 1-1, 2-2 and 3-3 for table 206.
            assertEquals("1-1,2-2,3-3", Coordinator.value(c,
                    "select string_agg(nodeid || '-' || targetnodeid, ',' order by nodeid) from csys_successnode where tableid = 206"));
            handler.close();
        }
    }

    @Test
    void aRefusedRowRollsBackEveryNodeAndTheHandlerTakesTheNextRows() throws Exception {
        table(207, "imp_rollback", 3, false, new int[]{1, 2, 3}, 1, 2, 3);
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_rollback");
            handler.setBufferSize(2);
            load(handler, 21, 26); // row 23 is still buffered on its node when node 1 refuses "abc"
            // "abc".hashCode() is 96354, and 96354 floorMod 3 is 0, so the row goes to bucket 0,
            // node 1, whose int ID column refuses it.
            handler.setString(1, "abc");
            handler.endRow();
            SQLException e = assertThrows(SQLException.class, handler::execute);
            assertTrue(e instanceof ImportHandlerPSQLException, e.toString());
            // Every node rolled back, including rows already sent to nodes 2 and 3, so none of ids
            // 21 to 25 remains.
            assertEquals("[[], [], []]", ids("imp_rollback").toString());
            // The same handler takes new rows after the failure, and the update count covers only
            // these three.
            load(handler, 31, 34);
            handler.execute();
            assertEquals(3, handler.getUpdateCount());
            // "abd".hashCode() is 96355, and 96355 floorMod 3 is 1, so this row goes to node 2.
            handler.setString(1, "abd"); // refused by node 2: only its failure is reported
            handler.endRow();
            StringWriter trace = new StringWriter();
            // The printed trace must name node 2's failure and must not repeat node 1's failure
            // from the earlier execute.
            assertThrows(SQLException.class, handler::execute).printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString().contains("Node 2 's") && !trace.toString().contains("Node 1 's"), trace.toString());
            handler.close();
        }
        // Only ids 31 to 33 remain, because the failed executes rolled back everything else they
        // carried.
        assertEquals(List.of(31, 32, 33),
                ids("imp_rollback").stream().flatMap(List::stream).sorted().toList());
    }

    @Test
    void aNodeWhoseRollbackFailsDoesNotCountAsImported() throws Exception {
        table(210, "imp_lost", 3, false, new int[]{1, 2, 3}, 1, 2, 3);
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_lost");
            handler.setBufferSize(2);
            load(handler, 21, 26);
            handler.execute();
            load(handler, 21, 26); // 22 and 25 are loaded on node 2
            // Terminating node 2's backends from a session on node 1 breaks the handler's
            // connection to node 2 before the refused row is sent.
            Coordinator.sql("oscarnode1", "select pg_terminate_backend(pid) from pg_stat_activity where datname = 'oscarnode2'");
            handler.setString(1, "abc");
            handler.endRow();
            SQLException e = assertThrows(SQLException.class, handler::execute);
            // The failed rollback is chained as the next exception, and the update count is 0
            // because that node's rows cannot count as imported.
            assertNotNull(e.getNextException(), "node 2's rollback fails");
            assertEquals(0, handler.getUpdateCount());
            handler.close();
        }
    }

    @Test
    void cancelDropsTheRowsGivenSinceTheImportBegan() throws Exception {
        table(209, "imp_cancel", 3, false, new int[]{1, 2, 3}, 1, 2, 3);
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_cancel");
            handler.setBufferSize(2);
            load(handler, 0, 12);
            // cancel discards ids 0 to 11, even though the buffer size of 2 meant some had already
            // been sent, and the handler then takes new rows.
            handler.cancel();
            load(handler, 12, 15);
            handler.execute();
            assertEquals(3, handler.getUpdateCount());
            handler.close();
        }
        assertEquals(List.of(12, 13, 14), ids("imp_cancel").stream().flatMap(List::stream).sorted().toList());
    }

    @Test
    void aConsistentTableWithANodeDownImportsNothing() throws Exception {
        table(208, "imp_consistent", 3, true, new int[]{1, 2, 3}, 1, 2, 3);
        try (Connection c = Coordinator.connect()) {
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("imp_consistent");
            load(handler, 0, 6);
            // Node 3 is marked down after the rows are loaded but before execute, so the check
            // must happen at execute; finally restores the state for the other tests.
            Coordinator.sql("oscarcluster", "update csys_node set state = 0 where nodeid = 3");
            SQLException e = assertThrows(SQLException.class, handler::execute);
            assertTrue(e.getMessage().contains("target node 3 is invalide"), e.getMessage());
            handler.close();
        } finally {
            Coordinator.sql("oscarcluster", "update csys_node set state = 1 where nodeid = 3");
        }
        // No node keeps any rows, not even nodes 1 and 2, which were still up.
        assertEquals("[[], [], []]", ids("imp_consistent").toString());
    }
}
