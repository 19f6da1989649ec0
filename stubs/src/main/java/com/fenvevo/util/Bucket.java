// Stand-in for the node database driver's hash bucket: its current index cycles through the
// number of nodes that hold the bucket.
package com.fenvevo.util;

public class Bucket {
    private final int index;
    private final int size;
    private int currentSize = 0;

    public Bucket(int index, int size) {
        this.index = index;
        this.size = size;
    }

    public void increase() {
        currentSize = (currentSize + 1) % size;
    }

    public int getCurrentSize() {
        return currentSize;
    }
}
