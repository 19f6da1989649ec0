/*
 * Registers itself with DriverManager when loaded and turns a JDBC URL plus properties into a
 * connection to one server of a cluster. connect layers caller properties over configuration-file
 * defaults, parses the URL, then calls makeConnection either directly or through a ConnectThread
 * that enforces the login timeout. makeConnection picks a start server from a list cached in
 * urlMap under the URL's host:port, advancing a shared round-robin index, and on failure drops
 * that server and tries the next until none is left. After a connection succeeds, a version check
 * remembered in supportMap decides whether the cached list is refreshed from the server, sorted
 * with ServerCompare.
 */
package com.fenvevo.cluster;

import org.postgresql.core.Logger;
import com.fenvevo.cluster.jdbc3g.Jdbc3gConnection;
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

/**
 * ShengTong Cluster database driver
 */
public class Driver implements java.sql.Driver {

   /**
    * Log level constants; setLogLevel takes an int level such as these, and the LOGLEVEL row of
    * knownProperties offers 0, 1 and 2 as choices.
    */
   public static final int DEBUG = 2;
   public static final int INFO = 1;

   /**
    * Shared by every Driver instance and by the static helpers; its level changes only through
    * setLogLevel, which holds the Driver.class lock.
    */
   private static final Logger logger = new Logger();

   // whether a log level has been set explicitly
   private static boolean logLevelSet = false;

   // used for url server round robin
   private static Hashtable<String, ServerInfo> urlMap = new Hashtable<String, ServerInfo>();

   /**
    * Records per host:port key whether the version check passed; once an entry is stored it is
    * never queried again, so a check that failed stays false for the life of the class.
    */
   private static Hashtable<String, Boolean> supportMap = new Hashtable<String, Boolean>();

   // 手动创建Driver的实例并注册到DriverManager
   static {
      // Registering an instance at class load means loading the class, for example with
      // Class.forName, is enough for DriverManager to offer it; a registration failure is only
      // printed and the class still loads.
      try {
         java.sql.DriverManager.registerDriver(new Driver());
      } catch (SQLException e) {
         e.printStackTrace();
      }
   }

   // 缺省的配置信息
   private Properties defaultProperties;

   // 支持与oscar数据库连接的客户端工具的途径
   public static final Object knownProperties[][] = new Object[][]{
         /**
          * 配置属性描述： <br>
          * 0：key<br>
          * 1：是否必填<br>
          * 2：注释说明<br>
          * 3：缺省值<br>
          * 4：如果是可选的（挑选范围）
          * <li>DBNAME<br>
          * 数据库的名称</li>
          * <li>DBHOST<br>
          * 数据库实例运行所在的主机</li>
          * <li>DBPORT<br>
          * 数据库实例运行网络监听端口号（缺省端口号，如果没有配置的话）</li>
          * <li>LOGINTIMEOUT<br>
          * 数据库实例登录等待时间</li>
          * <li>BULKBUFFERSIZE<br>
          * 高速数据通道的数据块读取数量
          * <li>NODELOGINTIMEOUT<br>
          * 数据节点登录等待时间</li>
          * <li>IMPORTTHREADSIZE<br>
          * 高速导入的线程数目</li>
          * <li>USEONESHOT<br>
          * 缺省为false<br>
          * </li>
          */
         { "DBNAME", Boolean.TRUE, GT.tr("DRIVER_DBNAME")},
         { "DBHOST", Boolean.TRUE, GT.tr("DRIVER_DBHOST")},
         { "DBPORT", Boolean.TRUE, GT.tr("DRIVER_DBPORT"), "2010"},
         { "LOGINTIMEOUT", Boolean.FALSE, GT.tr("DRIVER_LOGINTIMEOUT"), "0"},
         { "LOGLEVEL", Boolean.FALSE, GT.tr("DRIVER_LOGLEVEL"), "0", new String[] { "0", "1", "2"}},
         { "BULKBUFFERSIZE", Boolean.FALSE, GT.tr("DRIVER_BULKBUFFERSIZE"), "30"},
         { "NODELOGINTIMEOUT", Boolean.FALSE, GT.tr("DRIVER_NODELOGINTIMEOUT"), "60"},
         { "IMPORTTHREADSIZE", Boolean.FALSE, GT.tr("DRIVER_IMPORTTHREADSIZE"), "10"},
         { "USEONESHOT", Boolean.FALSE, GT.tr("DRIVER_USEONESHOT"), "false",
               new String[] { "true", "false"}},
         { "PREPARETHRESHOLD", Boolean.FALSE, GT.tr("DRIVER_PREPARETHRESHOLD"), "5"},
         { "FETCHSIZE", Boolean.FALSE, GT.tr("DRIVER_FETCHSIZE"), "100"},
   };

   // 数据库一些基本的信息，这些只和驱动有关系（当前的版本和子版本）
   public static final int MAJORVERSION = 8;
   public static final int MINORVERSION = 4;

   // 同步方式获得缺省配置信息
   private synchronized Properties getDefaultProperties() throws IOException {
      // Loaded once per Driver instance; the method is synchronized so concurrent first connects
      // do not load the files twice, and later calls return the same Properties object.
      if (defaultProperties != null)
         return defaultProperties;

      // The load runs under doPrivileged so reading user.name and class-path resources uses this
      // code's permissions rather than the caller's; the action only throws IOException, so the
      // cast below unwraps it unchanged.
      try {
         // 使用特权的方式来加载默认加载的信息
         defaultProperties = (Properties) AccessController
               .doPrivileged(new PrivilegedExceptionAction() {
                  public Object run() throws IOException {
                     return loadDefaultProperties();
                  }
               });
      } catch (PrivilegedActionException e) {
         throw (IOException) e.getException();
      }

      // 如果我们以前没有配置过「日志的等级」的话，是否在配置文件中配置日志的等级
      synchronized (Driver.class) {
         // A level already set through setLogLevel takes priority; the file's loglevel applies
         // only when none was set, and an unparsable value leaves the level unchanged.
         if (!logLevelSet) {
            String loglevel = defaultProperties.getProperty("loglevel");
            if (loglevel != null) {
               try {
                  setLogLevel(Integer.parseInt(loglevel));
               } catch (Exception e) {
                  // log level has not changed
               }
            }
         }// end if
      }// end sync

      return defaultProperties;
   }

   /**
    * Load the default properties
    * 
    * @return Properties
    * @throws IOException for failure
    */
   private Properties loadDefaultProperties() throws IOException {
      // Starts with user taken from the JVM's user.name so a connection without an explicit user
      // still has one; a SecurityException just leaves it unset.
      Properties defaultProperties = new Properties();
      // 获得当前用户
      try {
         defaultProperties.setProperty("user", System.getProperty("user.name"));
      } catch (SecurityException se) {
         // We're running in a secure environment, that's fine.
      }

      // Falls back to the system class loader when getClassLoader reports null, as it does for
      // classes loaded by the bootstrap loader.
      ClassLoader cl = getClass().getClassLoader();
      if (cl == null)
         cl = ClassLoader.getSystemClassLoader();
      if (cl == null) {
         logger.debug("Can't find a classloader for the Driver; not loading driver configuration");
         // 找不到就直接返回（使用缺省的一些东西）
         return defaultProperties; // Give up
      }

      logger.debug("Loading driver configuration via classloader " + cl);
      ArrayList<URL> urls = new ArrayList<URL>();
      // Every copy of the configuration resource visible to the loader is collected, in the
      // loader's search order.
      Enumeration<URL> urlEnum = cl.getResources("com/fenvevo/cluster/driverconfig.properties");
      while (urlEnum.hasMoreElements())
         urls.add(urlEnum.nextElement());

      // 逆序的取值
      for (int i = urls.size() - 1; i >= 0; i--) {
         // Loading from last to first lets the resource found first on the class path overwrite
         // keys from later ones, so when two files both set loglevel the first one found supplies
         // the value.
         URL url = urls.get(i);
         logger.debug("Loading driver configuration from: " + url);
         // An IOException from opening or reading any resource propagates to connect, which
         // reports it as an error loading default settings.
         InputStream is = url.openStream();
         defaultProperties.load(is);
         is.close();
      }

      return defaultProperties;
   }

   public Connection connect(String url, Properties info) throws SQLException {
      Properties defaults;

      try {
         defaults = getDefaultProperties();
      } catch (IOException ioe) {
         throw new PSQLException(GT.tr("Error loading default settings from driverconfig.properties"),
               PSQLState.UNEXPECTED_ERROR, ioe);
      }
      // props chains to the defaults, so a key the caller did not pass falls back to the
      // configuration value without copying it, while caller values copied below shadow them.
      Properties props = new Properties(defaults);
      // 将调用者传入的属性复制到props中
      for (Enumeration e = info.propertyNames(); e.hasMoreElements(); ) {
         String propName = (String) e.nextElement();
         props.setProperty(propName, info.getProperty(propName));
      }

      // Now check the URL
      // 解析URL(主要是从URL中获取主机地址，端口号以及数据库名称等)
      Properties urlProps;
      // A URL that does not parse is not handled here; returning null rather than throwing lets
      // DriverManager try other registered drivers.
      if ((urlProps = parseURL(url, props)) == null) {
         logger.debug("Error in url: " + url);
         return null;
      }

      try {
         logger.debug("Connecting with URL: " + url);

         // Enforce login timeout, if specified, by running the connection
         // attempt in a
         // separate thread. If we hit the timeout without the connection
         // completing, we
         // abandon the connection attempt completely.
         // 如果设置了「登录等待时间」，就在一个线程中建立连接
         // 否则，直接建立连接
         long timeout = timeout(urlProps);
         // timeout is in milliseconds; zero or negative means no limit, so the connection is made
         // on the calling thread.
         if (timeout <= 0L)
            return makeConnection(url, urlProps);
         else {
            // The attempt runs on its own thread and getResult waits at most timeout ms; after a
            // timeout the thread keeps running and closes any connection it later obtains.
            ConnectThread ct = new ConnectThread(url, urlProps);
            Thread thrd = new Thread(ct, "OSCAR CLUSTER JDBC driver connection thread");
            thrd.start();
            return ct.getResult(timeout);
         }
      } catch (PSQLException ex1) {
         logger.debug("Connection error:", ex1);
         // re-throw the exception, otherwise it will be caught next and
         // wrapped as an unexpected error.
         throw ex1;
      } catch (AccessControlException ace) {
         throw new PSQLException(GT.tr("Your security policy has prevented the connection from being attempted.  You probably need to grant the connect java.net.SocketPermission to the database server host and port that you wish to connect to."),
               PSQLState.UNEXPECTED_ERROR, ace);
      } catch (Exception ex2) {
         // Other failures, such as a NumberFormatException from a non-numeric DBPORT on the direct
         // path, end up wrapped as an unexpected error.
         logger.debug("Unexpected connection error:", ex2);
         throw new PSQLException(GT.tr("Something unusual has occured to cause the driver to fail. Please report this exception."),
               PSQLState.UNEXPECTED_ERROR, ex2);
      }
   }

   /*
    * Picks a start server from the cached server list of the cluster
    * (round robin) and tries to connect to it.
    */
   private static Connection makeConnection(String url, Properties props) throws SQLException {
      // index is the position in urls of the first server to try; with no cached list it stays 0,
      // the server named in the URL.
      int index = 0;
      Vector<ServerUrl> urls = null;
      // The cache key is the URL's host:port, for example localhost:2010, so URLs naming different
      // members of one cluster keep separate lists and indices.
      String serverUrl = makeKey(host(props), port(props));
      ServerInfo serverInfo = urlMap.get(serverUrl);
      // 如果已经缓存了该服务器的服务器列表
      if (serverInfo != null && serverInfo.getUrls().size() > 0) {
         synchronized (serverInfo) {
            // Working on a clone lets failover remove failed servers locally without touching the
            // cached list; the lock keeps the index read and increment atomic across threads.
            urls = (Vector<ServerUrl>) serverInfo.getUrls().clone();
            boolean contain = false;
            for (ServerUrl su : urls) {
               if (su.getHost().equals(host(props)) && su.getPort() == port(props)) {
                  contain = true;
               }
            }
            // Round robin: with a cached list [A,B,C] and a stored index of 4, this starts at 4 %
            // 3 = 1, which is B, and stores 2 for the next caller.
            index = serverInfo.getIndex() % urls.size();
            serverInfo.setIndex(index + 1);
            // When the URL's own server is missing from the cached list it is inserted so it is
            // still tried; continuing the example, it goes in at 2 % 3 = 2, giving [A,B,S,C], and
            // the attempt starts just after it at C.
            if (!contain) {
               logger.debug("try to add selfInfo for " + serverUrl);
               ServerUrl selfUrl = new ServerUrl();
               selfUrl.setHost(host(props));
               selfUrl.setPort(port(props));
               index = serverInfo.getIndex() % urls.size();
               urls.add(index, selfUrl);
               index++;
            }
         }
      } else {
         logger.debug("no serverInfo yet for " + serverUrl);
         // Without a cached list the only candidate is the server from the URL.
         urls = new Vector<ServerUrl>();
         ServerUrl selfUrl = new ServerUrl();
         selfUrl.setHost(host(props));
         selfUrl.setPort(port(props));
         urls.add(selfUrl);
      }
      return makeConnection(serverUrl, urls, index, user(props), database(props), props, url);
   }

   private static Connection makeConnection(String serverUrl, Vector<ServerUrl> urls, int index, String user,
                                            String database, Properties props, String url) throws SQLException {
      Jdbc3gConnection connection = null;
      try {
         // Tries urls[index]; on SQLException the catch removes it and recurses with the next
         // index, so at most urls.size() attempts are made before giving up.
         ServerUrl server = urls.get(index);
         connection = new Jdbc3gConnection(server.getHost(), server.getPort(),
               user, database, props, url);
         // 支持多服务器时，获取当前集群的服务器列表
         Vector<ServerUrl> currentInfo = null;
         // The version check is cached per key, so only the first connection for a key runs the
         // query; a null currentInfo leaves the cached list as it was.
         if (isSupportMutiServer(serverUrl, connection)) {
            currentInfo = getServerInfo(connection);
         }
         // 导数相关功能
         // 导数相关功能实现在BaseConnection中，这个里面需要有两个开关
         // 一个是客户端导数选择开关，一个是导入线程数的开关
         Boolean useNewImportHandler = Boolean.valueOf(props.getProperty("useNewImportHandler",
               "false"));
         // Both import settings use the case-sensitive keys useNewImportHandler and
         // importThreadSize, defaulting to false and 10; a non-numeric thread size throws
         // NumberFormatException, which the RuntimeException branch handles by closing the
         // connection.
         connection.setUseNewImportHandler(useNewImportHandler);
         connection.setImportThreadSize(Integer.valueOf(props.getProperty("importThreadSize",
               "10")));

         if (currentInfo != null) {
            // Locking urlMap makes the check-then-put atomic so two first connections for one key
            // do not each install a ServerInfo; an existing entry keeps its round-robin index and
            // only receives the new list.
            synchronized (urlMap) {
               if (urlMap.containsKey(serverUrl)) {
                  urlMap.get(serverUrl).setUrls(currentInfo);
               } else {
                  ServerInfo sinfo = new ServerInfo();
                  sinfo.setUrls(currentInfo);
                  urlMap.put(serverUrl, sinfo);
               }
            }
         }

         return connection;
      } catch (SQLException e) {
         // The failed connection is closed before moving on; failing at index 2 in [A,B,C] leaves
         // [A,B] and retries at 2 % 2 = 0, which is A.
         if (connection != null) connection.close();
         logger.debug("can't connect to current server,try to next");
         int nextIndex = getNextServerIndex(urls, index);
         if (nextIndex != -1) {
            return makeConnection(serverUrl, urls, nextIndex, user, database, props, url);
         }
         // Reached once every candidate in this attempt's list has failed; the last SQLException
         // is kept as the cause.
         throw new PSQLException(GT.tr("No Server aviliable!"),
               PSQLState.CONNECTION_UNABLE_TO_CONNECT, e);
      } catch (RuntimeException e) {
         if (connection != null) connection.close();
         throw e;
      }
   }

   // 某个服务器是否支持多个版本的端口连接
   // 因为需要执行SQL语句，需要确定当前连接是否可以工作正常
   public static boolean isSupportMutiServer(String serverUrl, Connection conn) {
      logger.debug("isSupportMutiServer " + serverUrl);
      if (supportMap.containsKey(serverUrl)) {
         return supportMap.get(serverUrl).booleanValue();
      }

      Statement stmt = null;
      ResultSet rs = null;
      try {
         stmt = conn.createStatement();
         rs = stmt.executeQuery("select version();");
         if (rs.next()) {
            String version = rs.getString("VERSION");
            logger.debug("Cluster Version " + version);
            // Supported only when the version text contains V4.0 after its first character, since
            // a match at position 0 gives indexOf 0; a query with no rows or one that fails is
            // recorded as unsupported too.
            if (version.indexOf("V4.0") > 0) {
               supportMap.put(serverUrl, true);
               return true;
            }
         }
         supportMap.put(serverUrl, false);

         return false;
      } catch (SQLException e) {
         supportMap.put(serverUrl, false);

         return false;
      } finally {
         // Cleanup errors are printed and do not change the returned result.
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

   private static String makeKey(String ip, int port) {
      // Produces keys such as db1:2010; the same format keys both urlMap and supportMap.
      return ip + ":" + port;
   }

   private static int getNextServerIndex(Vector<ServerUrl> urls, int nowIndex) {
      // Removes the failed entry in place; later entries shift down, so nowIndex now names the
      // next server, and the modulo wraps to 0 past the end. Returns -1 once nothing is left.
      urls.remove(nowIndex);
      if (urls.size() > 0) {
         return nowIndex % urls.size();
      } else {
         return -1;
      }
   }

   private static Vector<ServerUrl> getServerInfo(Connection connection) {
      Vector<ServerUrl> serverInfos = new Vector<ServerUrl>();
      Statement stmt = null;
      ResultSet rs = null;
      try {
         stmt = connection.createStatement();
         // Each row gives one cluster member's HOST and PORT; any SQLException discards the
         // partial list and returns null.
         rs = stmt.executeQuery("show current serverinfo();");
         while (rs.next()) {
            ServerUrl serverUrl = new ServerUrl();
            serverUrl.setHost(rs.getString("HOST"));
            serverUrl.setPort(rs.getInt("PORT"));
            serverInfos.add(serverUrl);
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

      if (serverInfos.size() > 0) {
         // Sorting by host then port gives every client the same order for the same cluster, so
         // the round-robin index points into a stable list; an empty result returns null so the
         // cache is never replaced by an empty list.
         Collections.sort(serverInfos, new ServerCompare());
         return serverInfos;
      } else {
         return null;
      }

   }

   public boolean acceptsURL(String url) throws SQLException {
      // Parses with no defaults only to test the form; the properties it builds are discarded.
      if (parseURL(url, null) == null) {
         return false;
      }
      return true;
   }

   /*
    * Get the driver properties for this driver.
    * This is used by a tool that is trying to make a connection
    * to figure out what arguments should be used with that tool.
    *
    * @param url The URL we will be connecting to
    * @param info A proposed list of tag/values for the connection.
    * @return An array of driver properties
    * @throws SQLException for failure
    */
   public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
         throws SQLException {
      Properties urlProps = parseURL(url, info);
      // An unparsable URL still yields a property list, with values taken from info alone.
      if (urlProps == null) urlProps = new Properties(info);
      DriverPropertyInfo[] dpi = new DriverPropertyInfo[knownProperties.length];

      // The length checks skip columns a row lacks; for example, with no DBPORT in the URL or
      // info, value becomes the row's default 2010, while DBNAME, having no default column, stays
      // null.
      for (int i = 0; i < knownProperties.length; i++) {
         String name = (String) knownProperties[i][0];
         String val = urlProps.getProperty(name);
         dpi[i] = new DriverPropertyInfo(name, val);
         dpi[i].required = ((Boolean) knownProperties[i][1]).booleanValue();
         dpi[i].description = (String) knownProperties[i][2];
         if (val == null && knownProperties[i].length > 3) {
            dpi[i].value = (String) knownProperties[i][3];
         }
         if (knownProperties[i].length > 4) {
            dpi[i].choices = (String[]) knownProperties[i][4];
         }
      } // end for
      return dpi;
   }

   // 获得当前版本的版本号
   public int getMajorVersion() {
      return MAJORVERSION;
   }

   // 获得当前版本的子版本号码
   public int getMinorVersion() {
      return MINORVERSION;
   }

   /**
    * Always refuses, so callers get no java.util.logging parent logger from this driver.
    */
   public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
      throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
   }

   /*
    * Returns the full driver version string.
    */
   public static String getVersion() {
      int build = 701;
      return "ShengTong Cluster JDBC3g (build " + build + ")";
   }

   /*
    * Report whether the driver is a genuine JDBC/ocs compliant driver. A
    * driver may only report "true" here if it passes the JDCB compliance
    * tests, otherwise it is required to return false. JDBC compliance
    * requires full support for the JDBC API and full support for SQL 92 Entry
    * Level.
    *
    * @return true if this driver is JDBC/ocs compliant
    */
   public boolean jdbcCompliant() {
      // 目前，不希望驱动成为JDBC/ocs一致的驱动
      return false;
   }

   /**
    * 解析url，把参数放到properties中
    * 
    * @param url 输入的URL
    * @param defaults 缺省信息配置
    * @return 整理后的属性信息
    * @throws SQLException 如果出现异常的话
    */

   Properties parseURL(String url, Properties defaults) throws SQLException {
      // -1: 等待数据库名称, 0: 读到第一个"/", 1: 读取主机, 2: 读取端口, -2: 已读到数据库名称
      int state = -1;
      // Values from defaults act only as fallbacks, because keys set here or from the query string
      // shadow them; everything after the first ? is the query string, handled after the server
      // part.
      Properties urlProps = new Properties(defaults);
      String l_urlServer = url;
      String l_urlArgs = "";
      int l_qPos = url.indexOf('?');
      if (l_qPos != -1) {
         l_urlServer = url.substring(0, l_qPos);
         l_urlArgs = url.substring(l_qPos + 1);
      }

      boolean isIPV6 = false;
      // A bracketed IPv6 literal is swapped for a placeholder before tokenizing, since its colons
      // would otherwise split like a port separator; the real address replaces DBHOST after the
      // loop, so [::1]:2010 is tokenized as ipv6host:2010.
      int startBracket = l_urlServer.indexOf("[");
      int endBracket = l_urlServer.indexOf("]");
      String ipv6spec = null;
      if (startBracket != -1 && endBracket > startBracket) {
         isIPV6 = true;
         ipv6spec = l_urlServer.substring(startBracket + 1, endBracket);
         // sanity that there is no colon in ipv6 specification
         l_urlServer = l_urlServer.substring(0, startBracket) + "ipv6host"
               + l_urlServer.substring(endBracket + 1);
      }

      int tokenIndex = 0;
      for (StringTokenizer st = new StringTokenizer(l_urlServer, ":/", true); st.hasMoreTokens(); ) {
         String token = st.nextToken();

         // Indices 0 to 3 form the prefix: 1 and 3 must be colons, 0 may be any token, and 2 must
         // equal a protocols entry other than the first, which is stored as Protocol; anything
         // else rejects the URL.
         if (tokenIndex <= 3) {
            // 协议部分: <任意>:oscarcluster:
            if (tokenIndex % 2 != 1 || !token.equals(":")) {
               if (tokenIndex % 2 != 0)
                  return null;
               boolean found = tokenIndex == 0;
               for (int i = 0; i < protocols.length; i++) {
                  if (token.equals(protocols[i]) && tokenIndex == 2 && i > 0) {
                     urlProps.setProperty("Protocol", token);
                     found = true;
                  }
               }
               if (!found)
                  return null;
            }
         } else {
            // From index 4 the state drives parsing: a word at 4 is the database name directly, as
            // in jdbc:P:db, while // starts a host and optional port; a single / not followed by
            // another is rejected.
            if (tokenIndex == 4 && token.equals("/")) {
               state = 0;
            } else if (tokenIndex == 4) {
               urlProps.setProperty("DBNAME", token);
               state = -2;
            } else if (tokenIndex == 5 && state == 0 && token.equals("/")) {
               state = 1;
            } else {
               if (tokenIndex == 5 && state == 0)
                  return null;
               if (tokenIndex == 6 && state == 1 && !token.equals(":")) {
                  urlProps.setProperty("DBHOST", token);
               } else if (tokenIndex == 7 && token.equals(":")) {
                  state = 2;
               } else if (tokenIndex == 8 && state == 2) {
                  try {
                     // Integer.decode accepts decimal, 0x hex and leading-zero octal forms and the
                     // value is stored back in decimal; a token that is not a number rejects the
                     // URL.
                     urlProps.setProperty("DBPORT", Integer.decode(token).toString());
                  } catch (Exception nfe) {
                     return null;
                  }
               } else if ((tokenIndex == 7 || tokenIndex == 9) && (state == 1 || state == 2)
                     && token.equals("/")) {
                  // end of host/port, the database name follows
                  state = -1;
               } else if (state == -1) { // 数据库名称的情况
                  // Only the first name is taken; once state is -2, later tokens match no branch
                  // and are ignored.
                  urlProps.setProperty("DBNAME", token);
                  state = -2;
               }
            }
         }
         tokenIndex++;
      }

      // There must be at least 2 tokens in all cases
      if (tokenIndex <= 1)
         return null;

      if (isIPV6)
         urlProps.setProperty("DBHOST", ipv6spec);
      // Parse the server arguments
      StringTokenizer st = new StringTokenizer(l_urlArgs, "&");
      // Each &-separated pair becomes a property, so user=a&ssl gives user=a and ssl set to the
      // empty string; a later duplicate key overwrites an earlier one and values are stored
      // without URL decoding.
      while (st.hasMoreTokens()) {
         String token = st.nextToken();
         int l_pos2 = token.indexOf('=');
         if (l_pos2 == -1) {
            urlProps.setProperty(token, "");
         } else {
            urlProps.setProperty(token.substring(0, l_pos2), token.substring(l_pos2 + 1));
         }
      }

      return urlProps;
   }

   // 获得数据库连接的主机
   private static String host(Properties props) {
      // Fallbacks used when neither the URL nor the properties supply a value: localhost here and
      // port 2010 below.
      return props.getProperty("DBHOST", "localhost");
   }

   // 获得数据库连接的端口号
   private static int port(Properties props) {
      // A non-numeric DBPORT throws NumberFormatException here.
      return Integer.parseInt(props.getProperty("DBPORT", "2010"));
   }

   // 获得当前连接USER
   private static String user(Properties props) {
      return props.getProperty("user", "");
   }

   // 获得当前连接的DBNAME
   private static String database(Properties props) {
      return props.getProperty("DBNAME", "");
   }

   // 获得登录等待的时间
   private static long timeout(Properties props) {
      // loginTimeout is read in seconds and may be fractional, so 2.5 gives 2500 ms; an unparsable
      // value is logged and the DriverManager login timeout, also in seconds, is used instead.
      String timeout = props.getProperty("loginTimeout");
      if (timeout != null) {
         try {
            return (long) (Float.parseFloat(timeout) * 1000);
         } catch (NumberFormatException e) {
            logger.debug("Couldn't parse loginTimeout value: " + timeout);
         }
      }
      return DriverManager.getLoginTimeout() * 1000;
   }

   // Helper class for timeout mechanism
   private static class ConnectThread implements Runnable {
      ConnectThread(String url, Properties props) {
         this.url = url;
         this.props = props;
      }

      /**
       * Any Throwable is captured rather than lost on this thread so getResult can rethrow it to
       * the waiting caller.
       */
      public void run() {
         Connection conn;
         Throwable error;

         try {
            // 创建一个连接
            conn = makeConnection(url, props);
            error = null;
         } catch (Throwable t) {
            // An error occured, store it
            conn = null;
            error = t;
         }

         // The lock pairs with getResult, which sets abandoned under the same monitor, so a
         // connection is either handed to the waiting caller or closed here.
         synchronized (this) {
            // 如果已经放弃等待，就关闭连接
            if (abandoned) {
               if (conn != null) {
                  try {
                     conn.close();
                  } catch (SQLException ex) {
                     // Nothing we can do about it
                  }
               }
            } else {
               // 将连接对象赋值
               result = conn;
               resultException = error;
               notify();
            }
         }
      }

      public Connection getResult(long timeout) throws SQLException {
         // expiry is fixed once, so each wait after an early or spurious wakeup uses only the time
         // left; a 3000 ms timeout started at t gives up at t+3000 however many times wait
         // returns.
         long expiry = System.currentTimeMillis() + timeout;

         synchronized (this) {
            while (true) {
               // A connection was returned
               if (result != null)
                  return result;

               // An error occured
               if (resultException != null) {
                  // An SQLException from the worker is rethrown as is, with its stack trace
                  // refreshed to this thread; other Throwables are wrapped as unexpected errors.
                  if (resultException instanceof SQLException) {
                     resultException.fillInStackTrace();
                     throw (SQLException) resultException;
                  } else {
                     throw new PSQLException(
                           GT.tr("Something unusual has occured to cause the driver to fail. Please report this exception."),
                           PSQLState.UNEXPECTED_ERROR, resultException);
                  }
               }

               // Wait until either the connection attempt finishes
               // ( notify in run() ) or we timeout.
               long delay = expiry - System.currentTimeMillis();
               if (delay <= 0) {
                  // Setting abandoned under the lock tells run to close any connection it obtains
                  // after this point.
                  abandoned = true;
                  throw new PSQLException(GT.tr("Connection attempt timed out."),
                        PSQLState.CONNECTION_UNABLE_TO_CONNECT);
               }

               try {
                  wait(delay);
               } catch (InterruptedException e) {
                  // we've been interrupted, just exit
                  abandoned = true;
                  throw new PSQLException(GT.tr("Interrupted while attempting to connect."),
                        PSQLState.CONNECTION_UNABLE_TO_CONNECT);
               }
            }
         }
      }

      // URL
      private final String url;

      // 配置的信息
      private final Properties props;

      // 连接（从其它的线程传递过来的数据）
      private Connection result;

      // 建立连接过程中遇到的问题
      private Throwable resultException;

      // 是否已经遗弃该连接
      private boolean abandoned;
   }

   // 协议名称
   private static String[] protocols = { "jdbc", "oscarcluster" };

   // --------------------------对外的处理的方法--------------------------
   /**
    * 尚未实现的错误信息
    * 
    * @param callingClass 调用的类
    * @param functionName 函数/方法的名称
    * @return 产生的SQLException
    */
   public static SQLException notImplemented(Class callingClass, String functionName) {
      // Builds the exception but does not throw it, so callers throw it themselves; the message
      // names the calling class and the method.
      return new PSQLException(GT.tr("Method {0} is not yet implemented.",
            callingClass.getName() + "." + functionName), PSQLState.NOT_IMPLEMENTED);
   }

   /**
    * 设置当前日志的等级
    * 
    * @param logLevel 日志的等级.
    */
   public static void setLogLevel(int logLevel) {
      // Marks the level as set so getDefaultProperties will not later override it from the
      // configuration file.
      synchronized (Driver.class) {
         logger.setLogLevel(logLevel);
         logLevelSet = true;
      }
   }

   /**
    * 获得当前日志的等级
    * 
    * @return 当前日志的等级
    */
   public static int getLogLevel() {
      synchronized (Driver.class) {
         return logger.getLogLevel();
      }
   }

}
