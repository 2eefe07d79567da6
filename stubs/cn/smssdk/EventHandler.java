package cn.smssdk;

/**
 * Stand-in for the SMSSDK event handler: receives each result on the main thread.
 */
public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
