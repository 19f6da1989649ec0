/*
 * Mutable settings for one import run: buffer mode and size, column order, hint, null-data mode,
 * block parameter, the current row's column data and the encoding. It does no validation, so each
 * getter returns what its setter last stored or the field's default.
 */
package com.fenvevo.cluster.util;

import com.fenvevo.core.Encoding;
import com.fenvevo.util.ColumnData;

public class ImportParams {
	/**缓存处理模式； true ：采用整串处理方式处理缓存（性能较好）；false：采用逐条处理方式*/
	private boolean bufferProcessMode = false;
	
	/**一次处理数据条数，单位为(条)*/
	private int bufferSize = 10;
	
	/**处理列顺序*/
	private String columnOrder;
	
	/**表提示*/
	private String hintParam;
	
    /**
     * Defaults to 0 until set; the meaning of each value is left to the code that reads it.
     */
    private int nullDataProcessMode;
    
    /**
     * Defaults to 0 until set.
     */
    private int importBlockParam;
	
    /**
     * 一行数据
     */
	private ColumnData[] rowDatas;
	
	/**
	 * Stays null unless setEncoding is called.
	 */
	private Encoding encoding = null;
	
	/**
	 * Returns 10 unless it has been changed; setBufferSize accepts any int, including zero or a
	 * negative value.
	 */
	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}	
	
	public String getColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(String columnOrder) {
		this.columnOrder = columnOrder;
	}

	public String getHintParam() {
		return hintParam;
	}

	public void setHintParam(String hintParam) {
		this.hintParam = hintParam;
	}

	public boolean isBufferProcessMode() {
		return bufferProcessMode;
	}

	public void setBufferProcessMode(boolean bufferProcessMode) {
		this.bufferProcessMode = bufferProcessMode;
	}

	public int getNullDataProcessMode() {
		return nullDataProcessMode;
	}

	public void setNullDataProcessMode(int nullDataProcessMode) {
		this.nullDataProcessMode = nullDataProcessMode;
	}

	public ColumnData[] getRowDatas() {
		return rowDatas;
	}

	public void setRowDatas(ColumnData[] rowDatas) {
		this.rowDatas = rowDatas;
	}

	public Encoding getEncoding() {
		return encoding;
	}

	public void setEncoding(Encoding encoding) {
		this.encoding = encoding;
	}

	public int getImportBlockParam() {
		return importBlockParam;
	}

	public void setImportBlockParam(int importBlockParam) {
		this.importBlockParam = importBlockParam;
	}
}
