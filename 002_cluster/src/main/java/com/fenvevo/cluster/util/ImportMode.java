/*
 * Integer constants 0 to 3 that name the import mode; because they are plain ints, any int value
 * can be passed where a mode is expected.
 */
package com.fenvevo.cluster.util;

public class ImportMode {
	/**初始模式*/
	public static final int DEFAULT = 0;
	
	/**全量模式。当故障节点重新加入集群时，使用全量模式，需要将所有表导出数据导入到此节点*/
	public static final int FULL = 1;
	
	/**适量模式。在数据上载状态下，在数据导入到所有存活节点后，将另一半数据导入到此节点上； 
	 * 在正常状态下数据上载和正常数据导入都会进入此模式*/
	public static final int ACTIVE = 2;
	
	/**单节点模式。只有本节点状态正常，其他节点均故障时，使用新分布模式*/
	public static final int SINGLE = 3;
}
