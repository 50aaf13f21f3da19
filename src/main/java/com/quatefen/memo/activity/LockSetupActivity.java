/*
 * Collects a gesture pattern twice and, when both drawings match, stores its MD5 hash, turns the
 * lock flag on and finishes with result 2. GestureLockView calls onGestureFinish once per finished
 * stroke, and firstPattern carries the first drawing between calls, so the screen is always
 * waiting for either a first or a second drawing. Subclasses override getTitleText and
 * onGestureFinish to reuse the same screen for other gesture checks.
 */
package com.quatefen.memo.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerview.GestureLockView;
import com.quatefen.memo.utilities.ActionbarUtility;
import com.quatefen.memo.utilities.MD5Utils;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

/**
 * 设置手势密码：绘制两次一致后保存，返回结果2
 */
public class LockSetupActivity extends ActionBarActivity implements View.OnClickListener,
        GestureLockView.OnGestureFinishListener {

    protected TextView tvTip;
    //第一次绘制的图案
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tvTip = (TextView) findViewById(R.id.lock_tv_tip);
        ((GestureLockView) findViewById(R.id.lock_gesture_view)).setOnGestureFinishListener(this);
        ActionbarUtility.setActionbarTitle(this, getTitleText(), this);
        // Subclasses may replace this prompt after super.onCreate returns.
        tvTip.setText("请绘制手势密码");
    }

    protected String getTitleText() {
        return "设置手势密码";
    }

    @Override
    public void onGestureFinish(String pattern) {
        // A null firstPattern means this is the first drawing; a mismatch resets it to null so the
        // user starts over with two fresh drawings.
        if (firstPattern == null) {
            firstPattern = pattern;
            tvTip.setText("请再次绘制手势密码");
        } else if (firstPattern.equals(pattern)) {
            // Only the hash is persisted, and LockCancelActivity compares a new drawing against
            // this same MD5 form.
            SharedPreferenceUtility.saveGesturepsd(MD5Utils.getMD5(pattern));
            SharedPreferenceUtility.saveIsLock("1");
            setResult(2);
            finish();
        } else {
            firstPattern = null;
            tvTip.setText("请绘制手势密码");
            Toast.makeText(this, "两次绘制不一致，请重新绘制", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and its surrounding layout, wired by ActionbarUtility, close the
        // screen without setting a result.
        switch (v.getId()) {
            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
