/*
 * Integer codes for how a table is distributed across nodes, with the values 1, 2, 3 and 5.
 */
package com.fenvevo.cluster.util;

public class TableType {

	/** 单节点分布表 */
	public final static int ONENODETABLE = 1;
	/** 复制表 */
	public final static int REPLICATEDTABLE = 2;
	/** hash表 */
	public final static int HASHTABLE = 3;
	/** round robin表 */
	public final static int ROBINTABLE = 5;
}
