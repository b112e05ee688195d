/*
 * Formats a byte count by dividing by 1024 until it is below 1024 or GB is reached; 1048576
 * divides twice and shows "1MB".
 */
package com.app.cx.filelist;

import java.text.DecimalFormat;

public class FileBrowserUtil {
	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	// 以 B、KB、MB、GB 表示的文件大小，例如 1536 为 "1.5KB"
	public static String getFileSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(value) + UNITS[unit];
	}
}
