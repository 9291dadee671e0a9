package com.syrimex.flow.instrumentation;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.syrimex.flow.logs.LOGH;

public class ExternalBarcodeHelper {
	private static String TAG = ExternalBarcodeHelper.class.getSimpleName();
	public interface Listener {
		/**
		 * This method is called when a register is scanned by an external
		 * barcode reader.
		 * 
		 * @param barcode
		 */
		void onReadBarcode(String barcode);
	}

	/**
	 * This method is used to avoid the use of the integrated keyboard
	 * 
	 * @param view
	 */
	public static void disableInputBarcode(View view) {
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * This method is used to scan barcodes from external barcode reader. This
	 * method disables the keyboard, allowing only external barcode reader for
	 * input.
	 * 
	 * @param view
	 *            View where barcode must be shown
	 * @param listener
	 *            will be notified each time a is scanned.
	 */
	public static void supportBarcode(View view, final Listener listener) {
		// Holds scanned characters between key events until Enter arrives.
		final StringBuilder tmpBarcode = new StringBuilder();

		// Input type 0 keeps the soft keyboard from opening for this field.
		if (view instanceof EditText) {
			((EditText) view).setInputType(InputType.TYPE_NULL);
		}
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LOGH.d(TAG, "onKey() keyCode=" + keyCode + ", action=" + event.getAction());
				LOGH.d(TAG, "  event=" + event.toString());
				LOGH.d(TAG, "  device=" + event.getDevice().toString());

				// Characters are taken on key release only, so each key counts once; returning
				// false also lets the view handle the key itself.
				if (StringUtils.isAscii((char) event.getUnicodeChar()) && event.getAction() == KeyEvent.ACTION_UP) {
					tmpBarcode.append((char) event.getUnicodeChar());
					return false;
				}
				// Enter with an empty buffer is consumed without calling the listener; after a
				// callback the buffer is emptied for the next scan.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && tmpBarcode.length() > 0) {
					listener.onReadBarcode(tmpBarcode.toString());
					tmpBarcode.delete(0, tmpBarcode.length());
				}

				return true;
			}
		});
	}
}
