/*
 * Holds one audio entry. The from value decides which field locates the sound: url holds a file
 * path, and id holds a raw resource id.
 */
package com.bravanor.eyemaster.modle;

/**
 * 音频：from 为 "SD"（url 为文件路径）或 "raw"（id 为资源 id）
 */
public class Mp3Info {
	private String url, from, name;
	private int id;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
