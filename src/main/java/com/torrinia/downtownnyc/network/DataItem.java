/*
 * Common public fields of feed items. The list screens read title and tid directly, and the sort
 * comparator uses title.
 */
package com.torrinia.downtownnyc.network;

public abstract class DataItem {
	
	public String additional;
	public String city;
	public String country;
	public String description;
	public String image;
	public String latitude;
	public String longitude;
	public long nid;
	public String node_type; 
	public String phone;
	public String postal_code;
	public String province;
	public String street;
	public String tid;
	public String title;
	public int special;
	
}
