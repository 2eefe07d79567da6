/*
 * Immutable record of one download row as stored in file_info: the source url, the completion flag
 * kept as a string, and the local path.
 */
package com.bravanor.eyemaster.downvideo;

/**
 * 下载文件记录：地址、是否下载完成、本地路径
 */
public class FileInfo {
	private final String url;
	private final String isEnding;
	private final String path;

	public FileInfo(String url, String isEnding, String path) {
		this.url = url;
		this.isEnding = isEnding;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public String getIsEnding() {
		return isEnding;
	}

	public String getPath() {
		return path;
	}
}
