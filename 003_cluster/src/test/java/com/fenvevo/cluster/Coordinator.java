/*
 * Prepares the local coordinator setup once per JVM by running the stubs start script with
 * --setup-only. It then runs a CoordinatorFront for each port on its own thread and keeps the
 * fronts in a map, so one front can be stopped and later brought back. connect opens cluster
 * connections through the first port's URL. value and sql run statements on an open connection or
 * directly on a local PostgreSQL database.
 */
package com.fenvevo.cluster;

import coordinator.CoordinatorFront;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/** The coordinator stand-in of stubs/coordinator, set up once and its two fronts run in this JVM. */
public class Coordinator {
    public static final int[] PORTS = {25432, 25433};
    public static final String URL = "jdbc:oscarcluster://127.0.0.1:" + PORTS[0] + "/oscarcluster";
    private static final Map<Integer, CoordinatorFront> fronts = new HashMap<Integer, CoordinatorFront>();
    private static boolean setUp;

    public static synchronized void start() throws Exception {
        // setUp makes later start calls from other test classes skip the script and only start
        // fronts that are missing.
        if (!setUp) {
            Process p = new ProcessBuilder("bash", "../stubs/coordinator/start.sh", "--setup-only",
                    String.valueOf(PORTS[0]), String.valueOf(PORTS[1])).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("coordinator setup failed");
            }
            setUp = true;
        }
        // Only a port without a running front gets a new one, so start after stop brings back just
        // the stopped fronts.
        for (int port : PORTS) {
            if (!fronts.containsKey(port)) {
                CoordinatorFront front = new CoordinatorFront(port);
                new Thread(front).start();
                fronts.put(port, front);
            }
        }
    }

    public static synchronized void stop(int port) throws IOException {
        // Removing the front from the map before closing it lets a later start create a new front
        // on that port.
        fronts.remove(port).close();
    }

    public static Connection connect() throws Exception {
        Class.forName("com.fenvevo.cluster.Driver");
        return DriverManager.getConnection(URL, "postgres", "");
    }

    /** The first column of the first row of a query, as text. */
    public static String value(Connection c, String sql) throws SQLException {
        // Only the first row's first column is read; if the query returns no rows, next() is false
        // and getString throws.
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /** Runs SQL on a database of the local PostgreSQL: the catalog or a node. */
    public static void sql(String database, String... statements) throws SQLException {
        // One connection and statement run all statements in order, and the first one that fails
        // stops the rest.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + database, "postgres", "");
             Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}
