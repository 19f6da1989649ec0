package com.fenvevo.cluster;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The driver as DriverManager loads it, on plain PostgreSQL. */
class DriverTest {
    static final String URL = "jdbc:oscarcluster://127.0.0.1:5432/postgres";

    static int count(Connection c, String table) throws SQLException {
        // The count comes back as text and is parsed, so an answer that is not a number fails with
        // NumberFormatException; the table name is pasted in unquoted.
        return Integer.parseInt(Coordinator.value(c, "select count(*) from " + table));
    }

    @Test
    void runsSqlWithPreparedStatementsResultSetsAndTransactions() throws Exception {
        Class.forName("com.fenvevo.cluster.Driver");
        try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
            Statement s = c.createStatement();
            s.execute("drop table if exists driver_job");
            s.execute("create table driver_job (id int, name varchar(20))");
            // With autocommit off, the two inserts stay pending until commit, and the later delete
            // can be undone by rollback.
            c.setAutoCommit(false);
            PreparedStatement ps = c.prepareStatement("insert into driver_job (id, name) values (?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, "one");
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.setString(2, "two");
            ps.executeUpdate();
            c.commit();
            ResultSet rs = c.createStatement().executeQuery("select id, name from driver_job order by id");
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(2, md.getColumnCount());
            assertEquals("name", md.getColumnName(2));
            assertEquals("varchar", md.getColumnTypeName(2));
            assertTrue(rs.next());
            assertEquals("one", rs.getString("name"));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
            c.createStatement().executeUpdate("delete from driver_job");
            // The rollback undoes only the delete, because the inserts were already committed, so
            // the count must still be 2.
            c.rollback();
            assertEquals(2, count(c, "driver_job"));
            // Autocommit is turned back on before the drop, so the drop is not left in an open
            // transaction when the connection closes.
            c.setAutoCommit(true);
            s.execute("drop table driver_job");
        }
    }

    @Test
    void urlsGiveHostPortDatabaseAndArguments() throws Exception {
        Driver driver = new Driver();
        // A hex port 0x7DA gives "2010" (7*256 + 13*16 + 10). "a=b=c" splits at its first '=', so
        // a is "b=c". A bare "flag" gets an empty value, and DBNAME in the query replaces the
        // path's "sales".
        Properties p = driver.parseURL("jdbc:oscarcluster://db1:0x7DA/sales?a=b=c&flag&DBNAME=other", null);
        assertEquals("db1", p.getProperty("DBHOST"));
        assertEquals("2010", p.getProperty("DBPORT"));
        assertEquals("other", p.getProperty("DBNAME"));
        assertEquals("b=c", p.getProperty("a"));
        assertEquals("", p.getProperty("flag"));
        // The brackets around an IPv6 host are dropped.
        assertEquals("::1", driver.parseURL("jdbc:oscarcluster://[::1]:5/db", null).getProperty("DBHOST"));
        assertEquals("db", driver.parseURL("jdbc:oscarcluster:db", null).getProperty("DBNAME"));
        // A single slash and a port that is not a number both make parseURL return null rather
        // than throw.
        assertNull(driver.parseURL("jdbc:oscarcluster:/db", null));
        assertNull(driver.parseURL("jdbc:oscarcluster://db1:port/db", null));
        assertFalse(driver.acceptsURL("jdbc:postgresql://db1/db"));
    }

    @Test
    void otherSchemesAreLeftToOtherDriversAndKnownPropertiesAreListed() throws Exception {
        Driver driver = new Driver();
        assertNull(driver.connect("jdbc:postgresql://127.0.0.1:5432/postgres", new Properties()));
        // A scheme that only begins with "oscarcluster" is still treated as foreign.
        assertNull(driver.connect("jdbc:oscarclusterbulk://127.0.0.1:5432/postgres", new Properties()));
        DriverPropertyInfo[] info = driver.getPropertyInfo(URL, new Properties());
        assertEquals(Driver.knownProperties.length, info.length);
        assertEquals("127.0.0.1", info[1].value);
        assertEquals("5432", info[2].value);
        assertEquals("postgres", info[0].value);
        // The URL sets nothing that would give index 10 its value of 100.
        assertEquals("100", info[10].value);
    }
}
