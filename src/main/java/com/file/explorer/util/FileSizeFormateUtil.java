/*
 * Turns a byte count into a short display string in bytes, K or M, stepping by 1024 and showing
 * two decimals.
 */
package com.file.explorer.util;

public class FileSizeFormateUtil {

	private static final int CONVERSION_FACTOR = 1024;

	private static final String CONVERSION_BYTE = "Byte";
	private static final String CONVERSION_KB = "K";
	private static final String CONVERSION_M = "M";

	public static  String formateFileSize(long size) {
		String displayFileSize = "";
		float len = size;
		// Below 1024 the raw count is kept: 500 gives "500Byte", and negative counts also land
		// here.
		if (len < CONVERSION_FACTOR) {
			displayFileSize = String.valueOf(size) + CONVERSION_BYTE;
		} else {
			len = size / (float) CONVERSION_FACTOR;
			// 1536 bytes gives 1.50 and so "1.50K"; everything from 1024 K up stays in M, so 2 GiB
			// shows "2048.00M". The %.2f format uses the default locale's decimal mark.
			if (len < CONVERSION_FACTOR) {
				displayFileSize = String.valueOf(String.format("%.2f", len))
						+ CONVERSION_KB;
			} else {
				len = len / CONVERSION_FACTOR;
				displayFileSize = String.valueOf(String.format("%.2f", len))
						+ CONVERSION_M;
			}
		}
		return displayFileSize;
	}
}
