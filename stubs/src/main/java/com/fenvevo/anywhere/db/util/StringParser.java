// Stand-in for the platform's number parser: a text that is no number raises an exception, which
// ParameterState passes on as the refusal of the value.
package com.fenvevo.anywhere.db.util;

public class StringParser {
    public static long parserToLong(String value) throws NumberFormatException {
        return Long.parseLong(value.trim());
    }

    public static float parserToFloat(String value) throws NumberFormatException {
        return Float.parseFloat(value.trim());
    }
}
