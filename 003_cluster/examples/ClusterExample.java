/*
 * Builds a three-node hash table DEMO end to end through the cluster driver. It writes catalog
 * rows on the coordinator and recreates the physical table on every data node. It then loads ten
 * rows, five through an import handler and five through a bulk batch, and prints each node's rows.
 * The catalog and node steps run before either load.
 */
import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.core.ImportHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

/**
 * The cluster driver against the coordinator stand-in (stubs/coordinator/start.sh): describes a
 * hash table DEMO in the catalog, creates it on the data nodes, imports rows through
 * createDistributeImportHandler and through a bulk INSERT, and prints where they landed.
 * Argument: the coordinator's host:port (default 127.0.0.1:15432).
 */
public class ClusterExample {
    public static void main(String[] args) throws Exception {
        String server = args.length > 0 ? args[0] : "127.0.0.1:15432";
        // Both driver classes are loaded before the oscarcluster and oscarclusterbulk URLs below
        // are opened through DriverManager.
        Class.forName("com.fenvevo.cluster.Driver");
        Class.forName("com.fenvevo.cluster.BulkDriver");
        try (Connection c = DriverManager.getConnection("jdbc:oscarcluster://" + server + "/oscarcluster", "postgres", "")) {
            Statement s = c.createStatement();
            // Removes rows for table id 1000 left by an earlier run, dependent catalog tables
            // first and csys_class last, so the example can be rerun.
            for (String t : new String[]{"csys_successnode", "csys_hashmap", "csys_tabpart", "csys_attribute", "csys_class"}) {
                s.execute("delete from " + t + " where tableid = 1000");
            }
            // ON CONFLICT keeps a rerun from failing on the database row, which the deletes above
            // leave in place.
            s.execute("insert into csys_database values (1, 'OSCARCLUSTER') on conflict do nothing");
            s.execute("insert into csys_class values (1000, 'DEMO', 1, 3, 3, 'ID', false)");
            s.execute("insert into csys_attribute values (1000, 'ID', 1, null), (1000, 'NAME', 2, null)");
            // Nodes 1 to 3 each get a csys_tabpart row and a csys_hashmap row pairing node - 1
            // with the node, e.g. 0 with 1 and 2 with 3.
            for (int node = 1; node <= 3; node++) {
                PreparedStatement ps = c.prepareStatement("insert into csys_tabpart values (1000, ?)");
                ps.setInt(1, node);
                ps.executeUpdate();
                ps = c.prepareStatement("insert into csys_hashmap values (1000, ?, 0, ?)");
                ps.setInt(1, node - 1);
                ps.setInt(2, node);
                ps.executeUpdate();
            }
            // Opens a connection to every catalog node; these connections are closed in the final
            // loop.
            Map<Integer, Connection> nodes = ((BaseConnection) c).getNodeServerConnections();
            for (Connection node : nodes.values()) {
                node.createStatement().execute("drop table if exists demo");
                node.createStatement().execute("create table demo (id int, name text)");
            }

            // Each row is filled by 1-based column index and ended with endRow; execute then loads
            // all five rows.
            ImportHandler handler = ((BaseConnection) c).createDistributeImportHandler("demo");
            for (int i = 1; i <= 5; i++) {
                handler.setInt(1, i);
                handler.setString(2, "imported " + i);
                handler.endRow();
            }
            handler.execute();
            System.out.println("import handler loaded " + handler.getUpdateCount() + " rows");
            handler.close();

            // executeBatch returns one count per batched statement, so the printed number is 5.
            try (Connection bulk = DriverManager.getConnection("jdbc:oscarclusterbulk://" + server + "/oscarcluster", "postgres", "")) {
                PreparedStatement insert = bulk.prepareStatement("insert into demo (id, name) values (?, ?)");
                for (int i = 6; i <= 10; i++) {
                    insert.setInt(1, i);
                    insert.setString(2, "bulk " + i);
                    insert.addBatch();
                }
                System.out.println("bulk insert loaded " + insert.executeBatch().length + " rows");
                insert.close();
            }

            // Prints each node's rows in id order, showing where the two loads placed them.
            for (Map.Entry<Integer, Connection> node : nodes.entrySet()) {
                ResultSet rs = node.getValue().createStatement().executeQuery("select id, name from demo order by id");
                while (rs.next()) {
                    System.out.println("node " + node.getKey() + ": " + rs.getInt(1) + " " + rs.getString(2));
                }
                node.getValue().close();
            }
        }
    }
}
