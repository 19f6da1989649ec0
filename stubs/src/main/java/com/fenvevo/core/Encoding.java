// Stand-in for the node database driver's encoding: hands on to the PostgreSQL driver's encoding
// of the node connection.
package com.fenvevo.core;

import java.io.IOException;
import java.sql.SQLException;

public class Encoding {
    private final org.postgresql.core.Encoding encoding;

    public Encoding(org.postgresql.core.Encoding encoding) {
        this.encoding = encoding;
    }

    public String decode(byte[] bytes) throws SQLException {
        try {
            return encoding.decode(bytes);
        } catch (IOException e) {
            throw new SQLException("cannot decode with " + encoding.name(), e);
        }
    }

    public byte[] encode(String text) throws SQLException {
        try {
            return encoding.encode(text);
        } catch (IOException e) {
            throw new SQLException("cannot encode with " + encoding.name(), e);
        }
    }
}
