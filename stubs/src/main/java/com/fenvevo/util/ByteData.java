// Stand-in for the node database driver's column value held as bytes in the server encoding.
package com.fenvevo.util;

public class ByteData extends ColumnData {
    private byte[] buffer;

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public void preWrite(ImportStream stream) {
        stream.writeColumn(buffer);
    }

    public void clear() {
        buffer = null;
    }
}
