// Stand-in for the node database driver's column value: written to an import stream.
package com.fenvevo.util;

import java.sql.SQLException;

public abstract class ColumnData {
    public abstract void preWrite(ImportStream stream) throws SQLException;

    public void endWrite(ImportStream stream) throws SQLException {
    }

    public abstract void clear();
}
