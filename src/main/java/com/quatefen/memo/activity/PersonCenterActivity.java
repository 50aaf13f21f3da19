/*
 * Personal center screen whose content depends on whether a user name is saved in shared
 * preferences; an empty name means logged out. When logged out, tapping the app icon opens
 * LoginActivity and finishes both this screen and the MainActivity stored in MyApplication. When
 * logged in, the exit button asks for confirmation, then clears the login state, saved
 * credentials, local records and disk cache, and goes to LoginActivity the same way. The settings
 * and about rows open their own screens.
 */
package com.quatefen.memo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerinfo.CustomerManager;
import com.quatefen.memo.databaseutilities.DataBaseManager;
import com.quatefen.memo.utilities.FileUtil;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

public class PersonCenterActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rlSetting;
    private Button btnExit;
    private RelativeLayout rlAboutUs;
    private ImageView appIcon;
    private TextView loginOrLogout;
    private TextView tvActionbarTitle;
    private ImageView ivBack;
    private LinearLayout llBack;
    private TextView tvLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //初始化UI
        initUI();

        // 设置actionbar标题
        setActionbarTitle();

        //判断用户是否登录
        if (SharedPreferenceUtility.getUserName().equals("")) {
            // Logged out: there is no account to leave, so the exit button is removed from the
            // layout.
            btnExit.setVisibility(View.GONE);
        } else {
            loginOrLogout.setText(SharedPreferenceUtility.getUserName());
            // Must come after initUI: setOnClickListener there makes the icon clickable, and this
            // call turns clicking off again for a logged-in user.
            appIcon.setClickable(false);
        }
    }

    /**
     * Finds the views and sends all their clicks to onClick; it must run before the login check in
     * onCreate, which uses btnExit, appIcon and loginOrLogout.
     */
    private void initUI() {
        rlSetting = (RelativeLayout) findViewById(R.id.person_center_rl_setting);
        btnExit = (Button) findViewById(R.id.person_center_btn_exit);
        rlAboutUs = (RelativeLayout) findViewById(R.id.person_center_rl_about_us);
        appIcon = (ImageView) findViewById(R.id.person_center_iv_app_icon);
        loginOrLogout = (TextView) findViewById(R.id.person_center_tv_loginOrLogout);

        appIcon.setOnClickListener(PersonCenterActivity.this);
        rlSetting.setOnClickListener(PersonCenterActivity.this);
        rlAboutUs.setOnClickListener(PersonCenterActivity.this);
        btnExit.setOnClickListener(PersonCenterActivity.this);
    }

    /**
     * Same custom action bar layout as the login screen, but the right-hand text is hidden, and
     * both the back icon and its container close this screen.
     */
    private void setActionbarTitle() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        tvActionbarTitle = (TextView) view.findViewById(R.id.actionbar_layout_tv_actionbar_title);
        tvActionbarTitle.setText("个人中心");
        ivBack = (ImageView) view.findViewById(R.id.actionbar_layout_iv_back);
        ivBack.setOnClickListener(PersonCenterActivity.this);
        llBack = (LinearLayout) view.findViewById(R.id.actionbar_layout_ll_back);
        llBack.setOnClickListener(PersonCenterActivity.this);
        tvLogin = (TextView) view.findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvLogin.setVisibility(View.INVISIBLE);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Both back views share one case by falling through to finish.
            case R.id.actionbar_layout_ll_back://返回按钮
            case R.id.actionbar_layout_iv_back:
                this.finish();
                break;
            case R.id.person_center_iv_app_icon://app图标
                // The login state is read again at click time; a tap from a logged-in user does
                // nothing.
                if (SharedPreferenceUtility.getUserName().equals("")) {//未登录状态下跳转至登录页面
                    Intent intent_me = new Intent(PersonCenterActivity.this, LoginActivity.class);
                    startActivity(intent_me);
                    overridePendingTransition(R.anim.host_to_client_enter, R.anim.host_to_client_exit);
                    //销毁两个activity
                    this.finish();
                    // MainActivity is finished too, so it does not stay open under the login
                    // screen.
                    MyApplication.getMainActivity().finish();
                }
                break;
            case R.id.person_center_rl_setting:
                Intent intent_setting = new Intent(PersonCenterActivity.this, SettingActivity.class);
                startActivity(intent_setting);
                overridePendingTransition(R.anim.host_to_client_enter, R.anim.host_to_client_exit);

                break;
            case R.id.person_center_rl_about_us:
                Intent intent_about_us = new Intent(PersonCenterActivity.this, AboutUsActivity.class);
                startActivity(intent_about_us);
                overridePendingTransition(R.anim.host_to_client_enter, R.anim.host_to_client_exit);
                break;
            case R.id.person_center_btn_exit:
                // A new dialog is created on each tap and kept in the sweetAlertDialog field.
                sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("确认退出该帐号？");
                sweetAlertDialog.setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Logout clears the in-memory login flag, the stored password hash and the
                        // user name (an empty name is what marks logged out elsewhere), then the
                        // local records and disk cache, and only then switches screens.
                        CustomerManager.getInstance().setIsLogin(false);
                        SharedPreferenceUtility.savePasswdMD5("");
                        SharedPreferenceUtility.saveUserName("");
                        DataBaseManager.getInstance().getRecordDBUtilities().removeAllLocalData();
                        //清除磁盘缓存
                        FileUtil.clearDiskCache(PersonCenterActivity.this);
                        sweetAlertDialog.dismissWithAnimation();
                        Intent intent = new Intent(PersonCenterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        //销毁两个activity
                        PersonCenterActivity.this.finish();
                        MyApplication.getMainActivity().finish();
                    }
                }).setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                sweetAlertDialog.show();
                break;
            default:
        }
    }

    /**
     * Paired with the onPause call so the analytics agent can track this screen's session.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Holds the latest logout confirmation dialog; set in onClick.
     */
    private SweetAlertDialog sweetAlertDialog;
}
