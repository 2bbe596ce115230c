/*
 * Reads a JSON string value, giving defValue when the key is absent or holds JSON null.
 */
package com.melderex.game.util;

import org.json.JSONObject;

public class JsonHelper {
	public static String getOptString(JSONObject jsonObj, String key, String defValue) 
	{
		String rstr = defValue;
		if (!jsonObj.isNull(key))
		{
			rstr = jsonObj.optString(key, defValue);
		}
		return rstr;
	}
	
}
