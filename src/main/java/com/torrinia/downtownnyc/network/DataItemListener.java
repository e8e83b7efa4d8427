/*
 * Callback for a parsed feed list. FeedManager calls it on the main thread and passes null when
 * the download or the parse failed.
 */
package com.torrinia.downtownnyc.network;

import java.util.List;

public interface DataItemListener {

	public void onDataListReceived(List<DataItem> resultList);
	
}
