package com.syrimex.flow.instrumentation.parts_management;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Network state and addresses of the device, for the parts mode.
 */
public class NetworkHelper {

	/**
	 * True if the active network, of any type (WIFI, mobile, Ethernet...), is connected.
	 */
	public static boolean hasNetworkConnected(Context pContext) {
		ConnectivityManager connec = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isConnected();
	}

	/**
	 * True if the active network is connected and, where the system can tell (API 23+), offers
	 * internet access.
	 */
	public static boolean hasInternetConnection(Context pContext) {
		if (!hasNetworkConnected(pContext)) {
			return false;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		ConnectivityManager connec = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = connec.getNetworkCapabilities(connec.getActiveNetwork());
		return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	private static List<NetworkInterface> getInterfaces() throws SocketException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		return interfaces != null ? Collections.list(interfaces) : Collections.<NetworkInterface>emptyList();
	}

	/**
	 * The first address of a non-loopback interface that is up: an IPv4 one if useIPv4 is true,
	 * otherwise an IPv6 one (without its zone suffix). Empty if there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : getInterfaces()) {
				if (networkInterface.isLoopback() || !networkInterface.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					boolean isIPv4 = address instanceof Inet4Address;
					if (isIPv4 == useIPv4) {
						String text = address.getHostAddress();
						int zone = text.indexOf('%');
						return zone < 0 ? text : text.substring(0, zone);
					}
				}
			}
		} catch (SocketException e) {
			// No interfaces can be listed.
		}
		return "";
	}

	/**
	 * The hardware address of the wlan0 interface, or of the first other interface that reports
	 * one, as "AA:BB:CC:DD:EE:FF". Empty if the system reports none (recent Android versions hide
	 * it from apps).
	 */
	public static String getMacAddress() {
		String found = "";
		try {
			for (NetworkInterface networkInterface : getInterfaces()) {
				byte[] mac = networkInterface.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder text = new StringBuilder();
				for (byte b : mac) {
					if (text.length() > 0) {
						text.append(':');
					}
					text.append(String.format("%02X", b));
				}
				if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
					return text.toString();
				}
				if (found.isEmpty()) {
					found = text.toString();
				}
			}
		} catch (SocketException e) {
			// No interfaces can be listed.
		}
		return found;
	}
}
