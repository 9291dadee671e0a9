package com.syrimex.flow.instrumentation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	public static final String WIFI_NETWORK = "WIFI";
	public static final String MOBILE_NETWORK = "MOBILE";

	/**
	 * Indicates whether network connectivity exists and it is possible to
	 * establish connections and pass data.
	 * 
	 * @param pContext
	 *            Application context
	 * @return True if there is network connection, false otherwise.
	 * */
	public static boolean hasNetworkConnection(Context pContext) {
		// Only networks typed WIFI or MOBILE count, compared ignoring case; a connected network of
		// any other type, such as Ethernet, gives false.
		ConnectivityManager connec = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();

		if (activeNetInfo == null) {
			// There are no active networks.
			return false;
		} else
			// There are connected networks.
			return activeNetInfo.getTypeName().equalsIgnoreCase(NetworkHelper.WIFI_NETWORK) && activeNetInfo.isConnected()
					|| activeNetInfo.getTypeName().equalsIgnoreCase(NetworkHelper.MOBILE_NETWORK) && activeNetInfo.isConnected();
	}
}
