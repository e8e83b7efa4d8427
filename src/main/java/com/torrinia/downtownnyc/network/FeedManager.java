/*
 * Downloads feeds on AsyncTasks and hands the results to listeners on the main thread.
 * getListfromURL parses XML into DataItem lists and caches some feed types, and getTextfromURL
 * reads a whole response as text. Both task types share useLoadingBar: the loading animation
 * starts in onPreExecute and stops on completion or cancellation. isOnline checks connectivity on
 * its own, without any task.
 */
package com.torrinia.downtownnyc.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.database.LocalStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs feed downloads on AsyncTasks. Each instance keeps one XML task and one text task; starting
 * another replaces the reference, so cancelTask reaches only the latest, and an earlier task that
 * ends leaves that reference alone.
 */
public class FeedManager {
	
	/**
	 * Dataset codes are handed to the parser and choose the caching in doInBackground; only 1, 2
	 * and 7 are cached there.
	 */
	public final static int WHAT_TO_DO = 1;
	public final static int LOCATIONS = 2;
	public final static int LOCATIONS_SUB = 3;
	public final static int SEARCH_WHAT_TO_DO = 4;
	public final static int SEARCH_WHERE_TO_GO = 5;
	public final static int ALERT = 6;
	public final static int SPECIAL_EVENT = 7;
	
	
	private DownloadXmlTask dXMLtask;
	private DownloadTxtTask dTXTtask;
	private boolean useLoadingBar = true;
	private int currentFeedType;
	
	public void getListfromURL(String url, String extra, int dataset, DataItemListener listener){
		// This records the latest requested dataset, even while an earlier download is still
		// running.
		currentFeedType = dataset;
		dXMLtask = new DownloadXmlTask();
		dXMLtask.setTheListener(listener);
		// extra is lowercased before it reaches the parser, so a null extra throws here.
		dXMLtask.setDataset(dataset, extra.toLowerCase());
		dXMLtask.execute(url);
	}
	
	public int getCurrentFeedType(){
		return currentFeedType;
	}
	
	public void cancelTask(){
		if(dXMLtask!=null){
			dXMLtask.cancel(true);
			dXMLtask = null;
		}		
		if(dTXTtask!=null){
			dTXTtask.cancel(true);
			dTXTtask = null;
		}	
	}
	
	public boolean isTaskRunning(){
		return (dXMLtask!=null||dTXTtask!=null) ? true : false; 
	}
	
	public void setUseLoadingBar(boolean bar){
		useLoadingBar = bar;
	}
	
    private List<DataItem> loadXmlFromNetwork(String urlString, int dataset, String extra) throws XmlPullParserException, IOException {
        InputStream stream = null;
        XMLDataParser xmlDataParser = new XMLDataParser();
        List<DataItem> entries = null;
        try {
            stream = downloadUrl(urlString);
            // The parser gets whatever task the dXMLtask field holds at this moment, read on the
            // background thread.
            entries = xmlDataParser.parse(stream,dataset, extra, dXMLtask);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        
        
        return entries;
    }
    
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeouts are 10 s for reading and 15 s for connecting. When one expires an IOException
        // is thrown, and doInBackground turns it into a null list.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        // An HTTP error status makes getInputStream throw an IOException, which also ends as a
        // null list.
        return conn.getInputStream();
    }
	
    protected class DownloadXmlTask extends AsyncTask<String, Void, List<DataItem>> {
		
    	private DataItemListener listener;
    	private int dataset;
    	private String extra;
    	
    	protected void setDataset(int set, String extra){
    		dataset = set;
    		this.extra = extra;
    	}
    	
    	protected void setTheListener(DataItemListener listener){
    		this.listener = listener;
    	}
    	
    	
    	@Override
		protected List<DataItem> doInBackground(String... urls) {
    		List<DataItem> dataList = null;
    		try {
    			// This runs off the main thread, and the cache is written before onPostExecute, so
    			// listeners can already read stored data. LOCATIONS_SUB is not cached here; the
    			// sub-list fragment saves its own results.
    			dataList = loadXmlFromNetwork(urls[0], dataset, extra);
    			// cache
    			switch (dataset) {
				case WHAT_TO_DO:
					saveDataItems(dataList);					
				break;
				case LOCATIONS:
					saveLocDataItems(dataList);	
    			break;
    			case SPECIAL_EVENT:
    				saveDataItems(dataList);	
				break;
				}
    		} catch (IOException e) {    			
    			dataList = null;
    		} catch (XmlPullParserException e) {
    			dataList = null;
    		}
			return dataList;
		}
    	
    	@Override
		protected void onPreExecute() {
			if(useLoadingBar){
				DT_tabManager.getInstance().startLoadingAnim();
			}
		}

		@Override
		protected void onPostExecute(List<DataItem> resultList) {
			if(useLoadingBar){
				DT_tabManager.getInstance().stopLoadingAnim();
			}
			// The listener runs before the reference is cleared, so isTaskRunning still returns
			// true inside the callback.
			listener.onDataListReceived(resultList);
			if(dXMLtask == this) dXMLtask = null;
		}

		@Override
		protected void onCancelled(List<DataItem> result) {
			if(dXMLtask == this) dXMLtask = null;
			if(useLoadingBar){
				DT_tabManager.getInstance().stopLoadingAnim();
			}
		}
		
	}
    
	public void getTextfromURL(String url, PlainTextListener listener){
		dTXTtask = new DownloadTxtTask();
		dTXTtask.setTheListener(listener);
		dTXTtask.execute(url);
	}
	
    private class DownloadTxtTask extends AsyncTask<String, Void, String> {
		
    	private PlainTextListener listener;	
    	
    	protected void setTheListener(PlainTextListener listener){
    		this.listener = listener;
    	}
    	
    	@Override
		protected String doInBackground(String... urls) {
    		// Failures are printed and the initial empty text is returned, so the listener never
    		// receives null.
    		String text = "";
    		try {
    			text = readTextFromHTTP(urls[0]);
			} catch (ClientProtocolException e) {							
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			}
			return text;
		}
    	
    	@Override
    	protected void onPreExecute() {
    		if(useLoadingBar){
    			DT_tabManager.getInstance().startLoadingAnim();   		
    		}
		}

		@Override
		protected void onPostExecute(String text) {
			if(useLoadingBar){
				DT_tabManager.getInstance().stopLoadingAnim();
			}
			listener.onPlainTextReceived(text);
			if(dTXTtask == this) dTXTtask = null;
		}

		@Override
		protected void onCancelled(String result) {
			if(dTXTtask == this) dTXTtask = null;
			if(useLoadingBar){
				DT_tabManager.getInstance().stopLoadingAnim();			
			}
		}
		
	}
    
    private void saveDataItems(List<DataItem> dataList){
    	LocalStorage.getInstance().saveDataList(dataList);
    }
    private void saveLocDataItems(List<DataItem> dataList){
    	LocalStorage.getInstance().saveLocDataList(dataList);
    }
    
    private String readTextFromHTTP(String url) throws ClientProtocolException, IOException{
		  DefaultHttpClient httpclient = new DefaultHttpClient(); 
		  HttpGet httppost = new HttpGet(url); 
		  HttpResponse response = httpclient.execute(httppost); 
		  
		  HttpEntity ht = response.getEntity();
		  // BufferedHttpEntity reads the whole body into memory before the lines are read.
		  BufferedHttpEntity buf = new BufferedHttpEntity(ht);
		  InputStream is = buf.getContent();
		  
		  // InputStreamReader here uses the platform default charset, not the charset the response
		  // declares.
		  BufferedReader r = new BufferedReader(new InputStreamReader(is));
		    
		  StringBuilder stringBuilder = new StringBuilder();
		  String line;
		  while ((line = r.readLine())!=null){
		      // readLine strips line endings and each line gets "\n" back, so a body "a\r\nb"
		      // becomes "a\nb\n".
		      stringBuilder.append(line + "\n");
		  }
		  r.close();
		  httpclient.getConnectionManager().shutdown();
		  return stringBuilder.toString();  
	}
    
    
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm =
            (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


}
