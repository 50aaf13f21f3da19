/*
 * Settings screen with a gesture-lock switch and a clear-cache row. The switch starts from
 * SharedPreferenceUtility.getIsLock(). Pressing it opens LockCancelActivity or LockSetupActivity
 * for a result, and onActivityResult moves the switch only for result codes 1 and 2. Clear cache
 * asks for confirmation in a SweetAlertDialog. On confirm, that same dialog turns into a success
 * notice, and the local records and the image disk cache are deleted.
 */
package com.quatefen.memo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.databaseutilities.DataBaseManager;
import com.quatefen.memo.selfdefinedswitch.ToggleButton;
import com.quatefen.memo.utilities.FileUtil;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

public class SettingActivity extends ActionBarActivity implements OnClickListener {

    private static final String TAG = "SettingActivity";
    private LinearLayout llClearCache;
    private ToggleButton gesture;//手势密码开关
    private SweetAlertDialog sweetAlertDialog;
    private TextView tvActionbarTitle, tvLogin;
    private ImageView ivBack;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The two setup steps touch separate views, so their order here does not matter.
        initUI();
        setActionbarTitle();
    }

    private void initUI() {
        llClearCache = (LinearLayout) findViewById(R.id.setting_ll_clearCache);
        llClearCache.setOnClickListener(this);

        // 设置手势密码初始状态
        gesture = (ToggleButton) findViewById(R.id.switch_gesture);
        // The flag is a string. Only "1" counts as on; any other value shows the switch off.
        if (SharedPreferenceUtility.getIsLock().equals("1")) {
            gesture.toggleOn();
        } else {
            gesture.toggleOff();
        }
        gesture.setOnClickListener(this);

    }

    private void setActionbarTitle() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View cv = LayoutInflater.from(this).inflate(R.layout.actionbar_layout,
                null);
        tvActionbarTitle = (TextView) cv
                .findViewById(R.id.actionbar_layout_tv_actionbar_title);
        tvActionbarTitle.setText("设置");

        tvLogin = (TextView) cv.findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvLogin.setVisibility(View.INVISIBLE);
        ivBack = (ImageView) cv.findViewById(R.id.actionbar_layout_iv_back);
        ivBack.setOnClickListener(this);
        llBack = (LinearLayout) cv.findViewById(R.id.actionbar_layout_ll_back);
        llBack.setOnClickListener(this);
        getSupportActionBar().setCustomView(cv, lp);
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back:
                this.finish();
                break;
            case R.id.switch_gesture:
                // 手势密码开关
                if (SharedPreferenceUtility.getIsLock().equals("1")) {
                    Intent intent = new Intent(SettingActivity.this,
                            LockCancelActivity.class);
                    // Both branches use request code 100. onActivityResult ignores it and switches
                    // on the result code alone.
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(SettingActivity.this,
                            LockSetupActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.setting_ll_clearCache:
                // A new dialog is built on each press and stored in the field.
                sweetAlertDialog = new SweetAlertDialog(SettingActivity.this,
                        SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("您确认删除本地缓存？");
                sweetAlertDialog.setConfirmText("确认").setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The confirm listener is removed as the dialog becomes a success
                                // notice, so a second confirm press does not run the deletion
                                // again.
                                sweetAlertDialog
                                        .setTitleText("完成")
                                        .setConfirmText("确认")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(
                                                SweetAlertDialog.SUCCESS_TYPE);

                                // 操作数据库删除所有本地记录
                                DataBaseManager.getInstance()
                                        .getRecordDBUtilities()
                                        .removeAllLocalData();
                                //清除图片磁盘缓存
                                FileUtil.clearDiskCache(SettingActivity.this);
                            }
                        }).setCancelText("取消")
                        .setCancelClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sweetAlertDialog) {
                                        // Cancelling only closes the dialog. Nothing is deleted.
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });
                sweetAlertDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Plays the same custom transition as the other screens' back handling.
        overridePendingTransition(R.anim.client_to_host_enter,
                R.anim.client_to_host_exit);
    }

    // 手势密码设置或取消的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a result of RESULT_OK (-1) or RESULT_CANCELED (0) matches neither case, so the
        // switch keeps its state. Only 1 turns it off and only 2 turns it on.
        switch (resultCode) {
            case 1:
                // 取消手势密码并成功
                gesture.toggleOff();
                break;
            case 2:
                // 设置并保存手势密码成功
                gesture.toggleOn();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
