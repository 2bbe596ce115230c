/*
 * Fetches update and promotion configurations from a server, caches them in shared preferences,
 * and hands the first entry of each decrypted configuration to a Handler. The static
 * checkUpdate(Context) stores the caller's context in appContext and starts the service. onStart
 * then launches one worker thread around checkRunnable. checkConfigs sends a signed request,
 * parses the JSON reply and passes update_config and promotion_config to checkUpdate and
 * checkPromote, which decrypt with the reply's key and the device id, then post message code 1 or
 * 2 carrying a JSONObject. showUpdate and showPromote display such an object, and every method
 * depends on appContext being set first.
 */
package com.melderex.game.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melderex.game.AlpAdRequestParams;
import com.melderex.game.AlpAppContext;
import com.melderex.game.AlpDeviceContext;
import com.melderex.game.AlpHttpClient;
import com.melderex.game.AlpSecurityUtil;
import com.melderex.game.AlpSharedContext;
import com.melderex.game.PreferencesHelper;
import com.melderex.game.promote.PromoteShow;
import com.melderex.game.promote.UpdateShow;
import com.melderex.game.util.LogHelper;
import com.melderex.game.util.StringUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpdateService  extends Service{
	Thread checkThread;
	/**
	 * Set only by checkUpdate(Context); all Alp contexts, preference lookups and show calls read
	 * it, so it stays null if the service is started any other way.
	 */
	static Context appContext;
	static String logTag = "Service";
	private static boolean checking = false;
	
	private Runnable checkRunnable = new CheckRunnable(this);
	
	/**
	 * Message codes posted to this handler here: 1 carries an update JSONObject, 2 a promotion
	 * JSONObject, 0 is empty.
	 */
	private Handler messageHandler = new CheckMessageHandler(this);
	
	/**
	 * A later call replaces the stored context for every running and future check.
	 */
	public static void checkUpdate(Context context)
	{
		LogHelper.i(logTag, "Start Check Update");
		appContext = context;
		context.startService(new Intent(context,
				CheckUpdateService.class));
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
		// Cleared per instance so the first start command on it launches the worker thread.
		checkThread = null;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent, startId);
		// The field is only reset in onCreate, so any start command after the first on the same
		// instance stops the service instead of running a second check.
		if(checkThread == null)
		{
			checkThread = new Thread(checkRunnable);
			checkThread.start();
		}
		else
		{
			this.stopSelf();
		}
		return;
	}
	
	/**
	 * Requests the update and promotion configs from the server, caches them
	 * and checks them, then stops the service. A config of "0" means the
	 * cached config is used.
	 */
	void checkConfigs()
	{
		// Any failure here, whether network, JSON or a missing "key", is printed and still falls
		// through to stopSelf.
		try
		{
			AlpSharedContext sharedContext = new AlpSharedContext(appContext);
			AlpDeviceContext deviceContext = new AlpDeviceContext(appContext);
			AlpAppContext alpAppContext = new AlpAppContext(appContext);
			AlpAdRequestParams params = new AlpAdRequestParams(deviceContext, alpAppContext, sharedContext);
			LogHelper.i(logTag, "Client Guid is:" + sharedContext.getClientGuid());
			String queryString = params.getQueryString();
			LogHelper.i(logTag, "Sig is:" + queryString);
			// The whole parameter set travels only inside sig; cmd is the one parameter sent in
			// clear, and URL encoding keeps characters such as '+' or '=' from breaking the query.
			String sig = AlpSecurityUtil.encrypt(queryString, "Multi");
			LogHelper.i(logTag, sig);
			String requestUrl = String.format("http://dev.example/api/api.ashx?%s&sig=%s", "cmd=Multi",
					URLEncoder.encode(sig, "UTF-8"));
			LogHelper.i(logTag, "Request Url:" + requestUrl);
			String response = new AlpHttpClient().get(requestUrl).asString();
			LogHelper.i(logTag, "Jsong:" + response);
			JSONObject json = new JSONObject(response);
			String updateConfig = optStringOrNull(json, "update_config", null);
			LogHelper.i(logTag, "updateConfig:" + updateConfig);
			// getLong throws when "key" is absent, skipping both configs; the same key decrypts
			// and is cached with both of them.
			long key = json.getLong("key");
			SharedPreferences updatePrefs = PreferencesHelper.getPreferences(appContext, "update_service_config");
			SharedPreferences.Editor updateEditor = updatePrefs.edit();
			// Three cases: null or empty clears the cache, "0" reuses the cached config and key,
			// anything else is used and cached. Example: {"update_config":"0","key":7} decrypts
			// the stored config with the stored key, not 7.
			if(!StringUtil.isNullOrEmpty(updateConfig))
			{
				if(!updateConfig.equals("0"))
				{
					// checkUpdate catches its own errors, so the new config is cached even when
					// decrypting it fails.
					checkUpdate(updateConfig, key, appContext);
					updateEditor.putString("update_config", updateConfig).commit();
					updateEditor.putLong("update_key", key).commit();
				}
				else
				{
					String savedUpdateConfig = updatePrefs.getString("update_config", null);
					long savedUpdateKey = updatePrefs.getLong("update_key", 0L);
					// With nothing cached the config is null and checkUpdate returns at once.
					checkUpdate(savedUpdateConfig, savedUpdateKey, appContext);
				}
			}
			else
			{
				updatePrefs.edit().putString("update_config", null).commit();
				updatePrefs.edit().putLong("update_key", 0L).commit();
			}
			// Handled like the update config but in its own preferences file and key names, so one
			// can be reused while the other is refreshed.
			String promoteConfig = optStringOrNull(json, "promotion_config", null);
			LogHelper.i(logTag, "promoteConfig:" + promoteConfig);
			SharedPreferences promotePrefs = PreferencesHelper.getPreferences(appContext, "promote_service_config");
			if(!StringUtil.isNullOrEmpty(promoteConfig))
			{
				if(!promoteConfig.equals("0"))
				{
					checkPromote(promoteConfig, key, appContext);
					promotePrefs.edit().putString("promotion_config", promoteConfig).commit();
					promotePrefs.edit().putLong("promote_key", key).commit();
				}
				else
				{
					checkPromote(promotePrefs.getString("promotion_config", null),
							promotePrefs.getLong("promote_key", 0L), appContext);
				}
			}
			else
			{
				promotePrefs.edit().putString("promotion_config", null).commit();
				promotePrefs.edit().putLong("promote_key", 0L).commit();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		stopSelf();
	}
	
	/**
	 * A null config, an empty decryption or an empty array returns without posting; decrypt and
	 * parse errors are only logged. appId receives the reply's or cached key.
	 */
	public void checkPromote(String promoteConfig, long appId, Context context)
	{
		if(promoteConfig == null)
			return;
		try
		{
			AlpDeviceContext deviceContext = new AlpDeviceContext(context);
			LogHelper.i(logTag,"promoteConfig:" + promoteConfig);
			promoteConfig = AlpSecurityUtil.decrypt(promoteConfig, appId, deviceContext.getDeviceId());
			if(StringUtil.isNullOrEmpty(promoteConfig))
			{
				return;
			}
			JSONArray updateArray = new JSONArray(promoteConfig);
			if(updateArray.length()<= 0)
			{
				return;
			}
			try
			{
				// Only element 0 is shown; further entries are ignored.
				JSONObject updateObj = updateArray.getJSONObject(0);
				LogHelper.i(logTag,"Send Message");
				Message message = new Message();
				message.what = 2;
				message.obj = updateObj;
				messageHandler.sendMessage(message);
			}
			catch(Exception eHandle)
			{
				
			}	
		}
		catch(Exception e)
		{
			LogHelper.e(logTag, "Check Promote Exception:" + e);
		}
	}
	
	/**
	 * Same steps as checkPromote, but posts code 1.
	 */
	public void checkUpdate(String updateConfig, long appId, Context context)
	{	
		if(updateConfig == null)
			return;
		LogHelper.i(logTag,"updateConfig:" + updateConfig);
		try
		{
			AlpDeviceContext deviceContext = new AlpDeviceContext(context);

			updateConfig = AlpSecurityUtil.decrypt(updateConfig, appId, deviceContext.getDeviceId());
			LogHelper.i(logTag,"updateConfig:" + updateConfig);
			if(StringUtil.isNullOrEmpty(updateConfig))
			{
				return;
			}
			JSONArray updateArray = new JSONArray(updateConfig);
			if(updateArray.length()<= 0)
			{
				return;
			}
			try
			{
				JSONObject updateObj = updateArray.getJSONObject(0);
				LogHelper.i(logTag,"Send Message");
				Message message = new Message();
				message.what = 1;
				message.obj = updateObj;
				messageHandler.sendMessage(message);
			}
			catch(Exception eHandle)
			{
				
			}	
		}
		catch(Exception e)
		{
			LogHelper.e(logTag, "Check Update Exception:" + e);
		}
	}
	
	/**
	 * A missing key or JSON null gives null; other values pass through optString, so a numeric 0
	 * comes back as "0" and takes the cached-config branch.
	 */
	static String optStringOrNull(JSONObject json, String key, String defStr)
	{
		if (!json.isNull(key))
		{
			return json.optString(key, null);
		}
		else
		{
			return null;
		}
	}

	public void showUpdate(Object updateObj)
	{
		try
		{	
			if(updateObj != null)
			{	
				UpdateShow updateShow = new UpdateShow();
				// A non-JSONObject argument throws ClassCastException, which is caught and logged.
				JSONObject jObj = (JSONObject)updateObj;
				updateShow.showUpdate(appContext, jObj.toString());
				// Posts code 0 only when no further update message is queued, i.e. after the last
				// pending one.
				if(!this.messageHandler.hasMessages(1))
					messageHandler.sendEmptyMessage(0);
				
			}
		}
		catch(Exception e)
		{
			LogHelper.e(logTag, "Show Update Exception:" + e);
		}
	}
	
	public void showPromote(Object promoteObj)
	{
		try
		{
			LogHelper.i(logTag,"Object:" + promoteObj);
			if(promoteObj != null)
			{
				PromoteShow promoteShow = new PromoteShow();
				JSONObject jObj = (JSONObject)promoteObj;
				LogHelper.i(logTag, "jObject:"+ jObj.toString());
				promoteShow.showPromote(appContext, jObj.toString());
				// Same rule as showUpdate, keyed on pending promotion messages.
				if(!messageHandler.hasMessages(2))
					messageHandler.sendEmptyMessage(0);
			}
		}
		catch(Exception e)
		{
			LogHelper.e(logTag, "Show Promote Exception:" + e);
		}
	}
}
