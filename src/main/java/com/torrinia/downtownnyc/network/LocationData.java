/*
 * Location feed item holding contact, social and daily opening-hour fields. toSerialString joins
 * 36 fields with "::" and fromSerialString reads them back by position, so both methods must keep
 * the same order. Positions 15 and 25 both hold phone, and both refer to the LocationData field.
 */
package com.torrinia.downtownnyc.network;

import com.torrinia.downtownnyc.utils.Debug;

public class LocationData extends DataItem {
		
	public String changed;
	public String twitter;
	public String cross_street;
	public String facebook;
	public String sunday;
	public String monday;
	public String tuesday;
	public String wednesday;
	public String thursday;
	public String friday;
	public String saturday;
	public String meeting_space;
	public String open_table_url;
	public String culturepass;
	public String constituent_id;
	/**
	 * This phone hides DataItem.phone, so code that reads through a DataItem reference sees a
	 * different field.
	 */
	public String phone;
	public String url;
	public String fax;
	public String email;
	public String categoryName;
	
	
	public static String toSerialString(LocationData ld){
		// String concatenation writes a null field as the text "null", and it comes back as that
		// string, not as null.
		String s = 
				ld.changed
				+"::"+ld.twitter
				+"::"+ld.cross_street
				+"::"+ld.facebook
				+"::"+ld.sunday
				+"::"+ld.monday
				+"::"+ld.tuesday
				+"::"+ld.wednesday
				+"::"+ld.thursday
				+"::"+ld.friday
				+"::"+ld.saturday
				+"::"+ld.meeting_space
				+"::"+ld.open_table_url
				+"::"+ld.culturepass
				+"::"+ld.constituent_id
				+"::"+ld.phone
				+"::"+ld.url
				+"::"+ld.fax
				+"::"+ld.email
				+"::"+ld.categoryName
				+"::"+ld.nid
				+"::"+ld.node_type
				+"::"+ld.tid
				+"::"+ld.title
				+"::"+ld.description
				+"::"+ld.phone
				+"::"+ld.image
				+"::"+ld.latitude
				+"::"+ld.longitude
				+"::"+ld.city
				+"::"+ld.postal_code
				+"::"+ld.province
				+"::"+ld.country
				+"::"+ld.street
				+"::"+ld.additional
				+"::"+ld.special;
				
		return s;
	}
	
	public static LocationData fromSerialString(String s){
		Debug.print("><>>"+s);
		// Null or empty input returns null instead of an object.
		if(s==null || s.equals("")){
			return null;
		}else{
			LocationData ld = new LocationData ();
			// A value that contains "::" shifts every later index, and the parseLong or parseInt
			// below can then throw NumberFormatException or read the wrong field.
			String[] ar = s.split("::");
			ld.changed=ar[0];
			ld.twitter=ar[1];
			ld.cross_street=ar[2];
			ld.facebook=ar[3];
			ld.sunday=ar[4];
			ld.monday=ar[5];
			ld.tuesday=ar[6];
			ld.wednesday=ar[7];
			ld.thursday=ar[8];
			ld.friday=ar[9];
			ld.saturday=ar[10];
			ld.meeting_space=ar[11];
			ld.open_table_url=ar[12];
			ld.culturepass=ar[13];
			ld.constituent_id=ar[14];
			ld.phone=ar[15];
			ld.url=ar[16];
			ld.fax=ar[17];
			ld.email=ar[18];
			ld.categoryName=ar[19];
			ld.nid=Long.parseLong(ar[20]);
			ld.node_type=ar[21];
			ld.tid=ar[22];
			ld.title=ar[23];
			ld.description=ar[24];
			ld.phone=ar[25];
			ld.image=ar[26];
			ld.latitude=ar[27];
			ld.longitude=ar[28];
			ld.city=ar[29];
			ld.postal_code=ar[30];
			ld.province=ar[31];
			ld.country=ar[32];
			ld.street=ar[33];
			ld.additional=ar[34];
			// special is always last and never empty when written, so the trailing empty strings
			// that split drops cannot shorten the array below 36.
			ld.special=Integer.parseInt(ar[35]);
			return ld;
		}		
	}
	
}
