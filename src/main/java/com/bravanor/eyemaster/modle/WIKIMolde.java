/*
 * Holds the encyclopedia and eye exercise text parsed from raw JSON. imgRes and bgRes are resource
 * names, not ids, so they must go through Tools.getResId before use.
 */
package com.bravanor.eyemaster.modle;

import java.util.List;

/**
 * 百科、眼保健操文字（raw 下的 JSON）
 */
public class WIKIMolde {
	private List<WIKI> data;

	public List<WIKI> getData() {
		return data;
	}

	public static class WIKI {
		private String title, content;
		/** 图标、背景的 drawable 名称 */
		private String imgRes, bgRes;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImgRes() {
			return imgRes;
		}

		public String getBgRes() {
			return bgRes;
		}
	}
}
