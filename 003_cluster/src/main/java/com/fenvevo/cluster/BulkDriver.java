/*
 * Registers a JDBC driver for URLs whose second part is oscarclusterbulk, and opens
 * ClusterBulkConnection objects to a cluster of database servers. connect layers three sources of
 * settings: config-file defaults, then caller properties, then values parsed from the URL. It then
 * connects either on the calling thread or on a helper thread bounded by a login timeout. Setup
 * picks a server in round-robin order from a list cached per host:port, and fails over to the
 * remaining servers on SQLException. It refreshes that cache from the node list the server
 * reports, when the server's version passes a check. The two static maps and the log level are
 * shared by every instance and thread.
 */
package com.fenvevo.cluster;

import org.postgresql.core.Logger;
import com.fenvevo.cluster.jdbc3g.ClusterBulkConnection;
import org.postgresql.util.GT;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import com.fenvevo.cluster.util.ServerInfo;
import com.fenvevo.cluster.util.ServerUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class BulkDriver implements java.sql.Driver {
    /**
     * Per-instance cache of the merged driverconfig.properties values; filled once by
     * getDefaultProperties, then returned as is.
     */
    private Properties defaultProperties = null;
    private static final Logger logger = new Logger();
    /**
     * Becomes true once a log level has been applied, either by setLogLevel or from the loglevel
     * config entry, so the config value never overrides an explicit call.
     */
    private static boolean logLevelSet = false;
    /**
     * parseURL accepts any first token; the second protocol token must equal an entry after index
     * 0, so only oscarclusterbulk matches there.
     */
    private static String[] protocols = {"jdbc", "oscarclusterbulk"};
    /**
     * Maps a host:port key from makeKey to the server list that server reported and the
     * round-robin counter used to pick the next node; shared by all connections.
     */
    private static Hashtable<String, ServerInfo> urlMap = new Hashtable<String, ServerInfo>();
    /**
     * Caches per host:port key whether the version check passed; failed or empty checks are cached
     * as false too, so later connects to that key skip the query.
     */
    private static Hashtable<String, Boolean> supportMap = new Hashtable<String, Boolean>();

    static {
        // Runs when the class is loaded; a registration failure is only printed, leaving the class
        // loaded but not registered.
        try {
            // Register the driver with DriverManager
            DriverManager.registerDriver(new BulkDriver());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        Properties defaults;
        try {
            defaults = getDefaultProperties();
        } catch (IOException ioe) {
            throw new PSQLException(GT.tr("Error loading default settings from driverconfig.properties"), PSQLState.UNEXPECTED_ERROR, ioe);
        }

        // override defaults with provided properties
        Properties props = new Properties(defaults);
        // The new Properties only chains to the defaults, so values from info shadow the
        // config-file defaults without copying them; parseURL adds one more layer above, so URL
        // values win over both.
        Enumeration e = info.propertyNames();
        while (e.hasMoreElements()) {
            String propName = (String) e.nextElement();
            props.setProperty(propName, info.getProperty(propName));
        }

        // parse URL and add more properties
        if ((props = parseURL(url, props)) == null) {
            // A null from parseURL means the URL is not for this driver; JDBC expects null here so
            // DriverManager can try other drivers.
            return null;
        }
        try {

            // Enforce login timeout, if specified, by running the connection attempt in a separate thread.
            // If we hit the timeout without the connection completing, we abandon the connection attempt in
            // the calling thread, but the separate thread will keep trying. Eventually, the separate thread
            // will either successfully connect or fail, but if it succeeds, it will have to close the connection
            // that it opened.
            long timeout = getTimeout(props);
            // Example: loginTimeout=2.5 gives 2500 ms; with no usable property the DriverManager
            // login timeout in seconds is used, and 0 there means connecting on the calling thread
            // with no limit.
            if (timeout <= 0) {
                return makeConnection(url, props);
            }

            // The helper thread and getResult share only the ConnectThread monitor; if getResult
            // gives up, the helper closes any connection it opens later.
            ConnectThread ct = new ConnectThread(url, props);
            Thread thread = new Thread(ct, "OSCAR CLUSTER JDBC driver connection thread");
            thread.start();
            return ct.getResult(timeout);
        } catch (PSQLException ex1) {
            // re-throw the exception, otherwise it will be caught next, and an
            // "unusual" error will be returned instead.
            throw ex1;
        } catch (java.security.AccessControlException ace) {
            // AccessControlException is unchecked, so it must be caught here, before the generic
            // handler below would turn it into the unusual-error message.
            throw new PSQLException(GT.tr("Your security policy has prevented the connection from being attempted.  You probably need to grant the connect java.net.SocketPermission to the database server host and port that you wish to connect to."), PSQLState.UNEXPECTED_ERROR, ace);
        } catch (Exception ex2) {
            throw new PSQLException(GT.tr("Something unusual has occured to cause the driver to fail. Please report this exception."), PSQLState.UNEXPECTED_ERROR, ex2);
        }
    }

    /**
     * synchronized makes concurrent first calls on one instance load the files once; the log level
     * is then applied under a class-wide lock shared with setLogLevel, so only the first load to
     * get there applies it.
     */
    private synchronized Properties getDefaultProperties() throws IOException {
        if (defaultProperties != null) {
            return defaultProperties;
        }
        try {
            // Make sure we load properties with the maximum possible privileges.
            defaultProperties = (Properties) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IOException {
                    return loadDefaultProperties();
                }
            });

        } catch (PrivilegedActionException e) {
            // run only declares IOException, so the wrapped exception can be cast back to it.
            throw (IOException) e.getException();
        }
        // should perform this only once, however loadDefaultProperties() can be called multiple times
        synchronized (Driver.class) {
            if (!logLevelSet) {
                String loglevel = defaultProperties.getProperty("loglevel");
                if (loglevel != null) {
                    // An unparsable loglevel is swallowed and logLevelSet stays false, so another
                    // instance loading the defaults later will try again.
                    try {
                        setLogLevel(Integer.parseInt(loglevel));
                    } catch (Exception ex) {
                        // Catch exception here, otherwise driver is not loaded at all
                    }
                }
            }
        }
        return defaultProperties;
    }

    private Properties loadDefaultProperties() throws IOException {
        Properties merged = new Properties();

        try {
            // The OS account name becomes the default user, which a user entry in the config
            // files, caller properties or the URL can replace.
            merged.setProperty("user", System.getProperty("user.name"));
        } catch (SecurityException se) {
            // We're just trying to set a reasonable default,
            // if it fails it's not a big problem.
        }

        // Classes loaded by the bootstrap loader report a null loader, hence the fallback; if the
        // system loader is also null, only the user default is returned.
        ClassLoader cl = getClass().getClassLoader();
        if (cl == null) {
            cl = ClassLoader.getSystemClassLoader();
        }
        if (cl == null) {
            return merged;
        }

        //
        // Get all driverconfig.properties resources in reverse order.
        // We collect resources of the same name in a stack then pop
        // them back out below to combine load order.
        //
        ArrayList<Object> stack = new ArrayList<Object>();
        // Every copy of the resource on the class path is returned, in the loader's search order.
        Enumeration paths = cl.getResources("com/fenvevo/cluster/driverconfig.properties");
        while (paths.hasMoreElements()) {
            stack.add(paths.nextElement());
        }

        // Iterate through the stack with the last added popped first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Walking the stack backwards loads the first resource found last, so its entries
            // overwrite those of resources found after it.
            URL url = (URL) stack.get(i);
            InputStream is = url.openStream();
            merged.load(is);
            is.close();
        }

        return merged;
    }

    Properties parseURL(String url, Properties defaults) throws SQLException {
        int state = -1;

        Properties urlProps = new Properties(defaults);

        String l_urlServer = url;
        String l_urlArgs = "";

        int l_qPos = url.indexOf('?');
        if (l_qPos != -1) {
            l_urlServer = url.substring(0, l_qPos);
            l_urlArgs = url.substring(l_qPos + 1);
        }

        String urlServerTemp;
        String hostSpec = null;
        // A bracketed IPv6 literal is cut out before tokenizing, because its colons would be
        // split. A placeholder keeps the token positions, and the real host replaces DBHOST after
        // the loop.
        int first = l_urlServer.indexOf("[");
        int last = l_urlServer.indexOf("]");
        if ((first != -1) && (last > first)) {
            hostSpec = l_urlServer.substring(first + 1, last);
            urlServerTemp = l_urlServer.substring(0, first) + "ipv6host" + l_urlServer.substring(last + 1);
        } else {
            urlServerTemp = l_urlServer;
        }

        StringTokenizer st = new StringTokenizer(urlServerTemp, ":/", true);
        int count = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (count > 3) {
                // The form jdbc:oscarclusterbulk:db has no slash at position 4, so that token is
                // taken as DBNAME directly.
                if (count == 4 && token.equals("/")) {
                    state = 0;
                } else if (count == 4) {
                    urlProps.setProperty("DBNAME", token);
                    state = -2;
                } else if (count == 5 && state == 0 && token.equals("/")) {
                    state = 1;
                } else if (count == 5 && state == 0) {
                    // A single slash after the protocol rejects the URL.
                    return null;
                } else if (count == 6 && state == 1) {
                    urlProps.setProperty("DBHOST", token);
                } else if (count == 7 && token.equals(":")) {
                    state = 2;
                } else if (count == 8 && state == 2) {
                    // Integer.decode also accepts hex or octal notation, so 0x7DA is stored as
                    // 2010; a non-number rejects the whole URL.
                    try {
                        urlProps.setProperty("DBPORT", Integer.decode(token).toString());
                    } catch (Exception ex) {
                        return null;
                    }
                } else if ((count == 7 || count == 9) && (state == 1 || state == 2) && token.equals("/")) {
                    // A '/' at position 7 means no port was given, and at 9 it follows the port;
                    // either way the next token is read as DBNAME.
                    state = -1;
                } else if (state == -1) {
                    urlProps.setProperty("DBNAME", token);
                    state = -2;
                }
            } else if (count % 2 == 1 && token.equals(":")) {
                // separator between protocol parts
            } else if (count % 2 == 0) {
                // Position 0 passes with any token; position 2 must match a protocols entry other
                // than the first, and is kept as the Protocol property.
                boolean found = (count == 0);
                for (int i = 0; i < protocols.length; i++) {
                    if (token.equals(protocols[i])) {
                        if (count == 2 && i > 0) {
                            urlProps.setProperty("Protocol", token);
                            found = true;
                        }
                    }
                }
                if (!found) {
                    return null;
                }
            } else {
                // An odd position holding anything other than ':' rejects the URL.
                return null;
            }
            count++;
        }
        // A URL of a single token, such as jdbc alone, is rejected.
        if (count <= 1) {
            return null;
        }

        if (hostSpec != null) {
            urlProps.setProperty("DBHOST", hostSpec);
        }

        StringTokenizer qst = new StringTokenizer(l_urlArgs, "&");
        // Query parameters override every layer below them. a=1&b gives a=1 and b set to an empty
        // string, and a later duplicate key replaces an earlier one.
        count = 0;
        while (qst.hasMoreTokens()) {
            String token = qst.nextToken();
            int l_pos = token.indexOf('=');
            if (l_pos == -1) {
                urlProps.setProperty(token, "");
            } else {
                urlProps.setProperty(token.substring(0, l_pos), token.substring(l_pos + 1));
            }
            count++;
        }
        return urlProps;
    }

    /**
     * Runs makeConnection on a separate thread and hands the outcome to the waiting caller through
     * its own monitor; result, resultException and abandoned are only touched while holding it.
     */
    private static class ConnectThread implements Runnable {
        ConnectThread(String url, Properties props) {
            this.url = url;
            this.props = props;
        }

        public void run() {
            Connection conn = null;
            Throwable error = null;
            try {
                conn = makeConnection(url, props);
            } catch (Throwable t) {
                // Throwable is caught so errors too reach the caller instead of ending the thread
                // with nothing posted.
                error = t;
            }

            synchronized (this) {
                // The caller already timed out or was interrupted, so nobody will take this
                // connection; it is closed here instead.
                if (abandoned) {
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException e) {
                            // Ignore any errors here.
                        }
                    }
                    return;
                }
                result = conn;
                resultException = error;
                // Wakes the caller blocked in wait inside getResult.
                notify();
            }
        }

        /**
         * Waits on the monitor until run posts a connection or an error. It recomputes the
         * remaining delay after each wakeup, because wait can return early. Example: a 5000 ms
         * timeout with a wakeup after 3000 ms leaves 2000 ms for the next wait.
         */
        public Connection getResult(long timeout) throws SQLException {
            long expiry = System.currentTimeMillis() + timeout;
            synchronized (this) {
                while (true) {
                    if (result != null) {
                        return result;
                    }
                    if (resultException != null) {
                        if (resultException instanceof SQLException) {
                            // Replaces the stack trace with the current one, so it shows where the
                            // caller waited rather than only the helper thread's frames.
                            resultException.fillInStackTrace();
                            throw (SQLException) resultException;
                        } else {
                            throw new PSQLException(GT.tr("Something unusual has occured to cause the driver to fail. Please report this exception."), PSQLState.UNEXPECTED_ERROR, resultException);
                        }
                    }
                    long delay = expiry - System.currentTimeMillis();
                    if (delay <= 0) {
                        // Setting abandoned under the lock makes run close any connection that
                        // arrives later.
                        abandoned = true;
                        throw new PSQLException(GT.tr("Connection attempt timed out."), PSQLState.CONNECTION_UNABLE_TO_CONNECT);
                    }
                    try {
                        wait(delay);
                    } catch (InterruptedException ie) {
                        abandoned = true;
                        throw new PSQLException(GT.tr("Interrupted while attempting to connect."), PSQLState.CONNECTION_UNABLE_TO_CONNECT);
                    }
                }
            }
        }

        private final String url;
        private final Properties props;
        private Connection result;
        private Throwable resultException;
        private boolean abandoned;
    }

    /**
     * Returns milliseconds; the property is in seconds and may be fractional, and a non-numeric
     * value falls back to DriverManager without an error.
     */
    private static long getTimeout(Properties info) {
        String timeoutProperty = info.getProperty("loginTimeout");
        if (timeoutProperty != null) {
            try {
                return (long) (Float.parseFloat(timeoutProperty) * 1000.0F);
            } catch (NumberFormatException e) {
                // fall back to the DriverManager login timeout
            }
        }
        return DriverManager.getLoginTimeout() * 1000;
    }

    /**
     * Builds the ordered list of candidate servers and the starting index, then hands off to the
     * overload that connects and fails over. Only a copy of the cached list is used, so removals
     * during failover leave the cache intact.
     */
    private static Connection makeConnection(String url, Properties props) throws SQLException {
        Vector<ServerUrl> points = null;
        int index = 0;
        String key = makeKey(host(props), port(props));
        ServerInfo info = urlMap.get(key);
        // Without a cached list, or with an empty one, the URL's own host and port is the only
        // candidate, at index 0.
        if (info != null && info.getUrls().size() > 0) {
            // 在同步块中不进行IO操作
            synchronized (info) {
                points = (Vector<ServerUrl>) info.getUrls().clone();
                // 定义标志符，标识要连接的地址在服务器端列表中是否存在
                boolean exist = false;
                for (ServerUrl point : points) {
                    // Marks whether the URL's own server is already among the cached nodes.
                    if (point.getHost().equals(host(props)) && point.getPort() == port(props)) {
                        exist = true;
                    }
                }
                // Round-robin: with three cached nodes and a counter of 4, index is 1 and the
                // counter becomes 2, so the next connect to this key starts further along.
                index = info.getIndex() % points.size();
                info.setIndex(index + 1);
                if (exist == false) {
                    logger.debug("try to add selfInfo for " + key);
                    ServerUrl selfPoint = new ServerUrl();
                    selfPoint.setHost(host(props));
                    selfPoint.setPort(port(props));
                    // The URL's own server is added to this copy only. Continuing the example with
                    // the counter at 2, it goes in at position 2 % 3 = 2, and index becomes 3, the
                    // node that followed it.
                    index = info.getIndex() % points.size();
                    points.add(index, selfPoint);
                    index++;
                }
            }
        } else {
            logger.debug("no serverInfo yet for " + key);
            points = new Vector<ServerUrl>();
            ServerUrl selfPoint = new ServerUrl();
            selfPoint.setHost(host(props));
            selfPoint.setPort(port(props));
            points.add(selfPoint);
        }
        return makeConnection(key, points, index, user(props), database(props), props, url);
    }

    /**
     * Tries points[index] and, on SQLException, recurses to the next candidate after removing the
     * failed one, so the depth is bounded by the list size.
     */
    private static Connection makeConnection(String key, Vector<ServerUrl> points, int index, String user,
                                             String database, Properties props, String url) throws SQLException {
        ClusterBulkConnection connection = null;
        try {
            ServerUrl currentPoint = points.get(index);
            connection = new ClusterBulkConnection(currentPoint.getHost(),
                    currentPoint.getPort(), user, database, props, url);
            // A non-numeric value here throws NumberFormatException, which closes the connection,
            // skips failover and surfaces from connect as the "unusual" error.
            String bufferSize = props.getProperty("BulkBufferSize");
            if (bufferSize != null) {
                connection.setBufferSize(Integer.parseInt(bufferSize));
            }
            String nodeLoginTimeout = props.getProperty("NodeLoginTimeout");
            if (nodeLoginTimeout != null) {
                connection.setNodeLoginTimeOut(Integer.parseInt(nodeLoginTimeout));
            }

            // Boolean.valueOf yields true only for the text true in any letter case; any other
            // value means false.
            Boolean useNewImportHandler=Boolean.valueOf(props.getProperty("useNewImportHandler","false"));
            connection.setUseNewImportHandler(useNewImportHandler);

            // A missing value defaults to 10; a non-numeric one raises NumberFormatException,
            // handled like the other parse failures below.
            connection.setImportThreadSize(Integer.valueOf(props.getProperty("importThreadSize","10")));

            // 判断数据库版本是否支持serverinfo方法
            Vector<ServerUrl> remotePoints = null;
            if (isSupportMutiServer(key, connection)) {
                remotePoints = getServerInfo(connection);
            }
            // 如果远端列表不为空，则保存到缓存中
            if (remotePoints != null) {
                // Locking the map keeps a concurrent connect from creating a second ServerInfo for
                // the same key. An existing entry keeps its round-robin counter, and only its list
                // is replaced.
                synchronized (urlMap) {
                    if (urlMap.containsKey(key)) {
                        ServerInfo info = urlMap.get(key);
                        info.setUrls(remotePoints);
                    } else {
                        ServerInfo info = new ServerInfo();
                        info.setUrls(remotePoints);
                        urlMap.put(key, info);
                    }
                }
            }
            return connection;
        } catch (SQLException e) {
            if (connection != null) connection.close();
            logger.debug("can't connect to current server,try to next");
            // Example: three candidates and index 2 fails; that entry is removed and 2 % 2 wraps
            // to 0, so the first remaining server is tried next.
            int nextIndex = getNextServerIndex(points, index);
            if (nextIndex != -1) {
                return makeConnection(key, points, nextIndex, user, database, props, url);
            } else {
                // Reached only after every candidate has failed; the last failure is kept as the
                // cause.
                throw new PSQLException(GT.tr("No Server aviliable!"), PSQLState.CONNECTION_UNABLE_TO_CONNECT, e);
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as bad numeric properties, are not retried on another server.
            if (connection != null) connection.close();
            throw e;
        }
    }

    /**
     * Runs select version() per key until an outcome is cached, then reuses it. The column is read
     * by the label VERSION, and indexOf > 0 requires the V4.0 marker after the first character.
     * Query errors and empty results are cached as false, and nothing removes entries, so that key
     * keeps reporting false while the class stays loaded.
     */
    public static boolean isSupportMutiServer(String key, Connection conn) {
        logger.debug("isSupportMutiServer " + key);
        boolean support = false;
        // 如果缓存中存在，直接返回缓存的结果
        if (supportMap.containsKey(key)) {
            return supportMap.get(key).booleanValue();
        }
        // 如果缓存中不存在，检查服务器版本是否为V4.0
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("select version();");
            if (rs.next()) {
                String version = rs.getString("VERSION");
                logger.debug("Cluster Version " + version);
                if (version.indexOf("V4.0") > 0)
                    support = true;
                supportMap.put(key, support);
                return support;
            } else {
                supportMap.put(key, false);
                return false;
            }
        } catch (SQLException e) {
            supportMap.put(key, false);
            return false;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the caller's candidate list by removing the failed entry. The same index then names
     * the entry that followed, wrapping to the start when the failed one was last.
     */
    private static int getNextServerIndex(Vector<ServerUrl> points, int index) {
        points.remove(index);
        if (points.size() > 0) {
            return index % points.size();
        } else {
            return -1;
        }
    }

    /**
     * Returns the nodes from show current serverinfo(), sorted with ServerCompare. It returns null
     * on a query error or an empty result, so the cache is left unchanged in those cases.
     */
    private static Vector<ServerUrl> getServerInfo(Connection conn) {
        Vector<ServerUrl> serverUrls = new Vector<ServerUrl>();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("show current serverinfo();");
            while (rs.next()) {
                ServerUrl url = new ServerUrl();
                url.setHost(rs.getString("HOST"));
                url.setPort(rs.getInt("PORT"));
                serverUrls.add(url);
            }
        } catch (SQLException e) {
            return null;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (serverUrls.size() > 0) {
            // 排序
            Collections.sort(serverUrls, new ServerCompare());
            return serverUrls;
        } else {

            return null;
        }
    }

    /**
     * Passes null defaults, so only the URL itself decides; no properties or connection are
     * involved.
     */
    public boolean acceptsURL(String url) throws SQLException {
        if (parseURL(url, null) == null) {
            return false;
        }
        return true;
    }

    /**
     * Builds one entry per row of Driver.knownProperties. Element 0 is the name, 1 the required
     * flag, 2 the description, an optional 3 the default shown when no value is set, and an
     * optional 4 the allowed choices. Values come from the URL layered over info, or from info
     * alone when the URL does not parse.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {

        Properties merged = parseURL(url, info);
        if (merged == null) merged = new Properties(info);

        DriverPropertyInfo[] dpi = new DriverPropertyInfo[Driver.knownProperties.length];
        for (int i = 0; i < Driver.knownProperties.length; i++) {
            String name = (String) Driver.knownProperties[i][0];
            String value = merged.getProperty(name);
            dpi[i] = new DriverPropertyInfo(name, value);
            dpi[i].required = ((Boolean) Driver.knownProperties[i][1]).booleanValue();
            dpi[i].description = (String) Driver.knownProperties[i][2];

            if (value == null && Driver.knownProperties[i].length > 3) {
                dpi[i].value = (String) Driver.knownProperties[i][3];
            }
            if (Driver.knownProperties[i].length > 4) {
                dpi[i].choices = (String[]) Driver.knownProperties[i][4];
            }
        }

        return dpi;
    }

    public int getMajorVersion() {
        return 0;
    }

    public int getMinorVersion() {
        return 1;
    }

    /**
     * Java logging is not used; the driver logs through its own Logger field.
     */
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
    }

    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Also marks the level as set, so a loglevel in config files loaded afterwards is not applied.
     */
    public static void setLogLevel(int logLevel) {
        synchronized (Driver.class) {
            logger.setLogLevel(logLevel);
            logLevelSet = true;
        }
    }

    public static int getLogLevel() {
        synchronized (Driver.class) {
            return logger.getLogLevel();
        }
    }

    // 通过ip和port 来生成key
    private static String makeKey(String host, int port) {
        // Example: host db1 and port 2010 give db1:2010; the same server reached through a
        // different host string gets a separate cache entry.
        return host + ":" + port;
    }

    private static String host(Properties props) {
        return props.getProperty("DBHOST", "localhost");
    }

    private static int port(Properties props) {
        // A DBPORT set by parseURL is already decimal; a non-numeric value supplied through caller
        // properties raises NumberFormatException.
        return Integer.parseInt(props.getProperty("DBPORT", "2010"));
    }

    private static String user(Properties props) {
        return props.getProperty("user", "");
    }

    private static String database(Properties props) {
        return props.getProperty("DBNAME", "");
    }
}
