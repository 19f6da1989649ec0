// Stand-in for the node database driver's import stream: collects the columns of each row
// ('D' starts a row, setRowPosition ends it) and hands the finished row to its handler.
package com.fenvevo.util;

import com.fenvevo.jdbc.OscarImportHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ImportStream {
    private final OscarImportHandler handler;
    private List<byte[]> row = new ArrayList<byte[]>();

    public ImportStream(OscarImportHandler handler) {
        this.handler = handler;
    }

    public void writeChar(char c) {
        if (c == 'D') {
            row = new ArrayList<byte[]>();
        }
    }

    /** Adds the next column of the row; null stands for SQL NULL. */
    public void writeColumn(byte[] value) {
        row.add(value);
    }

    public void setRowPosition() throws SQLException {
        handler.addRow(row);
    }
}
