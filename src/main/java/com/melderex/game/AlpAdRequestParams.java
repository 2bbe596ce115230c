/*
 * Builds the request text from six facts, taken from the device, app and shared contexts in a
 * fixed order: did, pn, vn, model, os, guid. Each value is URL-encoded as UTF-8 before joining.
 */
package com.melderex.game;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The text of the update and promotion request, "key=value*key=value" as in the ranking
 * signature.
 */
public class AlpAdRequestParams {
	private final AlpDeviceContext mDevice;
	private final AlpAppContext mApp;
	private final AlpSharedContext mShared;

	public AlpAdRequestParams(AlpDeviceContext device, AlpAppContext app, AlpSharedContext shared) {
		mDevice = device;
		mApp = app;
		mShared = shared;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the declared exception is never
	 * thrown here.
	 */
	public String getQueryString() throws UnsupportedEncodingException {
		StringBuilder text = new StringBuilder();
		// A device id "a b" becomes "did=a+b".
		text.append("did=").append(URLEncoder.encode(mDevice.getDeviceId(), "UTF-8"));
		text.append("*pn=").append(URLEncoder.encode(mApp.getPackageName(), "UTF-8"));
		text.append("*vn=").append(URLEncoder.encode(mApp.getVersiongCode(), "UTF-8"));
		text.append("*model=").append(URLEncoder.encode(String.valueOf(mDevice.getDeviceMode()), "UTF-8"));
		text.append("*os=").append(URLEncoder.encode(String.valueOf(mDevice.getAndroidVersion()), "UTF-8"));
		// The first call on an install creates and commits the id, so building this text can write
		// preferences.
		text.append("*guid=").append(URLEncoder.encode(mShared.getClientGuid(), "UTF-8"));
		return text.toString();
	}
}
