/*
 * Vote-topic model: data holds the topics, each with a read-only id and theme, counts that can be
 * updated in place, and a select flag.
 */
package com.bravanor.eyemaster.modle;

import java.util.List;

/**
 * 投票主题
 */
public class FBMolde {
	private List<FB> data;

	public List<FB> getData() {
		return data;
	}

	public static class FB {
		private String id, theme;
		private int trueCount, falseCount;
		/** 界面选中状态 */
		private boolean select;

		public String getId() {
			return id;
		}

		public String getTheme() {
			return theme;
		}

		public int getTrueCount() {
			return trueCount;
		}

		public void setTrueCount(int trueCount) {
			this.trueCount = trueCount;
		}

		public int getFalseCount() {
			return falseCount;
		}

		public void setFalseCount(int falseCount) {
			this.falseCount = falseCount;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}
}
