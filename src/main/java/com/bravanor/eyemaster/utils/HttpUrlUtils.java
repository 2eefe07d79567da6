/*
 * Sends every API call as a POST through one shared AsyncHttpClient and turns each reply into
 * exactly one of two listener calls. Each do method only picks the path segment, and post appends
 * that segment to HOST plus "app/". The caller's tag comes back unchanged, so one listener can
 * tell several requests apart. On success the listener receives the whole raw body and must parse
 * data itself, for example into one of the model classes.
 */
package com.bravanor.eyemaster.utils;

import android.content.Context;

import com.bravanor.eyemaster.listener.HttpReqListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求：POST 到 HOST + "app/" + 接口名。返回 {"status":1,"message":"…","data":…}，
 * status 为 1 时 onSucces(tag, 原文)，否则 onFail(tag, message)
 */
public class HttpUrlUtils {
	/**
	 * Used both for transport failures and for bodies that are not valid JSON, so the user sees
	 * one text for both cases.
	 */
	private static final String NET_ERROR = "网络连接失败，请检查网络";
	/**
	 * One client for the whole app. Passing the context into post lets the library group requests
	 * by that context.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private static void post(Context context, String path, final String tag, RequestParams params,
			final HttpReqListener listener) {
		client.post(context, Constant.HOST + "app/" + path, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, String body) {
				JSONObject obj;
				try {
					// A body such as an HTML error page throws here and is reported through onFail
					// instead of escaping the callback.
					obj = new JSONObject(body);
				} catch (JSONException e) {
					listener.onFail(tag, NET_ERROR);
					return;
				}
				// optInt yields 0 when status is missing, so such replies go to onFail. A reply
				// with status given as the string "1" still passes, because optInt converts
				// numeric strings.
				if (obj.optInt("status") == 1) {
					listener.onSucces(tag, body);
				} else {
					// optString returns an empty text when message is absent, so onFail can
					// receive no readable reason.
					listener.onFail(tag, obj.optString("message"));
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, String body, Throwable e) {
				// HTTP error codes and connection errors both end here. The code and the body are
				// ignored.
				listener.onFail(tag, NET_ERROR);
			}
		});
	}

	/**
	 * The wrappers differ only in their path segment; adding an endpoint means adding one more
	 * line with its segment.
	 */
	public static void doLogin(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "login", tag, p, l); }
	public static void doCheckPhone(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "checkPhone", tag, p, l); }
	public static void doRegist(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "regist", tag, p, l); }
	public static void doForgetPwd(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "forgetPwd", tag, p, l); }
	public static void doChangePwd(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "changePwd", tag, p, l); }
	public static void doGetInfo(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getInfo", tag, p, l); }
	public static void doUpdateInfo(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "updateInfo", tag, p, l); }
	public static void doUpload(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "upload", tag, p, l); }
	public static void doSingIn(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "singIn", tag, p, l); }
	public static void doGetNewsCount(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getNewsCount", tag, p, l); }
	public static void doGetNews(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getNews", tag, p, l); }
	public static void doGetNewDetail(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getNewDetail", tag, p, l); }
	public static void doGetEyeDate(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getEyeDate", tag, p, l); }
	public static void doUpEyeDate(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "upEyeDate", tag, p, l); }
	public static void doTest(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "test", tag, p, l); }
	public static void doTrain(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "train", tag, p, l); }
	public static void doGetRecord(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getRecord", tag, p, l); }
	public static void doGetFBType(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getFBType", tag, p, l); }
	public static void doAddVote(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "addVote", tag, p, l); }
	public static void doGetPerson(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getPerson", tag, p, l); }
	public static void doAddPerson(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "addPerson", tag, p, l); }
	public static void doUpdataPerson(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "updataPerson", tag, p, l); }
	public static void doDeletePerson(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "deletePerson", tag, p, l); }
	public static void doGetVodio(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getVodio", tag, p, l); }
	public static void doAsk(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "ask", tag, p, l); }
	public static void doGetAsk(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "getAsk", tag, p, l); }
	public static void doSuggest(Context c, String tag, RequestParams p, HttpReqListener l) { post(c, "suggest", tag, p, l); }
}
