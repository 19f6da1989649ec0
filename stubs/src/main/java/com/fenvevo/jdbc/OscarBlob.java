// Stand-in for the node database driver's Blob type.
package com.fenvevo.jdbc;

import java.sql.Blob;

public abstract class OscarBlob implements Blob {
}
