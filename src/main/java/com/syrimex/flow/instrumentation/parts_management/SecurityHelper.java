package com.syrimex.flow.instrumentation.parts_management;

import android.content.Context;
import android.provider.Settings;

/**
 * Identity of the device.
 */
public class SecurityHelper {

	/**
	 * The Android ID of the device (Settings.Secure.ANDROID_ID), sent with requests and shown in
	 * the parts settings.
	 */
	public static String getAndroidId(Context pContext) {
		return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
