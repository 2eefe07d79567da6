/*
 * Converts byte counts to megabytes by dividing by 1048576, formatted with a dot as the decimal
 * mark via Locale.US.
 */
package com.bravanor.eyemaster.downvideo;

import java.util.Locale;

/**
 * 下载显示工具
 */
public class Utils {

	/** 已下载/总大小，如 "1.25M/12.50M" */
	public static String getDownloadPerSize(long finished, long total) {
		return String.format(Locale.US, "%.2fM/%.2fM", finished / 1048576f, total / 1048576f);
	}
}
