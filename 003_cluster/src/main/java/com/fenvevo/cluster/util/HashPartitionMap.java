package com.fenvevo.cluster.util;

import com.fenvevo.cluster.jdbc3g.MetaData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Bucket map of a hash table: a value's hash picks a bucket, and each bucket lists the nodes that
 * take its rows, read from the catalog (csys_hashmap).
 */
public class HashPartitionMap {
    private ArrayList[] mappingTable;

    public void readMapFromMetadataDB(MetaData metadata, TableInfo tableInfo) throws SQLException {
        int tableId = new ReplicatedPartitionMap().getTableId(metadata, tableInfo.getTableName());
        // There is one list per bucket, each starting empty. A bucket with no catalog rows
        // therefore maps to no nodes.
        mappingTable = new ArrayList[tableInfo.getBuckets()];
        for (int i = 0; i < mappingTable.length; i++) {
            mappingTable[i] = new ArrayList<Integer>();
        }
        PreparedStatement pstmt = metadata.getConnection().prepareStatement(
                "select bucketid, nodeid from csys_hashmap where tableid = ? order by bucketid, seq");
        try {
            pstmt.setInt(1, tableId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // Every bucketid must lie in 0..buckets-1, or this throws
                // ArrayIndexOutOfBoundsException. Ordering by seq keeps each bucket's node order.
                mappingTable[rs.getInt(1)].add(rs.getInt(2));
            }
            rs.close();
        } finally {
            pstmt.close();
        }
    }

    /**
     * The bucket of a value's text; null goes to bucket 0.
     */
    public int hash(String value) {
        if (value == null) {
            return 0;
        }
        // floorMod keeps negative hash codes in range: -7 with 4 buckets gives 1, where % would
        // give -3. This needs readMapFromMetadataDB first, or the table is null.
        return Math.floorMod(value.hashCode(), mappingTable.length);
    }

    public ArrayList[] getMappingTable() {
        return mappingTable;
    }
}
