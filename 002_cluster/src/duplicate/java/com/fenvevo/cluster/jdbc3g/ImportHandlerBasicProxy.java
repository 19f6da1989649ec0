/*
 * Abstract ImportHandler that spreads one bulk import over a cluster's node groups. The
 * constructor locks the table and reads its consistency flag, database id and column list. It then
 * groups replica target nodes under their original node and unlocks the table. After that it
 * builds one NodeGroupImportHandlerProxy per group, all sharing the same ImportParams. Callers
 * fill a single row buffer through JDBC-style setters, and settings are both stored locally and
 * forwarded to every group. execute runs every group, then rolls back or commits through the
 * shared NodesConnectionManager, reports successful target nodes to the server and caches the
 * summed update count.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.core.BaseConnection;
import com.fenvevo.cluster.core.Logger;
import com.fenvevo.cluster.util.ClusterImportHandlerPSQLException;
import com.fenvevo.cluster.util.ClusterInfo;
import com.fenvevo.cluster.util.ImportParams;
import com.fenvevo.cluster.util.MetaDataUtil;
import com.fenvevo.cluster.util.PSQLState;
import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.protocol.ProtocolTypeConverter;
import com.fenvevo.util.ByteData;
import com.fenvevo.util.ColumnData;
import com.fenvevo.util.ColumnDataFactory;
import com.fenvevo.util.ImportStream;
import com.fenvevo.util.OSQLException;
import com.fenvevo.util.StreamData;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class ImportHandlerBasicProxy implements ImportHandler
{
  /**
   * Built lazily in initImportHandler; insertion order follows nodesMap, so every loop over the
   * values visits groups in the order the server listed them.
   */
  protected Map<Integer, ImportHandler> nodesImportHandler; //key -> oriNodeId value->importhandler
  
  /**
   * Supplies the ByteData and StreamData holders put into the row array; clearRow resets it after
   * releasing them.
   */
  protected ColumnDataFactory factory = new ColumnDataFactory();
  
  /**
   * Set by close; afterwards every setter fails in checkClosed.
   */
  protected boolean isClosed = false;
  
  /**
   * The same instance is passed to each group handler's constructor; it holds the current row
   * array plus buffer, column order, hint, null-mode and block settings.
   */
  protected ImportParams importParams = new ImportParams();
  
  protected ClusterInfo clusterInfo;
  
  protected TableInfo tableInfo; //table's info,e.g. :column list,nodeinfos,hint,encoding...
  
  /**
   * Never 0 after construction: a requested 0 is stored as 1 and passed to getReplicaNodeInfo.
   */
  protected int importMode;
  
  protected Logger logger;
  
  protected NodesConnectionManager nodesConnectionManager;

  /**
   * Cached result of the last execute; getUpdateCount returns it without asking the groups again.
   */
  protected int updateCount = 0;
  
  /**
   * Original node id to its target node ids, filled once by getNodeInfos in the constructor.
   */
  Map<Integer,List<Integer>> nodesMap;
  
  /**
   * Steps run in a fixed order: logger and connection manager first, then table metadata under the
   * lock, then the group handlers once the lock is released.
   */
  protected ImportHandlerBasicProxy(Connection conn, TableInfo tableInfo, int importMode) throws SQLException
  {
    logger = ((BaseConnection)conn).getLogger();
    Properties p = new Properties();
    // The cluster connection's node login timeout is scaled by 1000 and passed as a string, so a
    // timeout of 30 becomes "30000".
    p.put("REQUESTTIMEOUT", String.valueOf(((BaseConnection)conn).getNodeLoginTimeOut()*1000));//传入登录超时时间
    p.put("VERIFYPOOLCONNECTION", "true");//导入时每次都测试是否可用
    nodesConnectionManager = new NodesConnectionManager(p,logger);
    if(logger.logInfo()){
      logger.info("Cluster Bulk Import Start,tableName: " + tableInfo.getTableName() + ",importMode:" + importMode);
    }
    this.importMode = importMode == 0 ? 1:importMode;//importMode为0时取1
    clusterInfo = new ClusterInfo();
    clusterInfo.setClusterConn((BaseConnection)conn);
    clusterInfo.setNodeServerInfos(clusterInfo.getClusterConn().getNodeServerInfos());
    this.tableInfo = tableInfo;
    try
    {
      // The lock covers every metadata read and otherInfoInit below; the finally block releases it
      // whether or not they succeed.
      clusterInfo.getClusterConn().lockTable(tableInfo.getTableNameWithQuotation());
      boolean consistent = clusterInfo.getClusterConn().getConsistent(tableInfo.getTableNameWithQuotation());
      tableInfo.setDbId(clusterInfo.getClusterConn().getDBIDByTableName(tableInfo.getTableName()));
      tableInfo.setConsistent(consistent);
      tableInfo.setColumnList(MetaDataUtil.getColumnList(conn, tableInfo.getTableName()));
      tableInfo.setColumnCount(tableInfo.getColumnList().size());
      // One slot per table column until setColumnOrder resizes it; the setters write into these
      // slots.
      importParams.setRowDatas(new ColumnData[tableInfo.getColumnCount()]);
      nodesMap = getNodeInfos();
      // Subclass hook; it runs while the table is still locked, after tableInfo and nodesMap are
      // filled.
      otherInfoInit();
    }
    catch (SQLException e)
    {
      // Here nodesImportHandler is still null, so handlerSQLException always rethrows, or it
      // rethrows earlier when the table is consistent.
      handlerSQLException(e);
    }
    finally
    {
      try
      {
        clusterInfo.getClusterConn().unlockTable(tableInfo.getTableNameWithQuotation());
      }
      catch (SQLException e)
      {
        handlerSQLException(e);
      }
    }
    
    try
    {
      // If no group can start, close releases any handlers already built and the connection
      // manager before the error propagates.
      initImportHandler(nodesMap);
    }
    catch(SQLException e)
    {
      close();
      throw e;
    }
  }

  protected abstract void otherInfoInit() throws SQLException;
  
  /**
   * Creates a handler only for groups not already in the map. It succeeds if at least one new
   * group has an active target node or any group was already present. Otherwise it throws one
   * exception that carries each group's own failure.
   */
  protected void initImportHandler(Map<Integer,List<Integer>> nodesMap) throws SQLException
  {
    boolean havaSuccessNode = false;
    if(nodesImportHandler == null)
    {
      nodesImportHandler = new LinkedHashMap<Integer, ImportHandler>();
    }

    Iterator<Integer> it =  nodesMap.keySet().iterator();
    while(it.hasNext())
    {
      int originalNodeId = it.next();
      // A group that already has a handler is treated as usable without being checked again.
      if(!nodesImportHandler.containsKey(originalNodeId))
      {
        if(logger.logInfo()){
          logger.info("Create NodeGroup's ImportHandler. originalNodeId:" + originalNodeId);
          StringBuffer sb = new StringBuffer("NodeGroup " + originalNodeId + "'s Node IDs is ");
          for(Integer nodeId : nodesMap.get(originalNodeId))
          {
            sb.append(nodeId + ",");
          }
          // The substring drops the trailing comma, so targets 3 and 4 log as "3,4".
          logger.info(sb.substring(0,sb.length()-1));
        }
        NodeGroupImportHandlerProxy nodeGroupImportHandler = new NodeGroupImportHandlerProxy(originalNodeId,nodesMap.get(originalNodeId),importParams, tableInfo, clusterInfo, nodesConnectionManager, logger);
        if(nodeGroupImportHandler.hasActiveTargetNode && !havaSuccessNode)
          havaSuccessNode = true;

        nodesImportHandler.put(originalNodeId, nodeGroupImportHandler);
      }
      else if(!havaSuccessNode) //只要节点组可用 则可进行相关操作
        havaSuccessNode = true;
    }
    
    if(!havaSuccessNode)
    {
      // Raised only when no group qualified; each group's failure is attached below under its
      // original node id.
      ClusterImportHandlerPSQLException ihException = new ClusterImportHandlerPSQLException("all target nodes's import handler create failed", PSQLState.SYSTEM_ERROR);
      Iterator<Integer> targetNodes2 = nodesMap.keySet().iterator();
      while(targetNodes2.hasNext())
      {
        int originalNodeId = targetNodes2.next();
        NodeGroupImportHandlerProxy nodeGroupImportHanderProxy = (NodeGroupImportHandlerProxy) nodesImportHandler.get(originalNodeId);
        SQLException exception = nodeGroupImportHanderProxy.getAllFailedException();
        ihException.putSQLException(originalNodeId, exception);
      }
      throw ihException;
    }
  }
  
  /**
   * Each row of the server's answer is a pair of original node id and target node id, grouped by
   * the first value. For example, rows {1,3},{1,4},{2,5} give {1:[3,4], 2:[5]}, with keys in
   * first-seen order.
   */
  protected Map<Integer,List<Integer>> getNodeInfos() throws SQLException
  {
    int[][] baseNodeReplicaInfo = clusterInfo.getClusterConn().getReplicaNodeInfo(tableInfo.getTableNameWithQuotation(), importMode);
    if(logger.logInfo()){
      logger.info("get table‘s node info");
    }
    Map<Integer,List<Integer>> nodesMap = new LinkedHashMap<Integer, List<Integer>>();
    for(int i=0; i<baseNodeReplicaInfo.length; i++)
    {
      int originalNodeId = baseNodeReplicaInfo[i][0];
      int targetNodeId = baseNodeReplicaInfo[i][1];
      if (logger.logInfo()) {
        logger.info("oriNodeId:  "+originalNodeId+" targetNodeId :" + targetNodeId);
      }
      
      if(!nodesMap.containsKey(originalNodeId))
      {
        List<Integer> nodeList = new ArrayList<Integer>();
        nodesMap.put(originalNodeId, nodeList);
        nodeList.add(targetNodeId);
      }
      else
      {
        ((List<Integer>)nodesMap.get(originalNodeId)).add(targetNodeId);
      }
    }
    return nodesMap;
  }

  /**
   * These warning, row and accessor methods always throw UnsupportedOperationException rather than
   * reaching any group.
   */
  public void addWarning(SQLWarning arg0){
    throw new UnsupportedOperationException("Currently addWarning method not supported");
  };

  public void addWarning(String arg0, String arg1){
    throw new UnsupportedOperationException("Currently addWarning method not supported");
    };

   public SQLWarning getWarnings() throws SQLException{
    throw new UnsupportedOperationException("Currently getWarnings method not supported");
   };

   public void beginRow() throws SQLException{
    throw new UnsupportedOperationException("Currently beginRow method not supported");
   };

   public void clearWarnings() throws SQLException{
    throw new UnsupportedOperationException("Currently clearWarnings method not supported");
   };

   /**
    * Clears each filled slot and sets it back to null, so the next row starts empty whatever the
    * array's size.
    */
   public void clearRow() throws SQLException{
    for (int i = 0; i < importParams.getRowDatas().length; i++){
      if (importParams.getRowDatas()[i] != null){
        importParams.getRowDatas()[i].clear();
        importParams.getRowDatas()[i] = null;
      }
    }
    
    // Reset only after every holder it issued has been cleared and dropped from the row array.
    factory.reset();
   };

   /**
    * Every group is asked to cancel even if an earlier one fails; the failures are chained and the
    * first one is thrown at the end.
    */
   public void cancel() throws SQLException
   {
     SQLException totalException = null;
     Iterator<ImportHandler> itor = nodesImportHandler.values().iterator();
     while(itor.hasNext())
     {
       ImportHandler importHandler = itor.next();
       try
       {
         importHandler.cancel();
       }
       catch(SQLException e)
       {
         totalException = handlerLoopException(totalException, e);
       }
     }
     
     checkException(totalException);
   }

   /**
    * Always returns true; failures surface only as exceptions. The node states are refreshed from
    * the server before the groups run.
    */
   public boolean execute() throws SQLException
   {
     clusterInfo.setNodesState(MetaDataUtil.getNodeState(clusterInfo.getClusterConn()));
     Iterator<ImportHandler> importHandlers = nodesImportHandler.values().iterator();
     try
     {
       try
       {
         while(importHandlers.hasNext())
         {
           ImportHandler ih = importHandlers.next();
           ih.execute();
         }
       }
       catch(SQLException e)
       {
         try
         {
           // The first group failure stops the loop; the rollback covers all groups' connections,
           // and a rollback error is chained onto the original.
           nodesConnectionManager.rollback();
         }
         catch(SQLException e2)
         {
           e.setNextException(e2);
         }
         throw e;
       }
       
       try
       {
         // Commit errors go through handlerSQLException, so for a non-consistent table a commit
         // failure may only be logged and the import still reports its successful nodes.
         nodesConnectionManager.commit();
       }
       catch(SQLException e)
       {
         handlerSQLException(e);
       }
       //发送导入成功节点到SERVER层
       sendSuccessNodes();
     }
     finally
     {
       // Runs on success and failure alike, so getUpdateCount and the groups' status always
       // reflect the last attempt.
       updateCount = reCalUpdateCount();
       clearImportHandlerStatues();
     }
     return true;
   }
   
   /**
    * Every value must be a NodeGroupImportHandlerProxy, as initImportHandler guarantees; any other
    * type would fail the cast.
    */
   protected void clearImportHandlerStatues()
    {
     for (ImportHandler importHandler : nodesImportHandler.values())
     {
       ((NodeGroupImportHandlerProxy)importHandler).clearStatus();
     }
    }

  //发送导入成功节点到SERVER层
   protected void sendSuccessNodes() throws SQLException
   {
     // Collects the [original, target] pairs that each group reports as successful, walking groups
     // in nodesMap order. The first group's list is reused and later lists are appended to it.
     List<int[]> successNoedsList = null;
     Iterator<Integer> originalNodes = nodesMap.keySet().iterator();
     while(originalNodes.hasNext())
     {
       int oriNodeId = originalNodes.next();
       NodeGroupImportHandlerProxy nodeGroupImportHanderGroupImportHandlerProxy = (NodeGroupImportHandlerProxy)nodesImportHandler.get(oriNodeId);
       if(successNoedsList == null){
         successNoedsList = nodeGroupImportHanderGroupImportHandlerProxy.getSuccessTargetNode(nodesMap.get(oriNodeId));
       }
       else
         successNoedsList.addAll(nodeGroupImportHanderGroupImportHandlerProxy.getSuccessTargetNode(nodesMap.get(oriNodeId)));
     }
     // Nothing is sent when no target succeeded.
     if(successNoedsList.size() > 0)
     {
       if(logger.logInfo()){
         logger.info("Send Import Success Nodes to Server:");
         Iterator<int[]> nodes = successNoedsList.iterator();
         while(nodes.hasNext())
         {
           int[] node = nodes.next();
           logger.info(node[0] + "," + node[1]);
         }
       }
       clusterInfo.getClusterConn().sendSuccessNodes(tableInfo.getTableNameWithQuotation(), successNoedsList);
     }
   }

   /**
    * Closes every group even if some fail, then the connection manager, and only then throws the
    * chained errors.
    */
   public void close() throws SQLException
   {
     SQLException exception = null;
     // Marked first so no setter can write into the row while handlers are shutting down.
     isClosed = true;
     // The map is only created in initImportHandler, so it may be absent.
     if(nodesImportHandler != null)
     {
       Iterator<ImportHandler> importHandlers = nodesImportHandler.values().iterator();
       while(importHandlers.hasNext())
       {
         ImportHandler importHandler = importHandlers.next();
         try
         {
           importHandler.close();
         }
         catch(SQLException e)
         {
           exception = handlerLoopException(exception,e);
         }
       }
     }
     
     if(nodesConnectionManager != null)
       nodesConnectionManager.close();
     
     checkException(exception);
   }
   
   /**
    * The first error becomes the head of the chain and later ones are attached with
    * setNextException, so callers walk getNextException to see them all.
    */
   private  SQLException handlerLoopException(SQLException totalException,SQLException throwedException)
   {
     if(logger.logInfo()){
       logger.info(throwedException.getStackTrace().toString());
     }
     if(totalException == null)
     {
       totalException = throwedException;
     }
     else
     {
       totalException.setNextException(throwedException);
     }
     return totalException;
   }
   
   /**
    * Decides whether a failure is fatal. Consistent tables and errors before node info and node
    * handlers exist always rethrow. Otherwise only a group that has begun and whose targets have
    * all failed raises an error; partial failures are just logged.
    */
   private void handlerSQLException(SQLException exception) throws SQLException
   {
     if (tableInfo.isConsistent())
     {
       throw exception;
     }
     
     // Covers calls made before the node map and group handlers exist, as in the constructor.
     if(nodesMap == null || nodesImportHandler == null)
       throw exception;
     
     Iterator<Integer> originalNodes = nodesMap.keySet().iterator();
     while(originalNodes.hasNext())
     {
       int oriNodeId = originalNodes.next();
       NodeGroupImportHandlerProxy nodeGroupImportHanderProxy = (NodeGroupImportHandlerProxy) nodesImportHandler.get(oriNodeId);
       // Groups that never began are skipped; the first begun group whose targets all failed
       // decides the thrown exception.
       if(nodeGroupImportHanderProxy.isbegin)
       {
         if(nodeGroupImportHanderProxy.isAllFailed())
           throw nodeGroupImportHanderProxy.getAllFailedException(exception);
         else
           if(logger.logInfo()){
             logger.info(exception.getStackTrace().toString());
           }
       }
     }
   }
   
   /**
    * No-op on null, so loops that saw no error return normally.
    */
   private void checkException(SQLException totalException) throws SQLException
   {
     if(totalException != null)
       throw totalException;
   }

   public com.fenvevo.core.BaseConnection getConnection() throws SQLException{

     throw new UnsupportedOperationException("Currently getConnection method not supported");
   }

   public ImportStream getImportStream()
  {
    throw new UnsupportedOperationException("Currently getImportStream method not supported");
  }

  /**
   * Valid only after execute; before that it is 0.
   */
  public int getUpdateCount() throws SQLException
  {
    return updateCount;
  }
  
  /**
   * Sums the groups' counts; a group whose count cannot be read adds 0 and is only logged.
   */
  private int reCalUpdateCount()
  {
    int result = 0;
    Iterator<ImportHandler> it = nodesImportHandler.values().iterator();
    while(it.hasNext())
    {
      ImportHandler i = it.next();
      try
      {
        result += i.getUpdateCount();
      }
      catch(SQLException e)
      {
        if(logger.logInfo()){
          logger.info(e.getStackTrace().toString());
        }
      }
    }
     return result;
  }

  /**
   * Each of these setters stores the value in importParams first and then forwards it to every
   * group handler.
   */
  public void setBufferProcessMode(boolean bufferProcessMode)
  {
    importParams.setBufferProcessMode(bufferProcessMode);
    Iterator<ImportHandler> itor = nodesImportHandler.values().iterator();
    while(itor.hasNext())
    {
      ImportHandler importHandler = itor.next();
      importHandler.setBufferProcessMode(bufferProcessMode);
    }
  }

  public void setBufferSize(int bufferSize)
  {
    importParams.setBufferSize(bufferSize);
    Iterator<ImportHandler> itor = nodesImportHandler.values().iterator();
    while(itor.hasNext())
    {
      ImportHandler importHandler = itor.next();
      importHandler.setBufferSize(bufferSize);
    }
  }
  
  public void setColumnOrder(String columnOrder) throws SQLException
  {
    importParams.setColumnOrder(columnOrder);
    // A null order means all table columns; otherwise the comma-separated names are counted, so
    // "a,c,d" gives three slots.
    int count = columnOrder == null ? tableInfo.getColumnCount() : new StringTokenizer(columnOrder, ",").countTokens();
    // A fresh array replaces the old one, so any values already set for the current row are
    // dropped; set the order before filling a row.
    importParams.setRowDatas(new ColumnData[count]);
    Iterator<ImportHandler> itor = nodesImportHandler.values().iterator();
    while(itor.hasNext())
    {
      ImportHandler importHandler = itor.next();
      importHandler.setColumnOrder(columnOrder);
    }
  }

  public void setHintParam(String hintParam) throws SQLException
  {
    importParams.setHintParam(hintParam);
    Iterator<ImportHandler> itor = nodesImportHandler.values().iterator();
    while(itor.hasNext())
    {
      ImportHandler importHandler = itor.next();
      importHandler.setHintParam(hintParam);
    }
  }

  public void setNullDataProcessMode(int nullDataProcessMode) throws SQLException
  {
    importParams.setNullDataProcessMode(nullDataProcessMode);
    Iterator<ImportHandler> itor = nodesImportHandler.values().iterator();
    while(itor.hasNext())
    {
      ImportHandler importHandler = itor.next();
      importHandler.setNullDataProcessMode(nullDataProcessMode);
    }
  }

  /**
   * Rows are cached exactly when buffer process mode is off.
   */
  public boolean writeWithRowCache()
  {
    return !importParams.isBufferProcessMode();
  }

  public int getImportBlockParam()
  {
    return importParams.getImportBlockParam();
  }

  /**
   * Stored only in importParams and not forwarded to the groups.
   */
  public void setImportBlockParam(int importBlockParam)
  {
    importParams.setImportBlockParam(importBlockParam);
  }

  //以下为setXXX(..)接口
  public void setArray(int i, Array x) throws SQLException {
      checkClosed();
      // The setters take 1-based column positions like JDBC and store them at i - 1. A position
      // beyond the row array throws ArrayIndexOutOfBoundsException.
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setAsciiStream(int i, InputStream x) throws SQLException
  {
      checkClosed();
      // Streams are read into a StreamData holder immediately rather than converted to bytes.
      setRowDataByIndex(i - 1, x);
  }

  public void setBigDecimal(int i, BigDecimal x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setBinaryStream(int i, InputStream x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, x);
  }

  public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, x, length);
  }

  public void setBlob(int i, Blob x) throws SQLException {
      checkClosed();
      // A null Blob, byte array, Clob, date, time, timestamp or string goes to setNull instead of
      // the converter.
      if (x == null) {
          setNull(i);
          return;
      }
      // Blob content is read through its binary stream; setClob below uses the Clob's ASCII
      // stream.
      setRowDataByIndex(i - 1, x.getBinaryStream());
  }

  public void setBoolean(int i, boolean x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setByte(int i, byte x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setBytes(int i, byte[] x) throws SQLException {
      checkClosed();
      if (x == null) {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setClob(int i, Clob x) throws SQLException {
      checkClosed();
      if (x == null) {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, x.getAsciiStream());
  }

  public void setDate(int i, Date x) throws SQLException {
      checkClosed();
      if(x == null) {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer((java.sql.Date)x,importParams.getEncoding()));
  }

  public void setDate(int i, Date x, Calendar cal) throws SQLException {
      checkClosed();
      if(x == null) {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer((java.sql.Date)x,importParams.getEncoding()));
  }

  public void setDouble(int i, double x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setFloat(int i, float x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setInt(int i, int x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setLong(int i, long x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  /**
   * Only checks that the handler is open; no holder is stored, so the slot keeps what clearRow
   * left there.
   */
  public void setNull(int i) throws SQLException {
      checkClosed();
  }

  public void setNull(int i, int sqlType) throws SQLException{
      checkClosed();
  }

  public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException{
      checkClosed();
  }

  /**
   * The instanceof checks run in this order. Values of no listed type are stored as their toString
   * text, and null becomes setNull with Types.OTHER.
   */
  public void setObject(int i, Object parameterObj) throws SQLException
  {
      checkClosed();
      if (parameterObj == null)
      {
          setNull(i, java.sql.Types.OTHER);
      }
      else if (parameterObj instanceof Byte)
      {
          setByte(i, ((Byte) parameterObj).byteValue());
      }
      else if (parameterObj instanceof String)
      {
          setString(i, (String) parameterObj);
      }
      else if (parameterObj instanceof BigDecimal)
      {
          setBigDecimal(i, (BigDecimal) parameterObj);
      }
      else if (parameterObj instanceof Short)
      {
          setShort(i, (Short) parameterObj);
      }
      else if (parameterObj instanceof Integer)
      {
          setInt(i, (Integer) parameterObj);
      }
      else if (parameterObj instanceof Long)
      {
          setLong(i, (Long) parameterObj);
      }
      else if (parameterObj instanceof Float)
      {
          setFloat(i, (Float) parameterObj);
      }
      else if (parameterObj instanceof Double)
      {
          setDouble(i, (Double) parameterObj);
      }
      else if (parameterObj instanceof byte[])
      {
          setBytes(i, (byte[]) parameterObj);
      }
      else if (parameterObj instanceof java.sql.Date)
      {
          setDate(i, (java.sql.Date) parameterObj);
      }
      else if (parameterObj instanceof Time)
      {
          setTime(i, (Time) parameterObj);
      }
      else if (parameterObj instanceof Timestamp)
      {
          setTimestamp(i, (Timestamp) parameterObj);
      }
      else if (parameterObj instanceof Boolean)
      {
          setBoolean(i, ((Boolean) parameterObj).booleanValue());
      }
      else if (parameterObj instanceof InputStream)
      {
          setBinaryStream(i, (InputStream) parameterObj);
      }
      else if (parameterObj instanceof Blob)
      {
          setBlob(i, (Blob)parameterObj);
      }
      else if (parameterObj instanceof Clob)
      {
          setClob(i, (Clob)parameterObj);
      }
      else
      {
          // store objects as strings...
          setString(i, parameterObj.toString());
      }
  }

  /**
   * The target type is not passed on; conversion follows the value's runtime class.
   */
  public void setObject(int i, Object x, int targetSqlType) throws SQLException
  {
    setObject(i, x);
  }

  public void setShort(int i, short x) throws SQLException {
      checkClosed();
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  /**
   * Does not check closed itself; both paths it delegates to do.
   */
  public void setString(int i, char[] x) throws SQLException {
      if (x == null)
      {
          setNull(i);
          return;
      }
      setString(i, String.valueOf(x));
  }

  public void setString(int i, String x) throws SQLException {
       checkClosed();
      if(x == null) {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer(x,importParams.getEncoding()));
  }

  public void setTime(int i, Time x) throws SQLException {
      checkClosed();
      if (x == null)
      {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer((java.sql.Time)x,importParams.getEncoding()));
  }

  public void setTime(int i, Time x, Calendar cal) throws SQLException{
      checkClosed();
      if (x == null)
      {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer((java.sql.Time)x,importParams.getEncoding()));
  }

  public void setTimestamp(int i, Timestamp x) throws SQLException {
      checkClosed();
      if (x == null)
      {
          setNull(i);
          return;
      }
      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer((java.sql.Timestamp)x,importParams.getEncoding()));
  }

  public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException
  {
      checkClosed();

      if (x == null)
      {
          setNull(i);

          return;
      }

      setRowDataByIndex(i - 1, ProtocolTypeConverter.convertToServer((java.sql.Timestamp)x,importParams.getEncoding()));
  }

  public void setUnicodeStream(int i, InputStream x) throws SQLException
  {
      checkClosed();

      if (x == null)
      {
          setNull(i);
          return;
      }

      setRowDataByIndex(i - 1, x);
  }

  /**
   * Every setter calls this before touching the row array.
   */
  public void checkClosed() throws SQLException
  {
    if (isClosed)
      throw new OSQLException("OSCAR-00409","88888", 409);
  }

  /**
   * 设置各参数的byte数据
   * @param i int         参数的下标,从0开始，0，1，2，3...n
   * @param b byte[]      要设置的参数的byte数据
   * @throws SQLException
   */
  public void setRowDataByIndex(int i, byte[] b) throws SQLException
  {
    //数据长度上限为32767字节
    if(b != null && b.length > 0x007FFF)
      throw new SQLException("Error,data length is too long!");
    
    // The 32767-byte limit is checked before a holder is taken from the factory. A null array
    // passes the check and is stored as is.
    ByteData data = (ByteData)factory.getByteData();
    data.setBuffer(b);
    importParams.getRowDatas()[i] = data;//各参数动态字节流
  }

  /**
   * 设置各参数的byte数据
   * @param i int         参数的下标,从0开始，0，1，2，3...n
   * @param in InputStream 要设置的参数的InputStream数据
   * @throws SQLException
   */
  public void setRowDataByIndex(int i, InputStream in) throws SQLException {
      StreamData data = (StreamData)factory.getStreamData();
      // A length of 0 is passed here, as in the over-long case of the three-argument overload
      // below.
      data.read(in, 0);
      importParams.getRowDatas()[i] = data;
  }

  /**
   * 设置各参数的byte数据
   * @param i int             参数的下标,从0开始，0，1，2，3...n
   * @param in InputStream    要设置的参数的InputStream数据
   * @param length long       InputStream数据的长度
   * @throws SQLException
   */
  public void setRowDataByIndex(int i, InputStream in, long length) throws SQLException
  {
    StreamData data = (StreamData)factory.getStreamData();

    // Casting without this check would wrap: 3,000,000,000 would become a negative int.
    if(length > Integer.MAX_VALUE)
    {//长度超出int范围时不指定长度
      data.read(in, 0);
    }else{
      data.read(in, (int)length);
    }
    importParams.getRowDatas()[i] = data;
  }
}
