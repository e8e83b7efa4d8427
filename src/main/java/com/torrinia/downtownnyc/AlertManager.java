/*
 * Holds the single app-wide alert state. update fetches the alert list in the background and
 * registers this object as the listener; onDataListReceived then stores the first alert in shared
 * preferences, or clears it when the list is null, and stamps lastChecked. expired tells callers
 * such as BaseFragment.onResume whether a new fetch is due. getAlert rebuilds an AlertData from
 * the preferences, so it returns null until update has run once and supplied an activity.
 */
package com.torrinia.downtownnyc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torrinia.downtownnyc.network.AlertData;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.DataItemListener;
import com.torrinia.downtownnyc.network.FeedManager;

import java.util.Date;
import java.util.List;

public class AlertManager implements  DataItemListener {
	
	/**
	 * The activity from the most recent update call; it is used for shared preferences both in the
	 * callback and in getAlert.
	 */
	private Activity activity;
	public static AlertManager instance;	
	/**
	 * Static and null until the first response, so expired reports true before any alert has been
	 * received.
	 */
	private static Date lastChecked;
	
	private static final int checkInterval = (60 * 1000); // every minute check for alerts
	
	public static AlertManager getInstance(){
	    if(instance == null) {
	    	instance = new AlertManager();
	    	return instance;
	    }
	    else {
	    	return instance;
	    }
	}
	
	public void update(Activity activity) {
		this.activity =  activity;
		FeedManager feedManager = new FeedManager();
    	feedManager.setUseLoadingBar(false);
		String infoString = "";
		feedManager.getListfromURL("http://"+LaunchActivity.server_prefix+".client.example/nyda_iphone_alerts", infoString, FeedManager.ALERT, this);
	}
	
	public void onDataListReceived (List<DataItem> resultList) {
		SharedPreferences prefs = this.activity.getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
		if (resultList != null) {		
			// Only the first item of the list is kept.
			AlertData ad = (AlertData) resultList.get(0);
			edit.putString("alert_description", ad.copy);
			edit.putString("alert_link", ad.link);
		}  
		else {
			// Removing both keys makes getAlert return null afterwards.
			edit.remove("alert_description");
			edit.remove("alert_link");
		}
		 	
		edit.commit();
		// The stamp is set only when a response arrives, so a fetch that never calls back leaves
		// expired true and the next resume asks again.
		lastChecked = new Date();
	}
	
	public boolean expired () {
		// A check at time t stays fresh at t+59,999 ms (difference below 60,000), and expires at
		// t+60,000.
		if (lastChecked == null || ((new Date()).getTime() - lastChecked.getTime()) >= checkInterval) {
    		return true;
    	}
    	return false;
	}
	
	public AlertData getAlert() {
		// Only returns actual Data when an alert is on
		if (this.activity != null) {
			SharedPreferences prefs = activity.getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
			// An alert counts as on only when its description is non-empty; the link may still be
			// empty.
			if (!prefs.getString("alert_description", "").equals("")) {
				AlertData data = new AlertData();
				data.link = prefs.getString("alert_link","");
				data.copy = prefs.getString("alert_description","");
				return data;
			}
		}
		return null;
	}
}
