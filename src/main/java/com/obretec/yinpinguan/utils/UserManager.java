/*
 * Keeps the logged-in user as JSON under "userinfo" in the "info" preferences and caches it in the
 * static user field. getInstance must run first because it sets sp, which every other method
 * reads. saveUser writes and then reloads the cache, and deleteUser clears both. logout also
 * empties the player, the stored data, two storage directories and the cookies. Listeners are
 * collected, but these methods never call them.
 */
package com.obretec.yinpinguan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.FileUtils;
import com.deanlib.ootb.data.PersistenceUtils;
import com.obretec.yinpinguan.app.Constants;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.ui.common.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.http.cookie.DbCookieStore;

/**
 * 管理用户信息
 */
public class UserManager {

	public interface OnUserActionListener {
		void onLogin(User user);

		void onLogout();
	}

	private static UserManager um;
	static Context context;
	static SharedPreferences sp;
	public static User user;
	public static ArrayList<OnUserActionListener> mListenerList = new ArrayList<OnUserActionListener>();

	public static final int CHECK_LOGIN = 0x10;
	public static final int CHECK_REGISTER = 0x11;

	/**
	 * Runs only once, through getInstance, so a later call with another Context keeps the first
	 * one.
	 */
	private UserManager(Context context) {
		UserManager.context = context;
		sp = context.getSharedPreferences("info", Context.MODE_MULTI_PROCESS);
		user = getUser();
	}

	public static void deleteUser() {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("userinfo");
		editor.commit();
		user = null;
	}

	public static void saveUser(User u) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userinfo", JSON.toJSONString(u, false));
		editor.commit();
		// Forces a reload, so the cache holds the parsed stored copy rather than the object passed
		// in.
		user = getUser(true);
	}

	private static User getUser() {
		return getUser(false);
	}

	/**
	 * An empty stored string leaves the cache as it is, so a forced reload never clears it. A
	 * parse failure returns null without changing the field.
	 */
	private static User getUser(boolean isForceUpdate) {
		try {
			if (user == null || isForceUpdate) {
				String userJsonString = sp.getString("userinfo", "");
				if (!TextUtils.isEmpty(userJsonString)) {
					user = JSON.parseObject(userJsonString, User.class);
				}
			}
			LogUtil.d("User:" + user);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return user;
	}

	public static boolean isUserLogin() {
		return getUser() == null ? false : true;
	}

	public static UserManager getInstance(Context context) {
		if (um == null) {
			um = new UserManager(context);
		}
		return um;
	}

	public static void setOnUserActionListener(OnUserActionListener listener) {
		// Uses equals, so adding the same listener twice keeps one entry.
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public static boolean checkPassword(String passwd) {
		if (passwd == null)
			return false;
		// Lengths 6 through 20 pass: 5 gives false, 20 gives true.
		if (passwd.length() < 6 || passwd.length() > 20)
			return false;
		else
			return true;
	}

	/**
	 * The cast throws unless the activity is a MainActivity.
	 */
	public static void logout(Activity activity) {
		//删除user
		deleteUser();
		PersistenceUtils persistenceUtils = new PersistenceUtils();

		((MainActivity) activity).mPlayService.deleteAudioAll();
		persistenceUtils.clear();
		FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory(), Constants.cacheDir));
		FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory(), Constants.tempDir));

		DbCookieStore.INSTANCE.removeAll();
	}
}
