/*
 * Models a list of videos and the download state of each. Video stores its media and image paths
 * as given, and its getters prefix Constant.HOST plus "eyeoxo/" when the stored value does not
 * already contain that prefix. Equality and hashing go through the prefixed video path, and the
 * int status, one of the eight STATUS_ constants, drives both a status label and a button label.
 */
package com.bravanor.eyemaster.modle;

import com.bravanor.eyemaster.utils.Constant;

import java.io.Serializable;
import java.util.List;

public class VideoModle {
	private List<Video> data;

	public List<Video> getData() {
		return data;
	}

	public void setData(List<Video> data) {
		this.data = data;
	}

	public static class Video implements Serializable {
		private static final long serialVersionUID = 1L;
		public final static int STATUS_NOT_DOWNLOAD = 0;// 未下载
		public final static int STATUS_CONNECTING = 1;// 连接中
		public final static int STATUS_CONNECT_ERROR = 2;// 连接失败
		public final static int STATUS_DOWNLOADING = 3;// 下载中
		public final static int STATUS_PAUSED = 4;// 暂停
		public final static int STATUS_DOWNLOAD_ERROR = 5;// 下载失败
		public final static int STATUS_COMPLETE = 6;// 完成
		public final static int STATUS_INSTALLED = 7;// 已安装
		private String title;
		private String image;
		private String allVideo;
		private String id,time;
		private String packageName;
		private int progress;
		private String downloadPerSize;
		/**
		 * Both constructors leave status at STATUS_NOT_DOWNLOAD and progress at 0.
		 */
		private int status = STATUS_NOT_DOWNLOAD;

		public Video(){

		}
		/**
		 * Stores name as the title; time, package name and the download fields stay unset.
		 */
		public Video(String id,String name,String image,String allVideo){
			this.title=name;
			this.id=id;
			this.image=image;
			this.allVideo=allVideo;
		}
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImage() {
			// image must be non-null; e.g. "a.jpg" becomes HOST+"eyeoxo/a.jpg", while a value
			// already containing that prefix anywhere is returned unchanged.
			return image.contains(Constant.HOST+"eyeoxo/")?image:Constant.HOST+"eyeoxo/"+image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public String getDownloadPerSize() {
			return downloadPerSize;
		}

		public void setDownloadPerSize(String downloadPerSize) {
			this.downloadPerSize = downloadPerSize;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getAllVideo() {
			return allVideo.contains(Constant.HOST+"eyeoxo/")?allVideo:Constant.HOST+"eyeoxo/"+allVideo;
		}

		public void setAllVideo(String allVideo) {
			this.allVideo = allVideo;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		/**
		 * Two videos are equal when their prefixed video paths match, so "a.mp4" and
		 * HOST+"eyeoxo/a.mp4" compare equal; allVideo must be non-null on both.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o == null) {
				return false;
			} else if (this.getClass() != o.getClass()) {
				return false;
			}

			final Video video = (Video) o;
			String url = this.getAllVideo();
			String otherUrl = video.getAllVideo();
			if (!url.equals(otherUrl))
				return false;
			return true;
		}

		/**
		 * Hashes the same prefixed path that equals compares, so equal videos always share a hash
		 * code.
		 */
		@Override
		public int hashCode() {
			return getAllVideo().hashCode();
		}

		/**
		 * Status values outside 0 to 7 fall back to the same label as status 0.
		 */
		public String getStatusText() {
			switch (status) {
				case STATUS_NOT_DOWNLOAD:
					return "未下载";

				case STATUS_CONNECTING:
					return "连接中";

				case STATUS_CONNECT_ERROR:
					return "连接失败";

				case STATUS_DOWNLOADING:
					return "下载中";

				case STATUS_PAUSED:
					return "暂停";

				case STATUS_DOWNLOAD_ERROR:
					return "下载失败";

				case STATUS_COMPLETE:
					return "完成";
				case STATUS_INSTALLED:
					return "Installed";
			}
			return "未下载";
		}

		/**
		 * Labels the next action for each status; an unknown status falls back to "Download".
		 */
		public String getButtonText() {
			switch (status) {
				case STATUS_NOT_DOWNLOAD:
					return "Download";
				case STATUS_CONNECTING:
					return "Cancel";
				case STATUS_CONNECT_ERROR:
					return "Try Again";
				case STATUS_DOWNLOADING:
					return "Pause";
				case STATUS_PAUSED:
					return "Resume";
				case STATUS_DOWNLOAD_ERROR:
					return "Try Again";
				case STATUS_COMPLETE:
					return "Install";
				case STATUS_INSTALLED:
					return "UnInstall";
			}
			return "Download";
		}
	}
}
