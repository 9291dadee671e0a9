package com.syrimex.flow.instrumentation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class manages the application preferences.
 */
public class PreferencesHelper {
	/**
	 * Name of the preference file; it is public and mutable, and changing it switches to another
	 * file where earlier values are absent.
	 */
	public static String name = "Flow";

	///////////////////

    public static String PREF_NEED_TO_LOGIN_AGAIN = "PREF_NEED_TO_LOGIN_AGAIN";

	/**
	 * Token sent by the server to authorize access to resources.
	 */
    public static final String PREF_TOKEN_ACCESS = "PREF_TOKEN_ACCESS";

	/**
	 * Enables/disables toast messages.
	 */
    public static final String PREF_TOAST_ENABLED = "PREF_TOAST_ENABLED";

	/**
	 * Enables/disables toast notification messages.
	 */
    public static final String PREF_NOTIFICATION_DEBUG = "PREF_NOTIFICATION_DEBUG";

	/**
	 * Enables/disables debug mode.
	 */
    public static final String PREF_ENABLE_DEBUG_MODE = "PREF_ENABLE_DEBUG_MODE";

	public static final String PREF_SEND_LOGS_TO_ANALYZE = "PREF_SEND_LOGS_TO_ANALYZE";

	/**
	 * Enables/disables auto navigate to Pick
	 */
    public static final String PREF_AUTO_NAVIGATE_TO_PICK = "PREF_AUTO_NAVIGATE_TO_PICK";

	/**
	 * Timeout to navigate to pick list screen
	 */
    public static final String PREF_TIME_TO_GO_TO_PICK = "PREF_TIME_TO_NAVIGATE_TO_PICK";

	/**
	 * This key and the prefix keys below are not final, so assigning one elsewhere changes the key
	 * that every later read and write uses.
	 */
	public static String PREF_LAST_APP_VERSION_SAVED = "PREF_LAST_APP_VERSION_SAVED";

	/**
	 * Flow parts prefix
	 */
    public static String PREF_PART_PREFIX = "PREF_partPrefix";
    public static String PREF_QTY_PREFIX = "PREF_qtyPrefix";
    public static String PREF_LOTNUMBER_PREFIX = "PREF_lotNumberPrefix";
    public static String PREF_TAG_PREFIX = "PREF_tagPrefix";
    public static String PREF_ASSETID_PREFIX = "PREF_assetIdPrefix";
    public static String PREF_LOCATION_PREFIX = "PREF_locationPrefix";
    public static String PREF_PARTROUTE_PREFIX = "PREF_partRoutePrefix";
    public static String PREF_MESSAGEROUTE_PREFIX = "PREF_messageRoutePrefix";
    public static String PREF_LABELSERIALNUMBER_PREFIX = "PREF_labelSerialNumberPrefix";
    public static String PREF_LPNNUMBER_PREFIX = "PREF_lpnNumberPrefix";
    public static String PREF_SHIPPINGNUMBER_PREFIX = "PREF_shippingNumberPrefix";
    public static String PREF_SUPPLIERCODE_PREFIX = "PREF_supplierCodePrefix";

	///////////////////

	public static final String NULL = "null";

	/**
	 * The string values are what is stored; renaming a value leaves earlier saved data under the
	 * old key, so keep them exactly as written.
	 */
	public static final String USERNAME = "username";
	public static final String RECORD_USER_NAME = "record_user_name";
	public static final String SERVER_URL = "base_url";
	public static final String MAX_PER_PAGE = "max_sixe";
	public static final String INACTIVITY_TIME = "inactivity_time";
	public static final String IS_HAND_HELD = "handHeld";
	public static final String EXCEPTION_VALIDATION_ACTIVE = "exceptionValidationActive";


	/**
	 * Scan Process Pref
	 */
	public static final String SCAN_PROCESS_TYPE = "scanProcessType";
	public static final String CHARACTERS_TO_REMOVE_FOR_SCAN_PROCESS = "charactersToRemoveForScanProcess";

	public static final String MATERIAL_DELIVERY_VALIDATION_ACTIVE = "materialDeliveryValidationActive";
	public static final String MATERIAL_PICK_VALIDATION_ACTIVE = "materialPickValidationActive";
	public static final String MATERIAL_AUTO_COMPLETE = "materialAutoComplete";
	
	public static final String MOBILE_MATERIAL_PICK = "MobileMaterialPick";
	public static final String MOBILE_MATERIAL_PICK_WITHOUT_SCAN = "MobileMaterialPickWithoutScan";
	public static final String MOBILE_MATERIAL_QUICK_PICK_WITH_SCAN = "MobileMaterialQuickPickWithScan";
	public static final String MOBILE_MATERIAL_DELIVERY = "MobileMaterialDelivery";
	public static final String MOBILE_MATERIAL_DELIVERY_WITHOUT_SCAN = "MobileMaterialDeliveryWithoutScan";

	public static final String MOBILE_MATERIAL_DELIVERY_EXCEPTION = "MobileMaterialDeliveryException";
	public static final String MOBILE_MATERIAL_EXCEPTION_BEGIN_WITHOUTH_SCAN = "MobileMaterialExceptionBeginWithoutScan";
	public static final String MOBILE_MATERIAL_EXCEPTION_PICK_WITHOUT_SCAN = "MobileMaterialExceptionPickWithoutScan";
	public static final String MOBILE_MODULE = "MobileModule";
	public static final String MOBILE_ASSET = "MobileAsset";
	public static final String MOBILE_ASSET_PRINT = "MobileAssetPrint";

	public static final String INTERNAL_REQUEST = "InternalRequest";
	public static final String INTERNAL_REQUEST_QUICK_PICK = "InternalRequestQuickPick";
	public static final String INTERNAL_REQUEST_PRINT_PICK_DELIVERY_LIST = "InternalRequestPrintPickDeliveryList";
	public static final String INTERNAL_REQUEST_CHOOSE_PICK_FOR_MATERIAL_REQUEST = "InternalRequestChoosePickForMaterialRequest";

	public static final String DO_NOT_ASK_BEGIN_DELIVERY = "BeginDeliveryWithoutScan";
	public static final String MOBILE_ENABLE_KEYBOARD_SCANNER = "MobileEnableKeyboardScanner";
	public static final String MOBILE_RACK_CONTAINERS = "MobileRackContainers";
	public static final String MOBILE_RACK_CONTAINERS_CLEAR_QUANTITY_OF_PARTS = "MobileRackContainersClearQuantityOfParts";
	public static final String MOBILE_RACK_CONTAINERS_MASS_STATUS_UPDATE = "MobileRackContainersMassStatusUpdate";
	public static final String MOBILE_RACK_CONTAINERS_INDIVIDUAL_STATUS_UPDATE = "MobileRackContainersIndividualStatusUpdate";
	public static final String MOBILE_RACK_CONTAINERS_REMOVE_PARTS = "MobileRackContainersRemoveParts";


	public static final String MOBILE_PART_ROUTE = "MobilePartRoute";
	public static final String MOBILE_PART_ROUTE_PRINT = "MobilePartRoutePrint";
	public static final String MOBILE_ROUTE_SELECTION = "MobileRouteSelection";
	public static final String MOBILE_MESSAGE_ROUTE = "MobileMessageRoute";
	public static final String MOBILE_MESSAGE_ROUTE_PRINT = "MobileMessageRoutePrint";
	public static final String MOBILE_MATEIRAL_QUICK_PICK_WITHOUT_SCAN = "MobileMaterialQuickPickWithoutScan";
	public static final String MOBILE_MATERIAL_BEGIN_WITHOUT_SCAN = "MobileMaterialBeginWithoutScanMobileMaterialBeginWithoutScan";
	public static final String MOBILE_MESSAGE_REQUEST = "MobileMessageRequest";
	public static final String MOBILE_MESSAGE_REQUEST_HISTORY = "MobileMessageRequestHistory";
	
	/**
	 * Each call opens a fresh editor, so every put is applied on its own.
	 */
	private static SharedPreferences.Editor getEditor(Context pContext) {
		SharedPreferences pref = getPreferences(pContext);
		return pref.edit();
	}

	public static SharedPreferences getPreferences(Context pContext) {
		return pContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Used to store string type data to be accessed later
	 * 
	 * @param key
	 *            Preference key
	 * @param content
	 *            The value of the preference to be stored
	 * @param pContext
	 *            Used to access shared preferences
	 */
	public static void putString(String key, String content, Context pContext) {
		SharedPreferences.Editor edit = getEditor(pContext);
		edit.putString(key, content);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// following get already sees the new value.
		edit.apply();
	}

	/**
	 * Used to store integer type data to be accessed later
	 * 
	 * @param key
	 *            Preference key
	 * @param content
	 *            The value of the preference to be stored
	 * @param pContext
	 *            Used to access shared preferences
	 */
	public static void putInt(String key, int content, Context pContext) {
		SharedPreferences.Editor edit = getEditor(pContext);
		edit.putInt(key, content);
		edit.apply();
	}

	public static void putLong(String key, long content, Context pContext) {
		SharedPreferences.Editor edit = getEditor(pContext);
		edit.putLong(key, content);
		edit.apply();
	}

	/**
	 * Used to store boolean type data to be accessed later
	 * 
	 * @param key
	 *            Preference key
	 * @param content
	 *            The value of the preference to be stored
	 * @param pContext
	 *            Used to access shared preferences
	 */
	public static void putBoolean(String key, boolean content, Context pContext) {
		SharedPreferences.Editor edit = getEditor(pContext);
		edit.putBoolean(key, content);
		edit.apply();
	}

	/**
	 * Used to get string type preferences that were stored previously.
	 * 
	 * @param key
	 *            The preference key
	 * @param pContext
	 *            Used to access shared preferences
	 * @return The value of the preference that was stored.
	 */
	public static String getString(String key, Context pContext) {
		SharedPreferences pref = getPreferences(pContext);
		// A missing key yields the string "null", not a null reference; compare against NULL to
		// detect it.
		return pref.getString(key, "null");
	}

	/**
	 * Used to get integer type preferences that were stored previously.
	 * 
	 * @param key
	 *            The preference key
	 * @param pContext
	 *            Used to access shared preferences
	 * @return The value of the preference that was stored.
	 */
	public static int getInt(String key, Context pContext) {
		SharedPreferences pref = getPreferences(pContext);
		// Missing keys read as 0, so a stored 0 cannot be told apart from no value.
		return pref.getInt(key, 0);
	}

	public static long getLong(String key, Context pContext) {
		SharedPreferences pref = getPreferences(pContext);
		return pref.getLong(key, 0);
	}

	/**
	 * Used to get boolean type preferences that were stored previously.
	 * 
	 * @param key
	 *            The preference key
	 * @param pContext
	 *            Used to access shared preferences
	 * @return The value of the preference that was stored.
	 */
	public static boolean getBoolean(String key, Context pContext) {
		// A null context yields false without touching preferences.
		if (pContext == null) {
			return false;
		}
		SharedPreferences pref = getPreferences(pContext);
		return pref.getBoolean(key, false);
	}

	/**
	 * Used to delete the preferences that were saved previously.
	 * 
	 * @param pContext
	 *            Used to access shared preferences
	 */
	public static void clear(Context pContext) {
		// This also removes the "initial_" markers, so the next setDefaultPref call writes every
		// default again.
		SharedPreferences.Editor edit = getEditor(pContext);
		edit.clear();
		edit.apply();
	}

	/**
	 * Builds the rest services access String to send HTTP request using serverUrl preference.
	 * 
	 * @param pContext
	 * @return
	 */
	public static String getServerUrl(Context pContext) {
		return parseServerUrl(getString(SERVER_URL, pContext));
	}

	/**
	 * Builds the rest services access String to send HTTP request.
	 *
	 * @return
	 */
	public static String parseServerUrl(String url) {
		// An unset value falls back to the local address shown; a missing trailing slash is added
		// before "rest/", so a base with or without it yields the same result.
		if (url.equals(NULL)) {
			url = "http://127.0.0.1/flow";
		}
		if (!url.endsWith("/")) {
			url += "/";
		}
		url += "rest/";
		return url;
	}


	/**
	 * Returns true if the device is set as a hand-held device.
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean isHandHeld(Context pContext) {
		// A missing key and a null context both read as not hand-held.
		return getBoolean(IS_HAND_HELD, pContext);
	}
	
	/**
	 * Each default is written only the first time its key is checked, so values changed later are
	 * kept across calls.
	 */
	public static void setDefaultPref(Context pContext) {
        if (isFirst(PREF_TOKEN_ACCESS, pContext)) {
            putString(PREF_TOKEN_ACCESS, "", pContext);
        }
        if (isFirst(PREF_TOAST_ENABLED, pContext)) {
            putBoolean(PREF_TOAST_ENABLED, true, pContext);
        }
        if (isFirst(PREF_NOTIFICATION_DEBUG, pContext)) {
            putBoolean(PREF_NOTIFICATION_DEBUG, false, pContext);
        }
        if (isFirst(PREF_ENABLE_DEBUG_MODE, pContext)) {
            putBoolean(PREF_ENABLE_DEBUG_MODE, true, pContext);
        }
        if (isFirst(PREF_AUTO_NAVIGATE_TO_PICK, pContext)) {
            putBoolean(PREF_AUTO_NAVIGATE_TO_PICK, true, pContext);
        }
        if (isFirst(PREF_TIME_TO_GO_TO_PICK, pContext)) {
            // This timeout is stored as a string, not an int, and has to be read with getString.
            putString(PREF_TIME_TO_GO_TO_PICK, "3", pContext);
        }
	}

	/**
	 * Marks the key as seen on every call, so it returns true only once per key until clear;
	 * calling it merely to test uses up that first time. The marker for PREF_TOAST_ENABLED is
	 * "initial_PREF_TOAST_ENABLED".
	 */
	public static boolean isFirst(String key, Context pContext) {
        key = "initial_" + key;
        boolean first = getPreferences(pContext).getBoolean(key, false);
        getPreferences(pContext).edit().putBoolean(key, true).apply();
        return !first;
	}
}
