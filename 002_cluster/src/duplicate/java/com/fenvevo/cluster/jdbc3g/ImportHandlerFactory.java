package com.fenvevo.cluster.jdbc3g;

import com.fenvevo.cluster.util.ImportMode;
import com.fenvevo.cluster.util.MetaDataUtil;
import com.fenvevo.cluster.util.TableInfo;
import com.fenvevo.cluster.util.TableType;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;

import java.sql.Connection;
import java.sql.SQLException;

public class ImportHandlerFactory {
	
	/**
	 * Picks the import handler by the table type read from metadata; any type not named in
	 * TableType yields null, so callers must check for null.
	 */
	public static ImportHandler createImportHandler(Connection conn, String tableName, int importMode) throws SQLException{
		TableInfo tableInfo = MetaDataUtil.getBaseTableInfo(conn, tableName);
		if(TableType.ONENODETABLE == tableInfo.getTableType()){
			return new OneNodeImportHandlerProxy(conn, tableInfo, importMode);
		}else if(TableType.HASHTABLE == tableInfo.getTableType()){
			return new HashImportHandlerProxy(conn, tableInfo, importMode);
		} else if(TableType.REPLICATEDTABLE == tableInfo.getTableType()){
			return new ReplicaImportHandlerProxy(conn, tableInfo, importMode);
		} else if(TableType.ROBINTABLE == tableInfo.getTableType()){
			// For round robin tables, single node mode gets the single-handler variant and every
			// other mode gets the general one.
			if(ImportMode.SINGLE == importMode){
				return new RobinSingleImportHandlerProxy(conn, tableInfo, importMode);
			} else{
				return new RobinImportHandlerProxy(conn, tableInfo, importMode);
			}
		} 
		return null;
	}

	/**
	 * Builds a handler bound to one node connection and an explicit schema, with no metadata
	 * lookup.
	 */
	public static ImportHandler createNodeImportHandler(BaseConnection conn, String schemaName, String tableName) throws SQLException{
		return new OscarImportHandlerEx(conn, schemaName, tableName);
	}
	
}
