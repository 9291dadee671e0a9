package com.syrimex.flow.instrumentation;

import androidx.annotation.NonNull;

import com.syrimex.flow.logs.LOGH;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the log files so they can be sent as one file.
 */
public class ZipLog {
	private static final String TAG = ZipLog.class.getSimpleName();

	public interface Listener {
		void onFinish(@NonNull File zipFile);

		void onError();
	}

	/**
	 * Zips the file or the whole folder (with its subfolders) found at sourcePath into zipOutPath,
	 * on the calling thread, then calls back on the same thread. Entry names are relative to the
	 * folder's parent, so a folder "flow_logs" gives entries "flow_logs/log_...log". On any
	 * failure the partial zip is deleted and onError is called.
	 */
	public static void zipFileAtPath(String sourcePath, String zipOutPath, Listener listener) {
		File source = new File(sourcePath);
		File zipFile = new File(zipOutPath);
		ZipOutputStream out = null;
		boolean success = false;
		try {
			if (!source.exists()) {
				throw new IOException("not found: " + sourcePath);
			}
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			addToZip(out, source, source.getName());
			success = true;
		} catch (IOException e) {
			LOGH.e(TAG, "zip failed: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					success = false;
				}
			}
		}
		if (success) {
			listener.onFinish(zipFile);
		} else {
			zipFile.delete();
			listener.onError();
		}
	}

	private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null) {
				throw new IOException("cannot list " + file);
			}
			if (children.length == 0) {
				out.putNextEntry(new ZipEntry(entryName + "/"));
				out.closeEntry();
			}
			for (File child : children) {
				addToZip(out, child, entryName + "/" + child.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
