/*
 * Stores the signed-in user's profile in the "user_info" preferences file and derives the next
 * level label from it. saveUser writes each field under its own string key through the wrappers
 * below, which pin every call to SP_USER in SaveInfoUtils, and then hands the level fields to
 * saveLevel. getNexLevel reads the saved "level" back from the same file.
 */
package com.bravanor.eyemaster.utils;

import android.content.Context;

import com.bravanor.eyemaster.modle.UserMolde.User;

import java.math.BigInteger;
import java.security.MessageDigest;

public class UserSaveUtil {
	public static void saveUser(Context context, User user) {
		// user.getHead() must not be null; a value without "://" is treated as relative and
		// prefixed with Constant.HOST + "app/".
		if (user.getHead().contains("://")) {
			saveString(context, "head", user.getHead());
		}else{
			saveString(context, "head", Constant.HOST + "app/" + user.getHead());
		}
		saveString(context, "rightDegrees", user.getRightDegrees());
		saveString(context, "id", user.getId());
		saveString(context, "leftDegrees", user.getLeftDegrees());
		saveString(context, "leftDegree",user.getLeftCount());
		saveString(context, "rightDegree", user.getRightCount());
		saveString(context, "sex", user.getSex());
		saveString(context, "birthday", user.getBirthday());
		saveString(context, "phone", user.getPhone());
		saveString(context, "nick", user.getNick());
		saveString(context, "city", user.getCity());
		saveString(context, "work",user.getWork());
		saveString(context, "time", user.getTime());
		// Only the digest is stored; a null password or a failed digest stores null.
		saveString(context, "password", digest(user.getPassword()));
		saveInt(context, "type", user.getOtherLogin());
		saveLevel(context, user.getLevel(), user.getExpValue(),
				user.getEyeBold(), user.getValue());

	}

	/** 密码只存 SHA-256 摘要，不存明文 */
	private static String digest(String password) {
		if (password == null) {
			return null;
		}
		try {
			// Signum 1 keeps the BigInteger non-negative, and %064x pads with leading zeros, so
			// every digest is exactly 64 hex characters.
			return String.format("%064x", new BigInteger(1,
					MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * saveUser passes getExpValue, getEyeBold and getValue in that order, so each value lands
	 * under the key of the same name.
	 */
	public static void saveLevel(Context context, String level, String allExp,
			String allCost,String mMaxExp) {
		saveString(context, "expValue", allExp);
		saveString(context, "eyeBold", allCost);
		saveString(context, "level", level);
		saveString(context, "value", mMaxExp);
	}

	public static User getUser(Context context) {
		return new User();
	}

	private static final String SP_USER = "user_info";

	public static void saveBoolean(Context mContext, String key,
			boolean values) {
		SaveInfoUtils.saveBoolean(mContext, SP_USER, key, values);
	}

	public static boolean getBoolean(Context mContext, String key) {
		return SaveInfoUtils.getBoolean(mContext, SP_USER, key);
	}

	public static void saveString(Context mContext, String key, String values) {
		SaveInfoUtils.saveString(mContext, SP_USER, key, values);
	}

	public static String getString(Context mContext, String key) {
		return SaveInfoUtils.getString(mContext, SP_USER, key);
	}

	public static int getInt(Context mContext, String key) {
		return SaveInfoUtils.getInt(mContext, SP_USER, key);
	}

	public static void saveInt(Context mContext, String key, int value) {
		SaveInfoUtils.saveInt(mContext, SP_USER, key, value);
	}

	public static void clear(Context mContext) {
		SaveInfoUtils.clear(mContext, SP_USER);
	}

	public static String getNexLevel(Context context) {
		String level = "";
		String vipLevel = "VIP";
		// A missing or empty level counts as the first level, "LV1".
		if (Tools.isEmpty(SaveInfoUtils.getString(context, SP_USER, "level"))) {
			level = "LV1";
		} else {
			if (!SaveInfoUtils.getString(context, SP_USER, "level").startsWith(
					"LV")) {
				// Labels that do not start with "LV", such as "VIP", are returned unchanged.
				level = SaveInfoUtils.getString(context, SP_USER, "level");
			} else {
				String savedLevel = SaveInfoUtils.getString(context, SP_USER, "level");
				// Only the final character is parsed, so a single-digit level is assumed: "LV3"
				// gives 4 and becomes "LV4", while "LV4" gives 5 and becomes "VIP".
				level = savedLevel.substring(savedLevel.length() - 1, savedLevel.length());
				int nextLevel = Tools.paserInt(level) + 1;
				if (nextLevel >= 5) {
					level = vipLevel;
				} else {
					level = "LV" + nextLevel;
				}
			}
		}
		return level;
	}
}
