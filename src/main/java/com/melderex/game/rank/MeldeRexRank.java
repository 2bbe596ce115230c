/*
 * Fetches a ranking result for a score from a remote service and returns it as a key-to-value map.
 * getRankJson checks its arguments, builds a '*'-separated name=value string through
 * buildSignature, encrypts it with the "Ranking" command key from MeldeRexSecurityUtil, and sends
 * it as the sig query parameter of an HTTP GET. The response body is decrypted with a key derived
 * from the device ID and parsed as a JSON array of objects carrying Key and Value fields.
 */
package com.melderex.game.rank;

import com.melderex.game.AlpHttpClient;
import com.melderex.game.util.LogHelper;
import com.melderex.game.util.StringUtil;

public class MeldeRexRank 
{
	private static String logTag = "MeldeRexRank";
	private static String keyField = "Key";	
	private static String valueField = "Value";
	
	/**
	 * Produces text such as did=abc*pn=com.x*vn=3*name=bob*score=100*lic=..., followed by each
	 * option whose value is non-null, then keys=k1!v1$k2, where an entry whose value text is empty
	 * gets no '!' part. Option values use the one-argument URLEncoder.encode, while option names
	 * and keys entries are appended without encoding, in the map's iteration order. Any exception
	 * makes the method return an empty string.
	 */
	private static String buildSignature( String packageName, String versionCode, String score, String userName, String deviceId, java.util.Map keys, java.util.Map options )
	{
		StringBuffer sigText = new StringBuffer();
		
		String sig = "";
		try {
			// append mandatory parameters
			sigText.append( "did" ).append( "=" ).append( java.net.URLEncoder.encode(deviceId,"UTF-8") );
			sigText.append( "*" ).append( "pn" ).append( "=" ).append( java.net.URLEncoder.encode(packageName,"UTF-8") );
			sigText.append( "*" ).append( "vn" ).append( "=" ).append( java.net.URLEncoder.encode(versionCode,"UTF-8" ) );
			sigText.append( "*" ).append( "name" ).append( "=" ).append( java.net.URLEncoder.encode(userName,"UTF-8") );
			sigText.append( "*" ).append( "score" ).append( "=" ).append( java.net.URLEncoder.encode(score,"UTF-8") );
			sigText.append( "*" ).append( "lic" ).append( "=" ).append( java.net.URLEncoder.encode("LICENSE_PLACEHOLDER","UTF-8") );
			
			// appending user defined options
			if ( options != null )
			{
				for( java.util.Map.Entry option : (java.util.Set<java.util.Map.Entry>)options.entrySet() )
				{
					if( option.getValue() != null )
					{
						sigText.append("*").append(option.getKey()).append("=").append( java.net.URLEncoder.encode(String.valueOf(option.getValue())) );
					}
				}
			}
		
			// and appending other keys
			if ( keys != null )
			{
				// Counts the entries written, so '$' goes only before the second and later kept
				// entries, even when earlier entries were skipped for null values.
				int i = 0;
				sigText.append("*").append("keys").append("=");
				
				java.util.Iterator entries = keys.entrySet().iterator();
				while( entries.hasNext() )
				{
					java.util.Map.Entry currKey = (java.util.Map.Entry)entries.next();
					
					if ( currKey.getValue() != null )
					{
						if(i > 0)
							sigText.append("$");
						sigText.append(String.valueOf(currKey.getKey()));
						
						if(!StringUtil.isNullOrEmpty(String.valueOf(currKey.getValue())))
							sigText.append("!").append( String.valueOf(currKey.getValue()) );

						i++;
					}
				}
			}
			sig = sigText.toString();
		} 
		catch ( java.lang.Exception e )
		{
			;
		}
		return sig;
	
	}

	public static java.util.Map getRankJson(android.content.Context context, String packageName, String versionCode, String score, String userId, String deviceId, java.util.Map keys, java.util.Map options )
	{
		if( StringUtil.isNullOrEmpty(deviceId) || StringUtil.isNullOrEmpty(packageName) || StringUtil.isNullOrEmpty(versionCode) || StringUtil.isNullOrEmpty(score) )
			return null;
		
		java.util.Map result = new java.util.HashMap();
		
		// A missing user name falls back to the device ID, which was already checked to be
		// non-empty.
		userId = StringUtil.isNullOrEmpty(userId) ? deviceId : userId;
		
		String sig = buildSignature( packageName, versionCode, score, userId, deviceId, keys, options );
		LogHelper.i( logTag, "Sig is:" + sig );
		
		String requestUrl = null;
		
		try {
			String secretSignatureText = MeldeRexSecurityUtil.encrypt(sig, "Ranking");
			LogHelper.i( logTag, secretSignatureText );
			requestUrl = String.format("http://dev.rankservice.example/api/ranking.ashx?%s&sig=%s", "cmd=Ranking", java.net.URLEncoder.encode( secretSignatureText, "UTF-8") );
			LogHelper.i( logTag, "RequestUrl:" + requestUrl );
		} catch ( java.lang.Exception e )
		{
			LogHelper.e( logTag, "Exception:" + e );
		}
			
		String rankJson = null;
		// requestUrl stays null when encryption threw, so no request is sent and the empty map is
		// returned.
		if ( StringUtil.isNullOrEmpty(requestUrl) == false )
		{
			AlpHttpClient client = new AlpHttpClient();
			try
			{
				rankJson = client.get( requestUrl ).asString();
				LogHelper.e( logTag, "rankJson:" + rankJson );
				rankJson = MeldeRexSecurityUtil.decrypt( rankJson, deviceId );
				LogHelper.e( logTag, "rankJson:" + rankJson );
				result = new java.util.HashMap();
			} catch ( java.lang.Exception e )
			{
				LogHelper.e( logTag, "Exception:" + e.toString() );
			}
		}

				
		// A JSON error partway through keeps the entries already added; objects without a Key are
		// skipped, and a missing Value is stored as null.
		if ( StringUtil.isNullOrEmpty(rankJson) == false )
		{
			try
			{
				String key;
				String value;
				org.json.JSONObject jobj;
				org.json.JSONArray jsonArray = new org.json.JSONArray(rankJson);
				
				for( int i = 0; i < jsonArray.length(); i++ )
				{
					jobj = jsonArray.getJSONObject(i);
					key = jobj.optString(keyField,null);
					value = jobj.optString(valueField,null);
					if( key != null )
					{
						result.put(key, value);
						LogHelper.i( logTag, "Key:" + key );
						LogHelper.i( logTag, "Value:" + value );
					}
				}
			}
			catch ( org.json.JSONException e )
			{
				LogHelper.e( logTag, "JSONException:" + e.toString() );
			}
		}
		return result;
	}
}
