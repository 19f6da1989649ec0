// Stand-in for the node database driver's column value read from a stream (length 0: to its end).
package com.fenvevo.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class StreamData extends ColumnData {
    private byte[] buffer;

    public void read(InputStream in, int length) throws SQLException {
        try {
            buffer = length > 0 ? in.readNBytes(length) : in.readAllBytes();
        } catch (IOException e) {
            throw new SQLException("cannot read the column stream", e);
        }
    }

    public void preWrite(ImportStream stream) {
        stream.writeColumn(buffer);
    }

    public void clear() {
        buffer = null;
    }
}
