/*
 * Drives INSERT through the bulk driver against the coordinator fronts and the three node
 * databases on the local PostgreSQL. Setup registers one hash table whose four buckets map to
 * nodes 1, 2, 3 and 1. Each test prepares an INSERT, feeds rows through batches or single
 * executions, commits, and reads the node databases back to see where each row landed. Other tests
 * cover typed setters with clearBatch, refusal of a second open bulk insert on one connection, and
 * which SQL texts are taken as INSERT.
 */
package com.fenvevo.cluster;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvevo.cluster.jdbc3g.ClusterBulkStatement;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** INSERT through jdbc:oscarclusterbulk:// runs as a distributed import. */
class BulkInsertTest {
    @BeforeAll
    static void start() throws Exception {
        Coordinator.start();
        // Table 301, imp_bulk, of type 3, not consistent, held by nodes 1 to 3; bucket i maps to
        // the i-th trailing node, and the first test recomputes this mapping to predict each row's
        // node.
        DistributedImportTest.table(301, "imp_bulk", 3, false, new int[]{1, 2, 3}, 1, 2, 3, 1);
        Class.forName("com.fenvevo.cluster.BulkDriver");
    }

    static Connection connect() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", "postgres");
        // BulkBufferSize is set to 2, far fewer than the eight rows the first test loads.
        props.setProperty("BulkBufferSize", "2");
        return DriverManager.getConnection("jdbc:oscarclusterbulk://127.0.0.1:" + Coordinator.PORTS[0] + "/oscarcluster", props);
    }

    @Test
    void bulkInsertLoadsTheRowsIntoTheirNodes() throws Exception {
        Coordinator.sql("oscarnode1", "delete from imp_bulk");
        Coordinator.sql("oscarnode2", "delete from imp_bulk");
        Coordinator.sql("oscarnode3", "delete from imp_bulk");
        try (Connection c = connect()) {
            PreparedStatement ps = c.prepareStatement("insert into imp_bulk (id, name) values (?, ?)");
            assertTrue(ps instanceof ClusterBulkStatement);
            for (int i = 0; i < 7; i++) {
                ps.setInt(1, i);
                ps.setString(2, "bulk" + i);
                ps.addBatch();
            }
            // The seven batched rows and one more row sent through executeUpdate on the same
            // statement all go into the same import.
            assertEquals(7, ps.executeBatch().length);
            ps.setInt(1, 7);
            ps.setString(2, "bulk7");
            assertEquals(1, ps.executeUpdate());
            // Rows are read back from the nodes only after commit on the bulk connection.
            c.commit();
            ps.close();
        }
        List<List<Integer>> nodes = DistributedImportTest.ids("imp_bulk");
        int[] bucketNodes = {1, 2, 3, 1};
        for (int i = 0; i < 8; i++) {
            // Predicts the node as HashPartitionMap.hash does, from the id's text: "0".hashCode()
            // is 48, and 48 floorMod 4 is 0, so row 0 goes to bucketNodes[0], node 1.
            int node = bucketNodes[Math.floorMod(String.valueOf(i).hashCode(), 4)];
            assertTrue(nodes.get(node - 1).contains(i), "row " + i + " on node " + node + ": " + nodes);
        }
        // Together with the per-row checks, a total of eight shows that no row was lost or written
        // twice.
        assertEquals(8, nodes.stream().mapToInt(List::size).sum());
    }

    @Test
    void typedSettersReachTheImportAndClearBatchDropsTheAddedRows() throws Exception {
        for (int node = 1; node <= 3; node++) {
            Coordinator.sql("oscarnode" + node, "delete from imp_bulk");
        }
        Timestamp at = Timestamp.valueOf("2026-12-12 10:30:00");
        try (Connection c = connect()) {
            PreparedStatement ps = c.prepareStatement("insert into imp_bulk values (?, ?)");
            for (int i = 0; i < 4; i++) {
                ps.setInt(1, 100 + i);
                ps.setString(2, "dropped");
                ps.addBatch();
            }
            // clearBatch drops ids 100 to 103, so only the three rows added after it may reach the
            // nodes.
            ps.clearBatch();
            ps.setObject(1, 20, Types.INTEGER);
            ps.setTimestamp(2, at, Calendar.getInstance());
            ps.addBatch();
            ps.setByte(1, (byte) 21);
            ps.setObject(2, "byte", Types.VARCHAR);
            ps.addBatch();
            ps.setInt(1, 22);
            // A null Blob must arrive as SQL NULL, which getString reads back as null and the
            // concatenation prints as "null".
            ps.setBlob(2, (Blob) null);
            ps.addBatch();
            assertEquals(3, ps.executeBatch().length);
            c.commit();
            ps.close();
        }
        List<String> rows = new ArrayList<String>();
        for (int node = 1; node <= 3; node++) {
            try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/oscarnode" + node, "postgres", "")) {
                ResultSet rs = c.createStatement().executeQuery("select id, name from imp_bulk");
                while (rs.next()) {
                    rows.add(rs.getObject(1) + "=" + rs.getString(2));
                }
            }
        }
        // Rows come from three nodes in no fixed order, so they are sorted; the texts of ids 20,
        // 21 and 22 sort in numeric order.
        Collections.sort(rows);
        assertEquals(List.of("20=" + at, "21=byte", "22=null"), rows);
    }

    @Test
    void aSecondBulkInsertWaitsForTheFirstToClose() throws Exception {
        try (Connection c = connect()) {
            PreparedStatement first = c.prepareStatement("insert into imp_bulk (id, name) values (?, ?)");
            // While the first bulk statement is open, preparing a second INSERT on the same
            // connection throws; once the first is closed, a new one is accepted.
            SQLException refused = assertThrows(SQLException.class,
                    () -> c.prepareStatement("insert into imp_bulk (id, name) values (?, ?)"));
            assertEquals("当前连接正在运行大容量导入操作，请勿重复执行", refused.getMessage());
            first.close();
            c.prepareStatement("insert into imp_bulk (id, name) values (?, ?)").close();
        }
    }

    @Test
    void insertFormsAreRecognisedAndOtherSqlRunsAsUsual() throws Exception {
        try (Connection c = connect()) {
            // Upper case, a trailing semicolon, line breaks, and a quoted table name with a
            // literal value all still yield a bulk statement.
            for (String sql : new String[]{"INSERT INTO IMP_BULK VALUES (?, ?);", "insert into imp_bulk\n(id, name)\nvalues (?, ?)",
                    "insert into \"IMP_BULK\" (id, name) values (?, 'quoted')"}) {
                PreparedStatement ps = c.prepareStatement(sql);
                assertTrue(ps instanceof ClusterBulkStatement, sql);
                ps.close();
            }
            // A SELECT gets an ordinary statement and still runs against the catalog, where table
            // 301 has one csys_class row.
            PreparedStatement select = c.prepareStatement("select count(*) from csys_class where tableid = ?");
            assertFalse(select instanceof ClusterBulkStatement);
            select.setInt(1, 301);
            ResultSet rs = select.executeQuery();
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }
}
