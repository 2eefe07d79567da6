/*
 * Holds a parsed list of people. Each Person is Serializable, so it can be put into an Intent or
 * Bundle as an extra. Its setters let a screen edit a copy before sending it back.
 */
package com.bravanor.eyemaster.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 就诊人列表
 */
public class PersonModle {
	private List<Person> data;

	public List<Person> getData() {
		return data;
	}

	public static class Person implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized Person objects readable as long as the field
		 * layout stays compatible.
		 */
		private static final long serialVersionUID = 1L;
		private String id, nick, time;
		/** 1 男，其他女 */
		private int sex;
		/** 界面选中状态 */
		private boolean checked;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
