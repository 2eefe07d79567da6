package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the SMSSDK verification-code service (written from RegistActivity and
 * ForgetActivity): a random 4-digit code per phone is written to the log (tag "SMSSDK") instead of
 * an SMS, and checked on submit. Results reach every registered EventHandler on the main thread;
 * an error's data is a Throwable whose message is JSON {status, description, detail}.
 */
public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final Map<String, String> sCodes = new HashMap<String, String>();
	private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();

	/**
	 * Ignores its arguments, unlike SMSSDK, which initialises its client with the app key and
	 * secret.
	 */
	public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
	}

	public static void registerEventHandler(EventHandler handler) {
		sHandlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		sHandlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + new Random().nextInt(9000));
		sCodes.put(phone, code);
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code.equals(sCodes.get(phone))) {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(
					"{\"status\":400,\"description\":\"验证码错误\",\"detail\":\"验证码不正确，请重新获取\"}"));
		}
	}

	/**
	 * Delivers on the main thread, unlike SMSSDK, whose afterEvent is called on a background
	 * thread.
	 */
	private static void post(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : new ArrayList<EventHandler>(sHandlers)) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
