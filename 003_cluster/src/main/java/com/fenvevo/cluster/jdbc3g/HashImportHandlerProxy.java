/*
 * Routes each imported row of a hash-partitioned table to one node's import handler. The partition
 * column's value is hashed to choose an entry in the mapping table. If the import's column order
 * leaves that column out, the column's default is hashed instead. Each entry has a bucket whose
 * counter picks which of the entry's nodes gets the row. otherInfoInit loads the map, builds the
 * buckets and finds the partition column before rows are dispatched.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HashImportHandlerProxy extends ImportHandlerBasicProxy {

	private HashPartitionMap hashPartitionMap;

	private int columnPosition;

	private Map<Integer, Bucket> buckets;

	private ColumnInfo partitionColumn;

	/**
	 * Server-encoded form of the partition column's default, converted on first use and then
	 * reused for later rows.
	 */
	byte[] defaultBytes;

	protected HashImportHandlerProxy(Connection connection, TableInfo tableInfo, int importMode)
			throws SQLException {
		super(connection, tableInfo, importMode);
	}

	@Override
	protected void otherInfoInit() throws SQLException {
		MetaData metaData = new MetaData(clusterInfo.getClusterConn());
		tableInfo.setTableType(TableType.HASHTABLE);
		hashPartitionMap = new HashPartitionMap();
		hashPartitionMap.readMapFromMetadataDB(metaData, tableInfo);
		initImportBuckets();
		initColumnPosition(tableInfo);
	}

	public void endRow() throws SQLException {
		try {
			Integer nodeNumber = dispatchRowData();
			nodesImportHandler.get(nodeNumber).endRow();
		} finally {
			// Runs in finally so the next row starts empty even when dispatch or the node's endRow
			// throws.
			clearRow();
		}

	}

	public void initImportBuckets() {
		buckets = new HashMap<Integer, Bucket>();

		ArrayList[] hashArray = hashPartitionMap.getMappingTable();
		int length = hashArray.length;
		Bucket bucket;
		for (int i = 0; i < length; i++) {
			// One bucket per mapping entry, sized to that entry's node list, keyed by the same
			// index the hash returns.
			bucket = new Bucket(i, hashArray[i].size());
			buckets.put(i, bucket);
		}
	}

	protected Integer dispatchRowData() throws SQLException {
		Bucket bucket;
		int hashCode;
		int nodeCount;
		Integer nodeNumber;
		// A position of -1 means the row holds no partition value, so the column's default (or
		// null) is hashed.
		if (columnPosition == -1) {
			if (partitionColumn.getDefaultValue() == null) {
				hashCode = hashPartitionMap.hash(null);
			} else {
				if (defaultBytes == null) {
					defaultBytes = ProtocolTypeConverter.convertToServer(partitionColumn.getDefaultValue(),
							importParams.getEncoding());
				}
				hashCode = hashPartitionMap.hash(importParams.getEncoding().decode(defaultBytes));
			}
		} else {
			if (importParams.getRowDatas()[columnPosition] == null) {
				hashCode = hashPartitionMap.hash(null);
			} else {
				hashCode = hashPartitionMap.hash(importParams.getEncoding()
						.decode(((ByteData) importParams.getRowDatas()[columnPosition]).getBuffer()));
			}
		}
		// The hash is used directly as the bucket key and mapping-table index, so it must fall
		// within 0..length-1.
		bucket = buckets.get(hashCode);
		bucket.increase();
		nodeCount = bucket.getCurrentSize();

		// The bucket's counter after increase indexes the entry's node list, so the counter, not
		// the row value, picks among that entry's nodes.
		nodeNumber = (Integer) (hashPartitionMap.getMappingTable()[hashCode].get(nodeCount));
		if (logger.logInfo()) {
			logger.info("Dispatch date to node " + nodeNumber);
		}
		return nodeNumber;

	}

	private void initColumnPosition(TableInfo tableInfo) {
		// Without a column order, the position is the column's index in the table definition; the
		// name match ignores case.
		if (this.partitionColumn == null || importParams.getColumnOrder() == null) {
			List columns = tableInfo.getColumnList();
			for (int i = 0; i < columns.size(); i++) {
				ColumnInfo column = (ColumnInfo) columns.get(i);
				if (tableInfo.getPartitioningColumn().equalsIgnoreCase(column.getColumnName())) {
					this.partitionColumn = column;
					this.columnPosition = i;
				}
			}

		}
		String columnOrder = importParams.getColumnOrder();
		if (columnOrder != null) {
			// Reset so an order lacking the partition column falls back to default hashing, while
			// partitionColumn keeps its earlier lookup.
			columnPosition = -1;
			// 前端设置了字段顺序，按该顺序查找分区列位置

			StringTokenizer columns = new StringTokenizer(columnOrder, ",");
			for (int i = 0; columns.hasMoreTokens(); i++) {
				String columnName = columns.nextToken().trim();
				if (columnName.equalsIgnoreCase(tableInfo.getPartitioningColumn())) {

					columnPosition = i;
					break;
				}
			}

		}
		if (logger.logInfo()) {
			logger.info("hash key porsion is " + columnPosition + " ,name is " + partitionColumn.getColumnName());
		}
	}

	@Override
	public void setColumnOrder(String columnOrder) throws SQLException {
		super.setColumnOrder(columnOrder);
		// The partition column's position depends on the new order, so it is recomputed here.
		initColumnPosition(tableInfo);
	}
}
