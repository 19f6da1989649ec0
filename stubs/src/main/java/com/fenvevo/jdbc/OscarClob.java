// Stand-in for the node database driver's Clob type.
package com.fenvevo.jdbc;

import java.sql.Clob;

public abstract class OscarClob implements Clob {
}
