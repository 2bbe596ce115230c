/*
 * Wraps android.util.Log, forwarding info, debug and error messages only while debugOpen is true,
 * which it is not by default.
 */
package com.android;

public class Log {
	static Boolean debugOpen = false;
	
    public static void i(String Tag,String msg)
    { 
    	if (debugOpen)
    		android.util.Log.i(Tag, msg);
    }
    
    public static void d(String tag,String msg)
    { 
    	if (debugOpen)
    		android.util.Log.d(tag, msg);
    }
    
    public static void e(String tag,String msg)
    { 
    	if (debugOpen)
    		android.util.Log.e(tag, msg);
    }
}
