/*
 * Extends the PostgreSQL driver's query executor with what a clustered connection needs. It covers
 * single and batch execution controlled by bit flags, cursor fetches, fastpath calls, COPY, and
 * lookups of main and node server information. It also adds replica placement, consistency checks,
 * success reporting for nodes, and table locks.
 */
package com.fenvevo.cluster.core;

import org.postgresql.copy.CopyOperation;
import org.postgresql.core.ParameterList;
import org.postgresql.core.Query;
import org.postgresql.core.ResultCursor;
import org.postgresql.core.ResultHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface QueryExecutor extends org.postgresql.core.QueryExecutor {

    /**
     * Each flag is a distinct power of two, so flags combine with bitwise OR; for example,
     * QUERY_ONESHOT | QUERY_NO_RESULTS gives 5, and each bit can still be tested on its own.
     */
    static final int QUERY_ONESHOT = 1;

    static final int QUERY_NO_METADATA = 2;

    static final int QUERY_NO_RESULTS = 4;

    static final int QUERY_FORWARD_CURSOR = 8;

    static final int QUERY_SUPPRESS_BEGIN = 16;

    static final int QUERY_DESCRIBE_ONLY = 32;

    static final int QUERY_BOTH_ROWS_AND_STATUS = 64;
    void execute (Query query, ParameterList parameters, ResultHandler handler, int maxRows, int fetchSize, int flags) throws SQLException;
    /**
     * The batch form passes one handler, one maxRows, one fetchSize and one flags value for every
     * query in the array.
     */
    void execute (Query [] query, ParameterList [] parameters, ResultHandler handler, int maxRows, int fetchSize, int flags) throws SQLException;

    void fetch(ResultCursor cursor, ResultHandler handler, int fetchSize) throws SQLException;
     Query createSimpleQuery(String sql);
    Query createParameterizedQuery(String sql);
    void processNotifies() throws SQLException;

    ParameterList createFastpathParameters(int count);
    byte[] fastpathCall(int fnid, ParameterList parameters, boolean suppressBegin) throws SQLException;

    CopyOperation startCopy(String sql) throws SQLException;

    /**
     * Returns a single raw Map, while getNodeServerInfos returns an array of raw Maps.
     */
    Map getMainServerInfo() throws SQLException;

    Map[] getNodeServerInfos() throws SQLException;

    boolean holdOn() throws SQLException;

    /**
     * Declares IOException instead of SQLException, so callers must handle a raw I/O failure here.
     */
    void sendCloseStatement() throws IOException;

    boolean holdOff() throws SQLException;

    int[][] getReplicaNodeInfo(String tableName,int priority) throws SQLException;


    boolean getConsistent(String tableName) throws SQLException;

    void sendSuccessNodes(String tableName,List<int[]> needNodes) throws SQLException;

    void lockTable(String tableName)throws SQLException;
    void unlockTable(String tableName)throws SQLException;

    int getPerformancePriority()throws SQLException;

    boolean checkClose();
}
