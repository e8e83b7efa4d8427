/*
 * Callback for getTextfromURL that receives the whole response body on the main thread, or an
 * empty string when the request failed.
 */
package com.torrinia.downtownnyc.network;

public interface PlainTextListener {

	public void onPlainTextReceived(String result);
	
}
