/*
 * Caps the length of an edit field and, in INT mode, strips a decimal point typed as the first
 * character. Only afterTextChanged acts; the other two callbacks do nothing.
 */
package com.bravanor.eyemaster.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class TxtWatcher implements TextWatcher {
	enum INPUT_TYPE {
		DECIMALS, INT, STRING, ALL
	}

	/**
	 * -1 means no length limit.
	 */
	private int maxLength = -1;
	private INPUT_TYPE type = INPUT_TYPE.ALL;// 检查输入内容类型
	private int afterPoint = 2;// 检查输入小数的位数
	private int maxValue;// 输入的值最大值

	public TxtWatcher(int maxLength) {
		this.maxLength = maxLength;
	}

	public TxtWatcher(int maxLength, INPUT_TYPE type, int afterPoint,
			int mMaxValue) {
		this.maxLength = maxLength;
		this.type = type;
		this.afterPoint = afterPoint;
		this.maxValue = mMaxValue;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setType(INPUT_TYPE type) {
		this.type = type;
	}

	public void setAfterPoint(int afterPoint) {
		this.afterPoint = afterPoint;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void afterTextChanged(Editable s) {
		String temp = s.toString();
		// Only the last character is removed, but editing s fires the watcher again, so text over
		// the limit is trimmed one character per call: with a limit of 3, "12345" becomes "1234"
		// and then "123".
		if (maxLength != -1 && temp.length() > maxLength) {
			s.delete(temp.length() - 1, temp.length());
		}
		switch (type) {
		case INT:
			// 去掉开头输入的小数点
			int pointIndex = temp.indexOf(".");
			if (pointIndex == 0) {
				s.delete(pointIndex, pointIndex + 1);
				return;
			}
			break;
		case DECIMALS:

			break;
		default:
			break;
		}

	}
}
