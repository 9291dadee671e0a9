package com.syrimex.flow.instrumentation;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows long toasts. Nothing is shown while the preference PREF_TOAST_ENABLED is false (set on a
 * forced logout, set back to true by the login screen); an unset preference counts as enabled.
 */
public class ToastHelper {

	public static void showToastLong(Context pContext, int stringRes) {
		// A fragment that is no longer attached passes a null context; nothing is shown then.
		if (pContext == null || !isEnabled(pContext)) {
			return;
		}
		Toast.makeText(pContext, stringRes, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(Context pContext, String message) {
		if (pContext == null || !isEnabled(pContext)) {
			return;
		}
		Toast.makeText(pContext, message, Toast.LENGTH_LONG).show();
	}

	private static boolean isEnabled(Context pContext) {
		return PreferencesHelper.getPreferences(pContext).getBoolean(PreferencesHelper.PREF_TOAST_ENABLED, true);
	}
}
