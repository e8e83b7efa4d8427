/*
 * Writes debug values to the log under tag "DFX", one overload per type; null text and objects
 * give fixed messages.
 */
package com.torrinia.downtownnyc.utils;

import android.util.Log;

public class Debug {

	public static void print(String st){
		
		if(st == null)
			Log.d("DFX", "[TEXT IS NULL]");
		else
			Log.d("DFX", st);
		
	}
	
	public static void print(int st){
		Log.d("DFX", st+"");
	}
	
	public static void print(float st){
		Log.d("DFX", st+"");
	}
	
	public static void print(double st){
		Log.d("DFX", st+"");
	}
	
	public static void print(Object o){
		Log.d("DFX", o == null ? "Object is NULL" : "Object is NOT NULL");
	}
	
	public static void print(float[] fa){
		
		String s = "";
		
		// Every element is followed by a comma: {1.5f, 2f} logs "1.5,2.0,".
		for(float f : fa)
			s += f+",";
		Log.d("DFX", s);
	}

	public static void print(boolean b) {
		if(b)
			Log.d("DFX", "TRUE");
		else
			Log.d("DFX", "FALSE");
		
	}
}
