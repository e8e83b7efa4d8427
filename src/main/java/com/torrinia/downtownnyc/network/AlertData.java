/*
 * Alert feed item that adds text and a link, and declares its own nid, which hides DataItem's nid.
 */
package com.torrinia.downtownnyc.network;

public class AlertData extends DataItem{

	public String copy;
	public long nid;
	public String link;
	
}
