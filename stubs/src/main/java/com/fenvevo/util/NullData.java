// Stand-in for the node database driver's NULL column value.
package com.fenvevo.util;

import java.sql.SQLException;

public class NullData {
    public static void preWirte(ImportStream stream, int nullDataProcessMode) throws SQLException {
        stream.writeColumn(null);
    }
}
