/*
 * Checks that loading the bulk driver class lets DriverManager return a ClusterBulkConnection for
 * the oscarclusterbulk URL, and that on a plain PostgreSQL database this connection still runs
 * DDL, a multi-row INSERT through a Statement, a parameterised UPDATE and a SELECT as an ordinary
 * connection would.
 */
package com.fenvevo.cluster;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvevo.cluster.jdbc3g.ClusterBulkConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The bulk driver as DriverManager loads it, on plain PostgreSQL, for statements that are not INSERT. */
class BulkDriverTest {
    @Test
    void runsOtherStatementsAsUsual() throws Exception {
        // The class is loaded before getConnection so that DriverManager can match the
        // oscarclusterbulk URL.
        Class.forName("com.fenvevo.cluster.BulkDriver");
        try (Connection c = DriverManager.getConnection("jdbc:oscarclusterbulk://127.0.0.1:5432/postgres", "postgres", "")) {
            assertTrue(c instanceof ClusterBulkConnection);
            Statement s = c.createStatement();
            s.execute("drop table if exists bulk_driver_job");
            s.execute("create table bulk_driver_job (id int, name text)");
            s.executeUpdate("insert into bulk_driver_job values (1, 'one'), (2, 'two')");
            // The UPDATE goes through prepareStatement, which turns INSERT into a bulk statement;
            // any other SQL must run as usual and report its one changed row.
            PreparedStatement ps = c.prepareStatement("update bulk_driver_job set name = ? where id = ?");
            ps.setString(1, "zwei");
            ps.setInt(2, 2);
            assertEquals(1, ps.executeUpdate());
            ResultSet rs = c.prepareStatement("select name from bulk_driver_job where id = 2").executeQuery();
            assertTrue(rs.next());
            assertEquals("zwei", rs.getString(1));
            s.execute("drop table bulk_driver_job");
        }
    }
}
