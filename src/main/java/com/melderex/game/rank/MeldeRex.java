/*
 * Gathers details about the running device and app into fields that the getters return as strings,
 * so initialize(Context) must run first; before it, every getter returns null except
 * getVersiongCode, which returns "0". The device ID starts as the ANDROID_ID setting, becomes
 * "Emulator" if that is null, and is replaced by the telephony device ID when the phone-state
 * permission is granted and that ID is non-null.
 */
package com.melderex.game.rank;

public class MeldeRex 
{
	private String deviceId;
	private String countryCode;
	private String packageName;
	/**
	 * Stays 0 until initialize runs, and becomes -1 when the package lookup fails.
	 */
	private int versionCode = 0;
	private String deviceMode;
	private String androidVersion;

	public String getAndroidVersion() {
		return this.androidVersion;
	}
	public String getCountryCode() {
		return this.countryCode;
	}
	public String getDeviceId() {
		return this.deviceId;
	}

	public String getDeviceMode() {
		return this.deviceMode;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getVersiongCode() {
		return String.valueOf(this.versionCode);
	}
	public void initialize(android.content.Context context) 
	{
		this.androidVersion = android.os.Build.VERSION.RELEASE;
		this.deviceId = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);	
		if(this.deviceId == null ) {
			this.deviceId = "Emulator";
		}
		this.deviceMode = android.os.Build.MODEL;
		this.androidVersion = android.os.Build.VERSION.RELEASE;
		this.packageName = context.getPackageName();
		
		android.content.pm.PackageManager pm = context.getPackageManager();
		try 
		{
			android.content.pm.PackageInfo pi = pm.getPackageInfo(this.packageName, 0);
			this.versionCode = pi.versionCode;
		} 
		catch (android.content.pm.PackageManager.NameNotFoundException e) 
		{
			this.versionCode = -1;
		}
		
		try {
			// Any exception here is swallowed so values already set are kept; without the
			// permission or a telephony service, countryCode stays null.
			if ( context.checkPermission(android.Manifest.permission.READ_PHONE_STATE,android.os.Binder.getCallingPid(),android.os.Binder.getCallingUid()) == android.content.pm.PackageManager.PERMISSION_GRANTED ) {
				android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
				if(tm != null)
				{
					String telephonyId = tm.getDeviceId();
					if(telephonyId != null)
						this.deviceId = telephonyId;
					this.countryCode = tm.getNetworkCountryIso();
				}
			}
		} catch ( Exception e ) {
			;
		}
	}
}
