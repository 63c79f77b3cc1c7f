package com.ralnevan.android.ads;

/**
 * Version of Ads Android SDK.
 */
public interface AdsVersion {
	/**
	 * Version
	 */
	public static final String VERSION = "2.1.2";
	
	/**
	 * Build
	 */
	public static final String BUILD = "20130213-1642";
}
