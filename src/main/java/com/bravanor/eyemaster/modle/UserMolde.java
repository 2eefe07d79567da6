/*
 * Holds the user object returned by login and profile requests. Every field is read-only here, and
 * most are strings, including numeric values such as level, experience, coins and degrees. Callers
 * must therefore parse them, for example with Tools.paserInt, before doing any arithmetic.
 */
package com.bravanor.eyemaster.modle;

/**
 * 登录、获取资料的返回
 */
public class UserMolde {
	private User data;

	public User getData() {
		return data;
	}

	public static class User {
		private String id, phone, password, nick, sex, birthday, head, city, work, time;
		/** 等级、当前经验、眼币、升级还需经验 */
		private String level, expValue, eyeBold, value;
		/** leftCount/rightCount 为视力度数文字，leftDegrees/rightDegrees 为散光 */
		private String leftCount, rightCount, leftDegrees, rightDegrees;
		/** otherLogin 为 1 表示第三方账号；loginCount 为登录次数 */
		private int otherLogin, loginCount;

		public String getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public String getPassword() {
			return password;
		}

		public String getNick() {
			return nick;
		}

		public String getSex() {
			return sex;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getHead() {
			return head;
		}

		public String getCity() {
			return city;
		}

		public String getWork() {
			return work;
		}

		public String getTime() {
			return time;
		}

		public String getLevel() {
			return level;
		}

		public String getExpValue() {
			return expValue;
		}

		public String getEyeBold() {
			return eyeBold;
		}

		public String getValue() {
			return value;
		}

		public String getLeftCount() {
			return leftCount;
		}

		public String getRightCount() {
			return rightCount;
		}

		public String getLeftDegrees() {
			return leftDegrees;
		}

		public String getRightDegrees() {
			return rightDegrees;
		}

		/**
		 * The getter does no mapping; callers compare the raw int against 1 themselves.
		 */
		public int getOtherLogin() {
			return otherLogin;
		}

		/**
		 * loginCount is a plain int straight from the server, so it arrives as 0 when the field is
		 * absent from the reply.
		 */
		public int getLoginCount() {
			return loginCount;
		}
	}
}
