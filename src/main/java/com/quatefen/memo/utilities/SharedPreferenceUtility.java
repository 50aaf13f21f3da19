/*
 * Wraps one private SharedPreferences file, user_info_shared, with static getters and setters. It
 * stores the user name, password, app start count, lock flag, gesture string and screen size.
 * setmContext must run before any other call, because each one reads mContext. Writes use commit,
 * which saves synchronously; its boolean result is ignored.
 */
package com.quatefen.memo.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class SharedPreferenceUtility {
    private static final String TAG = "SharedPreferenceUtility";
    private static Context mContext;

    public static void setmContext(Context context) {
        SharedPreferenceUtility.mContext = context;
        Log.v(TAG,"定位失败");
    }

    public static void saveUserName(String account) {
        SharedPreferences prefs = mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The user name is stored under the key nickname, which getUserName and
        // isCanLoginFromLocal read.
        editor.putString("nickname", account);
        editor.commit();
    }

    public static void savePasswdMD5(String passwd) {
        SharedPreferences prefs = mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored exactly as passed; no hashing happens here.
        editor.putString("password", passwd);
        editor.commit();
    }

    /**
     * Returns "" when no name has been saved.
     */
    public static String getUserName() {
        return mContext.getSharedPreferences("user_info_shared",
                Context.MODE_PRIVATE).getString("nickname", "");
    }

    public static String getPasswdMD5() {
        return mContext.getSharedPreferences("user_info_shared",
                Context.MODE_PRIVATE).getString("password", "");
    }
	
	public static void saveAppStartCount(int count) {
		SharedPreferences prefs=mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("appStartCount", count);
		editor.commit();
	}
	
	/**
	 * Returns 0 before any count has been saved.
	 */
	public static int getAppStartCount() {
		return mContext.getSharedPreferences("user_info_shared",
				Context.MODE_PRIVATE).getInt("appStartCount", 0);
	}
	
	public static void saveIsLock(String isLock) {
		SharedPreferences prefs=mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		// The lock flag is kept as a string, not a boolean, and reads back as "" when unset.
		editor.putString("isLock", isLock);
		editor.commit();
	}
	
	public static String getIsLock() {
		return mContext.getSharedPreferences("user_info_shared",
				Context.MODE_PRIVATE).getString("isLock", "");
	}
	
	public static void saveGesturepsd(String gesturepsd) {
		SharedPreferences prefs=mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("gesturepsd", gesturepsd);
		editor.commit();
	}
	
	
	public static String getGesturepsd() {
		return mContext.getSharedPreferences("user_info_shared",
				Context.MODE_PRIVATE).getString("gesturepsd", "");
	}
	/**
	 * Width and height read back as 1 until they are saved.
	 */
	public static int getScreenwidth() {
		return mContext.getSharedPreferences("user_info_shared",
				Context.MODE_PRIVATE).getInt("screenwidth", 1);
	}
	public static int getScreenheight() {
		return mContext.getSharedPreferences("user_info_shared",
				Context.MODE_PRIVATE).getInt("screenheight", 1);
	}
	public static void saveScreenwidth(int width) {
		SharedPreferences prefs=mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("screenwidth", width);
		editor.commit();
	}
	public static void saveScreenheight(int height) {
		SharedPreferences prefs=mContext.getSharedPreferences("user_info_shared",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("screenheight", height);
		editor.commit();
	}

    /**
     * True only when both the saved name and the saved password are non-empty.
     */
    public static boolean isCanLoginFromLocal() {
        String nickname = getUserName();
        String passwd = getPasswdMD5();
        return !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(passwd);
    }
}
