/*
 * Result set over the fields and tuples held by AbstractJdbc3gResultSet; it builds its metadata,
 * Clob, Blob and array values as this package's Jdbc3g types.
 */
package com.fenvevo.cluster.jdbc3g;

import org.postgresql.core.BaseStatement;
import org.postgresql.core.Field;
import org.postgresql.core.Query;
import org.postgresql.core.ResultCursor;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

public class Jdbc3gResultSet extends AbstractJdbc3gResultSet implements ResultSet {

	Jdbc3gResultSet(Query originalQuery, BaseStatement statement,
			Field[] fields, Vector tuples, ResultCursor cursor, int maxRows,
			int maxFieldSize, int rsType, int rsConcurrency,
			int rsHoldability) throws SQLException 
	{
		super(originalQuery, statement, fields, tuples, cursor, maxRows, maxFieldSize, rsType,
				rsConcurrency, rsHoldability);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		checkClosed();
		// A new metadata object is built on each call.
		return new Jdbc3gResultSetMetaData(connection, fields);
	}
	
	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);
		// An SQL NULL gives null; otherwise the column value is read as a long large-object id and
		// wrapped.
		if (wasNullFlag)
			return null;
		return new Jdbc3gClob(connection, getLong(columnIndex));	
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);
		if (wasNullFlag)
			return null;
		return new Jdbc3gBlob(connection, getLong(columnIndex));
	}

    public Array createArray(int columnIndex) throws SQLException
    {
        checkResultSet(columnIndex);

        // Column indexes start at 1, so the field array is read one lower; for example, column 3
        // reads fields[2].
        int oid = fields[columnIndex - 1].getOID();

        // The array is built from the column's text together with the element type oid.
        String value = getFixedString(columnIndex);

        return new Jdbc3gArray(connection, oid, value);
        
    }

    /**
     * Both type-map variants forward to getObjectImpl, by label or by index.
     */
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
    {
        return getObjectImpl (columnLabel, map);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        return getObjectImpl (columnIndex, map);
    }
}
