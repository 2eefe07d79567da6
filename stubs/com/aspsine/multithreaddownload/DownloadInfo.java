package com.aspsine.multithreaddownload;

import java.io.File;

/**
 * Stand-in for the multithreaddownload record of one url: where it is saved, its thumbnail, its
 * total length and whether it finished. The finished bytes are what is on disk.
 */
public class DownloadInfo {

	private final String mUri;
	private final File mFile;
	private final String mImg;
	private final long mLength;
	private final boolean mDone;

	DownloadInfo(String uri, File file, String img, long length, boolean done) {
		mUri = uri;
		mFile = file;
		mImg = img;
		mLength = length;
		mDone = done;
	}

	public String getUri() {
		return mUri;
	}

	/** The file name, with its extension. */
	public String getName() {
		return mFile.getName();
	}

	public String getImg() {
		return mImg;
	}

	public long getLength() {
		return mLength;
	}

	public long getFinished() {
		return mFile.length();
	}

	public int getProgress() {
		return mLength > 0 ? (int) (getFinished() * 100 / mLength) : 0;
	}

	boolean isDone() {
		return mDone;
	}
}
