/*
 * Computes the total byte size of a file or directory tree, recursing through subdirectories, and
 * converts it to a chosen unit rounded to two decimals.
 */
package com.bravanor.eyemaster.downvideo;

import java.io.File;

/**
 * 文件大小工具
 */
public class FileUtils {

	/**
	 * 文件或文件夹的大小，保留两位小数
	 * @param sizeType 1 B，2 KB，3 MB，4 GB
	 */
	public static double getFileOrFilesSize(File file, int sizeType) {
		double size = getSize(file) / Math.pow(1024, sizeType - 1);
		// For example, 1000 bytes with sizeType 2 gives 0.9765625 KB; times 100 that rounds to 98,
		// giving 0.98.
		return Math.round(size * 100) / 100.0;
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File f : file.listFiles()) {
			size += getSize(f);
		}
		return size;
	}
}
