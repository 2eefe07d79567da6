/*
 * Gathers static helpers used across screens: lenient parsing, rounding, dialogs, date text, unit
 * conversion, device checks, outgoing intents and resource loading. addExp ties server replies to
 * local storage. It saves level data through UserSaveUtil and then calls setBroadCast so that open
 * screens reload. One shared Random backs both getRandomInt and getRandProDraw.
 */
package com.bravanor.eyemaster.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.view.views.SuspendDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 通用工具方法
 */
public class Tools {
	private static final Random RANDOM = new Random();

	/** null 或 "" 都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 宽松转换，无法解析时返回 0 */
	public static int paserInt(String str) {
		try {
			// Parsing as a double first accepts text such as " 12.7 " and truncates it toward
			// zero, giving 12. A null, empty or non-numeric input lands in the catch and returns
			// 0.
			return (int) Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 四舍五入取整 */
	public static int getIntDecimal(float f) {
		// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
		return Math.round(f);
	}

	/** 保留两位小数（结果乘 100 取整时不少 1） */
	public static float getDecimal(float f) {
		// For example, 3.14159 gives n = 314 and d = 3.14. If d * 100 then lands just under 314 in
		// float, nextUp nudges d so that scaling by 100 again is not below n.
		int n = Math.round(f * 100);
		float d = n / 100f;
		return d * 100 < n ? Math.nextUp(d) : d;
	}

	/** min、max 都包含 */
	public static int getRandomInt(int min, int max) {
		// max - min + 1 must be positive. getRandomInt(3, 5) draws 0 to 2 and returns 3, 4 or 5,
		// while max < min makes nextInt throw.
		return min + RANDOM.nextInt(max - min + 1);
	}

	/**
	 * 解析签到、测试、训练返回的奖励，保存等级、经验、眼币并广播 justInfo 让打开的界面刷新；返回 {money, exp, count}，无奖励数据时返回 null
	 */
	public static String[] addExp(String json, Context context) {
		try {
			// If any of the four level fields is missing, getString throws, so nothing is saved
			// and null is returned. Once the save has happened, money, exp and count fall back to
			// empty text when they are absent.
			JSONObject data = new JSONObject(json).getJSONObject("data");
			UserSaveUtil.saveLevel(context, data.getString("level"), data.getString("expValue"),
					data.getString("eyeBold"), data.getString("value"));
			// The broadcast is sent after saving, so receivers that read the stored level values
			// see the new ones.
			setBroadCast("justInfo", context);
			return new String[] { data.optString("money"), data.optString("exp"), data.optString("count") };
		} catch (Exception e) {
			return null;
		}
	}

	public static ProgressDialog showProgress(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// The layout is set after show, so it is not replaced when ProgressDialog builds its own
		// view during creation.
		dialog.show();
		dialog.setContentView(R.layout.progressdialog_view);
		((TextView) dialog.findViewById(R.id.id_pro_msg)).setText(msg);
		return dialog;
	}

	public static void dissmissDialog(Dialog dialog) {
		// Null and already-hidden dialogs are ignored, so every exit path can call this.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 创建并显示弹框（显示后 getView() 才有值） */
	public static SuspendDialog showSuspendDialog(Context context, int layId) {
		SuspendDialog dialog = new SuspendDialog(context, layId);
		dialog.show();
		return dialog;
	}

	public static SuspendDialog showSuspendDialog(Context context, int layId, int width, int height) {
		SuspendDialog dialog = new SuspendDialog(context, layId);
		dialog.show(width, height);
		return dialog;
	}

	/** 日期选择框（未显示），选中后以 yyyy-MM-dd 写入 target */
	public static DatePickerDialog getDate(Context context, final TextView target) {
		Calendar c = Calendar.getInstance();
		// Starts on today's date. The dialog is returned unshown, so the caller must call show.
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, hence month + 1: month index 2 with day 5 writes
				// -03-05 after the year.
				target.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** 日期文字转成服务器格式 yyyy-MM-dd，无法解析时原样返回 */
	public static String strToStr(String str) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Parsing and reformatting adds any missing leading zeros to month and day. Text that
			// SimpleDateFormat rejects, including null, reaches the catch and comes back
			// unchanged.
			return format.format(format.parse(str));
		} catch (Exception e) {
			return str;
		}
	}

	public static String getCurFormatTime(String pattern) {
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared;
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 毫秒转 mm:ss */
	public static String getTime(int millis) {
		// Integer division drops partial seconds: 125,900 ms gives 125 s, shown as 02:05. Minutes
		// are not capped at 59.
		int sec = millis / 1000;
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values: 11 dp at density 1.5 gives 16.5 + 0.5
		// = 17 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float cmToPx(float cm, Context context) {
		// Converts to millimetres because TypedValue has no centimetre unit; the pixel result
		// depends on the screen's reported xdpi.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, cm * 10,
				context.getResources().getDisplayMetrics());
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform dimen by name and returns 0 when that resource does not exist.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isCellphone(String phone) {
		// matches needs the whole string to fit: a leading 1, a second digit from 3 to 9, then
		// nine more digits, eleven in all. A null phone throws.
		return phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isNetWorkConnected(Context context) {
		// getActiveNetworkInfo returns null when there is no network, and that counts as
		// disconnected.
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasApp(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package data, because only whether the lookup throws
			// matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 通知首页、个人中心刷新：type 为 justHead、justInfo 或 all */
	public static void setBroadCast(String type, Context context) {
		// This is a global broadcast, not a LocalBroadcastManager one, so receivers must register
		// through a Context for "action.reciver.upInfo".
		context.sendBroadcast(new Intent("action.reciver.upInfo").putExtra("type", type));
	}

	/** 去应用市场评分 */
	public static void toAsses(Context context, String packageName) {
		try {
			// NEW_TASK lets this start from a non-Activity context. A device with no market app
			// throws, and that is caught and printed so the caller carries on.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openBrowser(Context context, String url) {
		// There is no NEW_TASK flag here and no catch, so the context should be an Activity, and a
		// missing browser app throws to the caller.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 用外部播放器打开下载好的视频 */
	public static void openAudio(Context context, File file) {
		context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*"));
	}

	/** 随机颜色的进度条图形 */
	public static Drawable getRandProDraw(Context context) {
		// Each channel is drawn from 0 to 199, so no channel reaches full intensity.
		int color = Color.rgb(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200));
		// A ClipDrawable shows a left-aligned share of the colour that depends on its level. A
		// ProgressBar sets that level as its progress changes.
		return new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
	}

	public static String spellStr(List<String> strs, String separator) {
		return TextUtils.join(separator, strs);
	}

	/** 读取 raw 资源文本 */
	public static String getJSON(Context context, int rawId) {
		// Reads the raw resource in 4 KB blocks and decodes all of it as UTF-8; any IOException
		// returns an empty string instead.
		InputStream in = context.getResources().openRawResource(rawId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static int getResId(Context context, String defType, String name) {
		// Returns 0 when no resource of that type and name exists, for example a WIKI imgRes with
		// no matching drawable.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/** 数组资源中的资源 id（可修改的列表） */
	public static List<Integer> getResArray(Context context, int arrayId) {
		// Entries that are not resource references come back as 0. The TypedArray is recycled
		// after copying, and the ArrayList returned can be changed freely.
		TypedArray array = context.getResources().obtainTypedArray(arrayId);
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getResourceId(i, 0));
		}
		array.recycle();
		return list;
	}

	/** a 中不在 b 里的个数 */
	public static int companyArrayRetDiffer(String[] a, String[] b) {
		// Each element of a is counted on its own, duplicates included: a = [x, x, y] with b = [y]
		// gives 2.
		List<String> list = Arrays.asList(b);
		int num = 0;
		for (String s : a) {
			if (!list.contains(s)) {
				num++;
			}
		}
		return num;
	}
}
