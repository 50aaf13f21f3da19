/*
 * Application subclass that, at process start, saves the application context in a static field and
 * gives it to the request-queue and shared-preference utilities, so they have a context before any
 * screen uses them. It also keeps static references to MainActivity, FillPhoneNumberActivity and
 * LoginActivity, which those screens set themselves, so other screens can reach or finish them.
 * Each getter returns null until its setter has run.
 */
package com.quatefen.memo.activity;

import android.app.Application;
import android.content.Context;

import com.quatefen.memo.utilities.RequestQueueUtitily;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

public class MyApplication extends Application {
    public static Context mContext;
    private static MainActivity mainActivity;
    private static FillPhoneNumberActivity fillPhoneNumberActivity;
    private static LoginActivity loginActivity;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        MyApplication.mainActivity = mainActivity;
    }

    public static FillPhoneNumberActivity getFillPhoneNumberActivity() {
        return fillPhoneNumberActivity;
    }

    public static void setFillPhoneNumberActivity(FillPhoneNumberActivity fillPhoneNumberActivity) {
        MyApplication.fillPhoneNumberActivity = fillPhoneNumberActivity;
    }

    public static LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public static void setLoginActivity(LoginActivity loginActivity) {
        MyApplication.loginActivity = loginActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化全局context变量
        mContext = getApplicationContext();
        //初始化请求队列
        RequestQueueUtitily.setmContext(mContext);
        //初始化xml配置文件
        SharedPreferenceUtility.setmContext(mContext);

    }
}
