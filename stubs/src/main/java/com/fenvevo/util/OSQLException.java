// Stand-in for the node database driver's exception: a message key, an SQL state and a code.
package com.fenvevo.util;

import java.sql.SQLException;

public class OSQLException extends SQLException {
    private static final long serialVersionUID = 1L;

    public OSQLException(String messageKey, String sqlState, int vendorCode) {
        super(messageKey, sqlState, vendorCode);
    }
}
