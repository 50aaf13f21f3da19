/*
 * Reuses the setup screen's layout and gesture pad to remove the gesture lock. A single drawing is
 * hashed and compared with the stored hash; on a match the lock flag and stored hash are cleared
 * and result 1 is returned, otherwise a toast is shown and the user can draw again.
 */
package com.quatefen.memo.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.quatefen.memo.utilities.MD5Utils;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

/**
 * 取消手势密码：绘制与保存的一致后取消，返回结果1
 */
public class LockCancelActivity extends LockSetupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTip.setText("请绘制原手势密码");
    }

    @Override
    protected String getTitleText() {
        return "取消手势密码";
    }

    @Override
    public void onGestureFinish(String pattern) {
        if (MD5Utils.getMD5(pattern).equals(SharedPreferenceUtility.getGesturepsd())) {
            SharedPreferenceUtility.saveIsLock("0");
            SharedPreferenceUtility.saveGesturepsd("");
            setResult(1);
            finish();
        } else {
            Toast.makeText(this, "手势密码错误", Toast.LENGTH_SHORT).show();
        }
    }
}
