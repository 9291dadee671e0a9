package com.syrimex.flow.instrumentation.parts_management;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Answers the requests of one parts endpoint with a JSON file bundled at the root of the assets
 * (demo mode), without sending them; every other request is passed on unchanged. The serving is
 * the main application's {@link com.syrimex.flow.instrumentation.BaseInterceptor}.
 */
public class BaseInterceptor implements Interceptor {

	private final com.syrimex.flow.instrumentation.BaseInterceptor interceptor;

	/**
	 * @param context  Used to open the assets
	 * @param fileName Name of the JSON file in the assets, e.g. "partsByWorkStation.json"
	 * @param urlPath  Path of the endpoint, e.g. "flow/rest/partsByWorkstation". Only its last
	 *                 segment is matched, so demo data is served whatever path the configured
	 *                 server address has.
	 * @param flag     Every caller passes false, which serves the file as it is; no other meaning
	 *                 is defined.
	 */
	public BaseInterceptor(Context context, String fileName, String urlPath, boolean flag) {
		String endpointName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
		this.interceptor = new com.syrimex.flow.instrumentation.BaseInterceptor(context, fileName, endpointName);
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		return interceptor.intercept(chain);
	}
}
