// Stand-in for the node database driver's value converter: gives a value's text form in the
// server encoding (bytes as PostgreSQL's hex bytea text).
package com.fenvevo.protocol;

import com.fenvevo.core.Encoding;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class ProtocolTypeConverter {
    public static byte[] convertToServer(Object value, Encoding encoding) throws SQLException {
        if (value == null) {
            return null;
        }
        String text;
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("\\x");
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02x", b));
            }
            text = hex.toString();
        } else {
            text = String.valueOf(value);
        }
        return encoding == null ? text.getBytes(StandardCharsets.UTF_8) : encoding.encode(text);
    }
}
