/*
 * Stores state in two SharedPreferences files, both reached through
 * CSApp.getInstance().getBaseContext(). The "login_user" file holds the logged-in user's IM and
 * extension. The "IM_Info" file holds one boolean per IM number. Every write uses commit, so it
 * finishes before the method returns.
 */
package com.melbevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevio.CSApp;
import com.melbevio.vo.IMUser;

public class SharedPreferencesUtil {

	private static final String IM_TABLE = "IM_Info";
	private static final String LOGIN_USER = "login_user";

	public static void saveLoginUser(IMUser user) {
		// A null user is ignored, leaving any stored login unchanged.
		if (user == null)
			return;
		Context context = CSApp.getInstance().getBaseContext();
		SharedPreferences sp = context.getSharedPreferences(LOGIN_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("IM", user.IM);
		editor.putString("extension", user.extension);
		editor.commit();
	}

	public static void delLoginUser() {
		Context context = CSApp.getInstance().getBaseContext();
		SharedPreferences sp = context.getSharedPreferences(LOGIN_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Passing null to putString removes the key, so getLoginUser then returns null.
		editor.putString("IM", null);
		editor.putString("extension", null);
		editor.commit();
	}

	public static IMUser getLoginUser() {
		Context context = CSApp.getInstance().getBaseContext();
		SharedPreferences sp = context.getSharedPreferences(LOGIN_USER,
				Context.MODE_PRIVATE);
		IMUser user = new IMUser();
		user.IM = sp.getString("IM", null);
		// A missing IM means no stored login, so null is returned rather than a half-filled user.
		if (user.IM == null)
			return null;
		user.extension = sp.getString("extension", null);
		return user;
	}

	public static void saveIMToDB(String imNumber, boolean saved) {
		Context context = CSApp.getInstance().getBaseContext();
		SharedPreferences sp = context.getSharedPreferences(IM_TABLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(imNumber, saved);
		editor.commit();
	}

	public static boolean getIMDBStatus(String imNumber) {
		Context context = CSApp.getInstance().getBaseContext();
		SharedPreferences sp = context.getSharedPreferences(IM_TABLE,
				Context.MODE_PRIVATE);
		// A number that was never saved reads as false.
		return sp.getBoolean(imNumber, false);
	}

}
