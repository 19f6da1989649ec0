// Stand-in for the node database driver's column value factory; values are not pooled, so reset
// has nothing to give back.
package com.fenvevo.util;

public class ColumnDataFactory {
    public ColumnData getByteData() {
        return new ByteData();
    }

    public ColumnData getStreamData() {
        return new StreamData();
    }

    public void reset() {
    }
}
