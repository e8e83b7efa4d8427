/*
 * Orders feed items by title, ignoring case; a null title on either item throws
 * NullPointerException.
 */
package com.torrinia.downtownnyc.network;

import java.util.Comparator;

public class DataItemAlphabetic implements Comparator<DataItem>{

	@Override
	public int compare(DataItem object1, DataItem object2) {
		return object1.title.compareToIgnoreCase(object2.title);
	}
	
}
