/*
 * Event feed item that adds a date range, fee, link, location reference, count and parent id; the
 * dates and most ids are kept as strings.
 */
package com.torrinia.downtownnyc.network;

public class EventData extends DataItem {
	 
	public String category;
	public String fee;
	public String featured;
	public String fid;
	public String link;
	public String from_date;
	public String to_date;
	public String location_nid;
	public String node_revisions_format;
	public String node_vid;
	public String image_location;
	public int count;
	public long parentID;
	
}
