/*
 * Holds a parsed message list response. data holds the messages, and state is the only field with
 * a setter, so callers can mark a message read locally without another request.
 */
package com.bravanor.eyemaster.modle;

import java.util.List;

/**
 * 消息列表
 */
public class MsgModle {
	private List<Msg> data;

	public List<Msg> getData() {
		return data;
	}

	public static class Msg {
		private String id, nick, head, city, time, content;
		/** 0 未读 */
		private int state;

		public String getId() {
			return id;
		}

		public String getNick() {
			return nick;
		}

		public String getHead() {
			return head;
		}

		public String getCity() {
			return city;
		}

		public String getTime() {
			return time;
		}

		public String getContent() {
			return content;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
