/*
 * Wraps one FileInfoDao in a lazily created shared instance, so download records keyed by URL are
 * inserted, updated, deleted, listed and checked through a single object. The insert, update and
 * delete methods are synchronized on this manager, while the query methods call the DAO directly.
 */
package com.bravanor.eyemaster.downvideo;

import android.content.Context;

import java.util.List;

//download 
public class FileDBManager {
	private static FileDBManager sDataBaseManager = null;
	private final FileInfoDao mFileInfoDao;
	
	public static FileDBManager getInstance(Context context) {
		// The first call builds the instance with its context. Later calls return that same
		// instance and do not use their context argument.
		if (sDataBaseManager == null) {
			sDataBaseManager = new FileDBManager(context);
		}
		return sDataBaseManager;
	}
	
	private FileDBManager(Context context) {
		mFileInfoDao = new FileInfoDao(context);
	}
	
	public synchronized void insertFile(FileInfo fileInfo) {
		mFileInfoDao.insert(fileInfo);
	}
	
	public synchronized void updateFile(String url, String isEnding, String path) {
		mFileInfoDao.update(url, isEnding, path);
	}
	
	public synchronized void deleteFile(String url) {
		mFileInfoDao.delete(url);
	}
	public synchronized void deleteFileAll(){
		mFileInfoDao.deleteAll();
		
	}
	public List<FileInfo> getFileInfos(String url) {
		return mFileInfoDao.getFileInfos(url);
	}
	
	public List<FileInfo> getFileInfos(){
		return mFileInfoDao.getFileInfos();
	}
	
	public boolean existsFile(String url) {
		return mFileInfoDao.exists(url);
	}
	
	
}
