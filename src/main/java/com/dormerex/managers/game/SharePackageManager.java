/*
 * Holds one process-wide string, empty until init replaces it, read through getSharePackage.
 */
package com.dormerex.managers.game;

public class SharePackageManager {
	private static String sSharePackage = "";
	public static void init(String sharePackage) {
		sSharePackage = sharePackage;
	}
	
	public static String getSharePackage() {
		return sSharePackage;
	}
}
