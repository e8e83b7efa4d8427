/*
 * Single-method callback that signals a refresh request; it carries no data.
 */
package com.torrinia.downtownnyc.network;

public interface RefreshListener {
	
	public void onRefreshRequest();
}
