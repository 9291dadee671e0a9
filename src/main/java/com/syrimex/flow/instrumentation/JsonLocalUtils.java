package com.syrimex.flow.instrumentation;

import android.content.Context;

import com.syrimex.flow.logs.LOGH;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads JSON files bundled in the app's assets.
 */
public class JsonLocalUtils {
	private static final String TAG = JsonLocalUtils.class.getSimpleName();

	/**
	 * Returns the whole text of the asset, read as UTF-8, or null if it cannot be read.
	 *
	 * @param pContext  Used to access the assets
	 * @param assetName Path of the file inside the assets folder, e.g. "tags_200_ok.json"
	 */
	public static String loadJSONFromAsset(Context pContext, String assetName) {
		try {
			return readAsset(pContext, assetName);
		} catch (IOException e) {
			LOGH.e(TAG, "cannot read asset " + assetName + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Reads the whole asset as UTF-8 text, passing a read failure on to the caller.
	 */
	static String readAsset(Context pContext, String assetName) throws IOException {
		InputStream is = pContext.getAssets().open(assetName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			is.close();
		}
	}
}
