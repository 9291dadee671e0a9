package com.syrimex.flow.instrumentation.parts_management;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrimex.flow.model.parts_management.RenderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the preferences of the parts management mode: the workstation login result,
 * the chosen workstation, the theme and what a part cell shows.
 * They are kept in their own file, apart from the main application's "Flow" file, so a main-app
 * logout or server change does not reset the workstation set up on this device. The server address
 * is not held here: the parts services read it from the main application's preferences.
 */
public class PreferencesHelper {
	/**
	 * Name of the preference file.
	 */
	private static final String name = "FlowParts";

	/**
	 * True once parts mode has started at least once (the first start opens the settings).
	 */
	public static final String PREF_FIRST_START = "PREF_FIRST_START";
	public static final String PREF_RENDER_MODE = "PREF_RENDER_MODE";
	/**
	 * 1: cards, 2: numbered rows. Defaults to 1.
	 */
	public static final String PREF_THEME = "PREF_THEME";
	public static final String PREF_DEMO_MODE = "PREF_DEMO_MODE";
	public static final String PREF_WORKSTATION_NAME = "PREF_WORKSTATION_NAME";
	/**
	 * 0 means no workstation chosen.
	 */
	public static final String PREF_WORKSTATION_ID = "PREF_WORKSTATION_ID";
	public static final String PREF_USERNAME = "PREF_USERNAME";
	/**
	 * The workstation module permission string sent at login, holding "r", "w" and/or "x".
	 */
	public static final String PREF_PERMISSIONS = "PREF_PERMISSIONS";
	public static final String PREF_NUMBER_OF_BUTTONS = "PREF_NUMBER_OF_BUTTONS";
	/**
	 * Bearer token sent with every parts request when not empty.
	 */
	private static final String PREF_AUTHORIZATION = "PREF_AUTHORIZATION";

	/**
	 * What a part cell shows; each is on until the user turns it off.
	 */
	public static final String PREF_RENDER_PART_NUMBER = "PREF_RENDER_PART_NUMBER";
	public static final String PREF_RENDER_PART_SMART_DESCRIPTION = "PREF_RENDER_PART_SMART_DESCRIPTION";
	public static final String PREF_RENDER_IMAGE = "PREF_RENDER_IMAGE";
	public static final String PREF_RENDER_CALLS = "PREF_RENDER_CALLS";
	public static final String PREF_RENDER_TIMER = "PREF_RENDER_TIMER";

	/**
	 * The render options in the order the settings dialog lists them. The dialog requires one of
	 * the first two (part number, smart description) to stay checked, so a cell always names its
	 * part.
	 */
	private static final String[] RENDER_KEYS = {
			PREF_RENDER_PART_NUMBER,
			PREF_RENDER_PART_SMART_DESCRIPTION,
			PREF_RENDER_IMAGE,
			PREF_RENDER_CALLS,
			PREF_RENDER_TIMER
	};
	private static final String[] RENDER_NAMES = {
			"Part number",
			"Smart description",
			"Image",
			"Calls",
			"Elapsed time"
	};

	private static SharedPreferences getPreferences(Context pContext) {
		return pContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void setString(Context pContext, String key, String value) {
		getPreferences(pContext).edit().putString(key, value).apply();
	}

	/**
	 * A missing key gives an empty string.
	 */
	public static String getString(Context pContext, String key) {
		return getPreferences(pContext).getString(key, "");
	}

	public static void setLong(Context pContext, String key, long value) {
		getPreferences(pContext).edit().putLong(key, value).apply();
	}

	/**
	 * A missing key gives 0, except PREF_THEME which gives 1.
	 */
	public static long getLong(Context pContext, String key) {
		return getPreferences(pContext).getLong(key, PREF_THEME.equals(key) ? 1 : 0);
	}

	public static void setBoolean(Context pContext, String key, boolean value) {
		getPreferences(pContext).edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing key gives false, except the PREF_RENDER_* keys which give true. A null context
	 * yields false without touching preferences.
	 */
	public static boolean getBoolean(Context pContext, String key) {
		if (pContext == null) {
			return false;
		}
		return getPreferences(pContext).getBoolean(key, isRenderKey(key));
	}

	private static boolean isRenderKey(String key) {
		for (String renderKey : RENDER_KEYS) {
			if (renderKey.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The stored bearer token, empty when none.
	 */
	public static String getAuthorization(Context pContext) {
		return getString(pContext, PREF_AUTHORIZATION);
	}

	/**
	 * One checkable item per render option, with its stored state.
	 */
	public static List<RenderItem> getRenderOptions(Context pContext) {
		List<RenderItem> items = new ArrayList<>();
		for (int i = 0; i < RENDER_KEYS.length; i++) {
			items.add(new RenderItem(RENDER_NAMES[i], RENDER_KEYS[i], getBoolean(pContext, RENDER_KEYS[i])));
		}
		return items;
	}

	/**
	 * The names of the checked render options, joined by ", ".
	 */
	public static String getStringRenderOptions(Context pContext) {
		StringBuilder text = new StringBuilder();
		for (RenderItem item : getRenderOptions(pContext)) {
			if (item.isChecked()) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(item.getName());
			}
		}
		return text.toString();
	}

	public static boolean hasReadPermission(Context pContext) {
		return getString(pContext, PREF_PERMISSIONS).contains("r");
	}

	public static boolean hasWritePermission(Context pContext) {
		return getString(pContext, PREF_PERMISSIONS).contains("w");
	}

	public static boolean hasExecutePermission(Context pContext) {
		return getString(pContext, PREF_PERMISSIONS).contains("x");
	}
}
