/*
 * Holds a Vector of ServerUrl entries and an int index that starts at 0; urls stays null until
 * setUrls is called.
 */
package com.fenvevo.cluster.util;

import java.util.Vector;

public class ServerInfo {
	
	/**
	 * 主机索引
	 */
	private int index = 0;
	/**
	 * 主机域名或IP和端口号
	 */
	private Vector<ServerUrl> urls;
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public Vector<ServerUrl> getUrls() {
		return urls;
	}
	
	public void setUrls(Vector<ServerUrl> urls) {
		this.urls = urls;
	}
}
