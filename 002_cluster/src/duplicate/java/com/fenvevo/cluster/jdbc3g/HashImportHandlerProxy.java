/*
 * Routes each imported row of a hash-partitioned table to one node's import handler. otherInfoInit
 * reads the hash partition map from the cluster metadata, builds one Bucket per hash value and
 * finds where the partitioning column sits in each row. For every row, endRow asks dispatchRowData
 * for a node id. That method hashes the partitioning value and uses the bucket's counter to pick a
 * node from the map's list for that hash, after which endRow ends the row on that node's handler
 * and clears the row. setColumnOrder recomputes the column position, because the position depends
 * on the column order.
 */
package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.ColumnInfo;
import com.fenvevo.cluster.util.HashPartitionMap;
import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.cluster.util.TableType;
import com.fenvevo.protocol.ProtocolTypeConverter;
import com.fenvevo.util.Bucket;
import com.fenvevo.util.ByteData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HashImportHandlerProxy extends ImportHandlerBasicProxy {
    private HashPartitionMap hashPartitionMap;
    private int columnPosition;
    /**
     * Keyed by hash value, with one Bucket per entry of the mapping table, each sized by how many
     * node ids that entry lists.
     */
    private Map<Integer, Bucket> buckets;
    private ColumnInfo partitionColumn;
    /**
     * Server-encoded form of the partitioning column's default, converted on first use and then
     * reused for every row that lacks the column.
     */
    byte[] defalut;

    protected HashImportHandlerProxy(Connection conn, TableInfo tableName,
                                     int importMode)
        throws SQLException {
        super(conn, tableName, importMode);
    }

    protected void otherInfoInit() throws SQLException {
        MetaData metadata = new MetaData(clusterInfo.getClusterConn());
        tableInfo.setTableType(TableType.HASHTABLE);
        hashPartitionMap = new HashPartitionMap();
        hashPartitionMap.readMapFromMetadataDB(metadata, tableInfo);
        initImportBuckets();
        initColumnPosition(tableInfo);
    }


    public void endRow() throws SQLException {
        try {
            (nodesImportHandler.get(dispatchRowData())).endRow();
        } finally {
            // Runs even when the node handler throws, so a failed row is not carried into the next
            // one.
            clearRow();
        }
    }

    public void initImportBuckets() {
        buckets = new HashMap<Integer, Bucket>();
        List[] mappingTable = hashPartitionMap.getMappingTable();
        int length = mappingTable.length;
        Bucket bucket = null;
        for (int i = 0; i < length; i++) {
            bucket = new Bucket(i, mappingTable[i].size());
            buckets.put(new Integer(i), bucket);
        }
    }

    protected Integer dispatchRowData() throws SQLException {
        int hashValue;
        // A position of -1 means the column order leaves out the partitioning column, so the row
        // is hashed on the column's default, or on null if there is none.
        if (columnPosition==-1) {
            if(partitionColumn.getDefaultValue()==null){
                hashValue = hashPartitionMap.hash(null);
            }
            else{
                if(defalut==null)
                    defalut=ProtocolTypeConverter.convertToServer(partitionColumn.getDefaultValue(), importParams.getEncoding());
               hashValue = hashPartitionMap.hash(importParams.getEncoding().decode(defalut));
            }
        }
        else if( importParams.getRowDatas()[columnPosition]!=null)
            hashValue = hashPartitionMap.hash(importParams.getEncoding().
                                              decode(((ByteData) importParams.getRowDatas()[
                                                     columnPosition]).getBuffer()));
        else
            hashValue=hashPartitionMap.hash(null);
        // Example: if the value hashes to 3 and mappingTable[3] lists two node ids, the bucket for
        // 3 is increased and its current size indexes that list, so a size of 1 picks the second
        // id.
        Bucket bucket = (Bucket) buckets.get(hashValue);
        bucket.increase();
        int countSize = bucket.getCurrentSize();
        List[] mappingTable = hashPartitionMap.getMappingTable();
        Integer targetNodeId = (Integer) mappingTable[hashValue].get(countSize);
        if(this.logger.logInfo()){
            logger.info("Dispatch date to node " + targetNodeId);
        }
        return targetNodeId;
    }

    /**
     * partitionColumn is looked up while no column order is set; columnPosition is its table index
     * unless a column order is set, in which case it is the index in that order, or -1 if the order
     * omits it.
     */
    private void initColumnPosition(TableInfo tableInfo) {
        // The table scan runs unless a partition column is already known and a column order is
        // also set; if two column names match, the last one wins.
        if(partitionColumn==null || importParams.getColumnOrder()==null){
            List<ColumnInfo> columnlist = tableInfo.getColumnList();
        for (int i = 0; i < columnlist.size(); i++) {
            ColumnInfo columnInfo = (ColumnInfo) columnlist.get(i);
            if (tableInfo.getPartitioningColumn().equalsIgnoreCase(columnInfo.
                getColumnName())) {
                partitionColumn=columnInfo;
                columnPosition = i;
            }
        }
        }
        String columnOrder = importParams.getColumnOrder();
        if (columnOrder != null) {
            columnPosition = -1;
            StringTokenizer columns = new StringTokenizer(columnOrder, ",");
            int newColumnPosition = 0;
            while (columns.hasMoreTokens()) {
                String conumnName = columns.nextToken().trim();
                if (conumnName.equalsIgnoreCase(tableInfo.
                                                getPartitioningColumn())) {
                    columnPosition = newColumnPosition;
                    break;
                }
                newColumnPosition++;
            }
        }
        if(logger.logInfo())
            this.logger.info("hash key porsion is " + columnPosition+" ,name is "+this.partitionColumn.getColumnName());
    }
    public void setColumnOrder(String columnOrder) throws SQLException {
        super.setColumnOrder(columnOrder);
        initColumnPosition(tableInfo);
    }

}
