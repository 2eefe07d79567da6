package com.aspsine.multithreaddownload;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the multithreaddownload DownloadManager (written from this app's callers, a small
 * working replacement): each url downloads on its own background thread with HttpURLConnection
 * into the given folder and name; a restart resumes with a Range request from the bytes already
 * on disk. Each url's record (file, thumbnail, length, finished flag) is kept in the preferences
 * file "multithreaddownload", so progress survives restarts. init(Context) must run first (the
 * Application does it).
 */
public class DownloadManager {

	/** Download events, called on the download thread. */
	public interface CallBack {
		void onConnecting();

		void onProgress(long finished, long length);

		void onCompleted(long length);

		void onPaused();

		void onFailed(Exception e);
	}

	private static final DownloadManager sInstance = new DownloadManager();

	private SharedPreferences mPrefs;
	private final Map<String, Task> mTasks = new HashMap<String, Task>();

	public static DownloadManager getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("multithreaddownload", Context.MODE_PRIVATE);
	}

	/** Starts (or resumes) the url unless it is already running. */
	public synchronized void download(String url, File folder, String name, String img, CallBack callBack) {
		if (!mTasks.containsKey(url)) {
			Task task = new Task(url, new File(folder, name), img, callBack);
			mTasks.put(url, task);
			new Thread(task).start();
		}
	}

	public synchronized void pause(String url) {
		Task task = mTasks.get(url);
		if (task != null) {
			task.paused = true;
		}
	}

	public synchronized void pauseAll() {
		for (Task task : mTasks.values()) {
			task.paused = true;
		}
	}

	/** The record of an unfinished download of the url, or null. */
	public DownloadInfo getDownloadProgress(String url) {
		DownloadInfo info = read(url, mPrefs.getString(url, null));
		return info == null || info.isDone() ? null : info;
	}

	/** The records of finished downloads. */
	public List<DownloadInfo> getDownloadFile() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
			DownloadInfo info = read(e.getKey(), (String) e.getValue());
			if (info != null && info.isDone()) {
				list.add(info);
			}
		}
		return list;
	}

	private static DownloadInfo read(String url, String record) {
		if (record == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(record);
			return new DownloadInfo(url, new File(o.getString("path")), o.getString("img"), o.getLong("length"), o.getBoolean("done"));
		} catch (JSONException e) {
			return null;
		}
	}

	private void save(String url, File file, String img, long length, boolean done) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("path", file.getAbsolutePath());
		o.put("img", img);
		o.put("length", length);
		o.put("done", done);
		mPrefs.edit().putString(url, o.toString()).commit();
	}

	private synchronized void remove(String url) {
		mTasks.remove(url);
	}

	private class Task implements Runnable {
		final String url;
		final File file;
		final String img;
		final CallBack callBack;
		volatile boolean paused;

		Task(String url, File file, String img, CallBack callBack) {
			this.url = url;
			this.file = file;
			this.img = img;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			// Events reach the CallBack on this background thread, unlike the library, which posts
			// them through a main-thread handler.
			callBack.onConnecting();
			HttpURLConnection conn = null;
			try {
				long start = file.length();
				// Uses one connection per url, unlike the library, which splits a download across
				// several threads, each fetching its own byte range.
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				}
				long length = start + conn.getContentLength();
				save(url, file, img, length, false);
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, start > 0);
				long finished = start;
				int percent = -1;
				try {
					byte[] buf = new byte[8192];
					int n;
					while (!paused && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						finished += n;
						if (finished * 100 / length != percent) {
							percent = (int) (finished * 100 / length);
							callBack.onProgress(finished, length);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (paused) {
					remove(url);
					callBack.onPaused();
				} else {
					save(url, file, img, length, true);
					remove(url);
					callBack.onCompleted(length);
				}
			} catch (IOException | JSONException e) {
				remove(url);
				callBack.onFailed(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
