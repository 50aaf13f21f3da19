/*
 * Login screen that checks the typed account and password on the device, then passes the trimmed
 * account and an MD5 hash of the trimmed password to CustomerManager.loginAsync along with a
 * handler. The handler's messages end the attempt with an error dialog or a switch to
 * MainActivity. checkUserNameAndPassword writes hasAccount and hasPasswd, and the login click
 * reads them right after. The action bar's right-hand text and the find-password link both open
 * FillPhoneNumberActivity, with an "action" extra that picks register or resetPassword.
 */
package com.quatefen.memo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerinfo.CustomerManager;
import com.quatefen.memo.utilities.CheckInfoUtility;
import com.quatefen.memo.utilities.DialogUtilities;
import com.quatefen.memo.utilities.MD5Utils;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPasswd;
    private Button btnLogin;
    private TextView tvFindPassword;
    private TextView tvActionbarTitle;
    private ImageView ivBack;
    private TextView tvLogin;
    /**
     * Both flags are written only by checkUserNameAndPassword and read by the login click right
     * after it; login goes ahead only when both are true.
     */
    private boolean hasAccount;
    private boolean hasPasswd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setActionbarTitle();
        initUI();

        // Stores this instance in MyApplication's static field so other screens can reach it.
        MyApplication.setLoginActivity(LoginActivity.this);

    }

    /**
     * Replaces the action bar content with an inflated custom layout; clicks on the register text
     * reach onClick under the id actionbar_layout_tv_actionbar_right.
     */
    private void setActionbarTitle() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        tvActionbarTitle = (TextView) view.findViewById(R.id.actionbar_layout_tv_actionbar_title);
        tvActionbarTitle.setText("登录");
        tvLogin = (TextView) view.findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvLogin.setText("免费注册");
        tvLogin.setOnClickListener(LoginActivity.this);
        ivBack = (ImageView) view.findViewById(R.id.actionbar_layout_iv_back);
        //隐藏返回按钮
        ivBack.setVisibility(View.INVISIBLE);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setElevation(0);
    }

    private void initUI() {
        btnLogin = (Button) findViewById(R.id.login_btn_login);
        btnLogin.setOnClickListener(LoginActivity.this);

        tvFindPassword = (TextView) findViewById(R.id.login_tv_find_password);
        tvFindPassword.setOnClickListener(LoginActivity.this);

        etAccount = (EditText) findViewById(R.id.login_et_account);
        etPasswd = (EditText) findViewById(R.id.login_et_passwd);
    }

    /**
     * Checks the rules in order and stops at the first failure, showing one toast for it: account
     * length at least 2, checkUserName true, password length at least 6, then checkPassword false.
     * For example, "a1" with "abc12" passes both account checks and stops at the 5-character
     * password. Lengths count the untrimmed text.
     */
    private void checkUserNameAndPassword() {
        if (etAccount.getText().toString().length() < 2) {
            // hasPasswd keeps its previous value here; login is still blocked because hasAccount
            // is false.
            hasAccount = false;
            Toast.makeText(LoginActivity.this, "用户名至少为2位", Toast.LENGTH_SHORT).show();
        } else {
            if (!CheckInfoUtility.checkUserName(etAccount.getText().toString())) {
                hasAccount = false;
                Toast.makeText(LoginActivity.this, "用户名需以英文字母开头", Toast.LENGTH_SHORT).show();
            } else {
                hasAccount = true;
                if (etPasswd.getText().toString().length() < 6) {
                    hasPasswd = false;
                    Toast.makeText(LoginActivity.this, "密码至少为6位", Toast.LENGTH_SHORT).show();
                } else {
                    // A true result from checkPassword rejects the password.
                    if (CheckInfoUtility.checkPassword(etPasswd.getText().toString())) {
                        hasPasswd = false;
                        Toast.makeText(LoginActivity.this, "密码不能包含汉字", Toast.LENGTH_SHORT).show();
                    } else {
                        hasPasswd = true;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                //检查用户名和密码规则

                checkUserNameAndPassword();
                if (hasPasswd && hasAccount) {
                    DialogUtilities.showProgressDialog(LoginActivity.this, "正在登录...");
                    // The handler is built here on the UI thread, so its messages are handled on
                    // that thread. The password is trimmed and MD5-hashed before it leaves this
                    // screen.
                    CustomerManager.getInstance().loginAsync(etAccount.getText().toString().trim(), MD5Utils.getMD5(etPasswd.getText().toString().trim()), new MyHandler());
                }
                break;
            case R.id.login_tv_find_password:
                Intent intent = new Intent(LoginActivity.this, FillPhoneNumberActivity.class);
                // The action extra tells FillPhoneNumberActivity which flow to run; the register
                // case below uses the same screen with "register".
                intent.putExtra("action", "resetPassword");
                startActivity(intent);
                overridePendingTransition(R.anim.host_to_client_enter, R.anim.host_to_client_exit);
                break;
            case R.id.actionbar_layout_tv_actionbar_right:
                Intent intent_register = new Intent(LoginActivity.this, FillPhoneNumberActivity.class);
                intent_register.putExtra("action", "register");
                startActivity(intent_register);
                overridePendingTransition(R.anim.host_to_client_enter, R.anim.host_to_client_exit);
            default:
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens MainActivity and closes this screen; repeat events from
        // a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent_back = new Intent(this, MainActivity.class);
            startActivity(intent_back);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can track this screen's session.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Message codes: 1 is a network error, 4 is success and 5 is a wrong password. On success the
     * progress dialog is dismissed and MainActivity replaces this screen; the two error codes show
     * an error dialog instead.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DialogUtilities.showErrorDialog(LoginActivity.this, "网络错误", false);
                    break;
                case 4:
                    DialogUtilities.dismissDialog();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    DialogUtilities.showErrorDialog(LoginActivity.this, "密码错误", false);

            }
        }
    }
}
