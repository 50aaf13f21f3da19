/*
 * Registers a new account from a user name and a password typed twice, using the phone number
 * passed in the launching intent. A press on the register button runs checkInfo. checkInfo calls
 * checkUserNameAndPassword to set hasAccount and hasPasswd, then compares the two password fields.
 * Only when every check passes does onClick show a progress dialog and give a new MyHandler to
 * CustomerManager, and MyHandler then reacts to result codes 1, 2 or 3. The back key, the action
 * bar back control and the success dialog's confirm all start LoginActivity and finish both this
 * activity and the main activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerinfo.CustomerManager;
import com.quatefen.memo.utilities.CheckInfoUtility;
import com.quatefen.memo.utilities.DialogUtilities;

public class RegisterActivity extends ActionBarActivity implements
        OnClickListener {

    private static final String TAG = "RegisterActivity";
    private EditText etAccount, etPasswd, etPasswdAg;
    private Button btnRegister;
    private String phoneNumber;
    private TextView tvActionbarTitle, tvLogin;
    private ImageView ivBack;
    private LinearLayout llBack;
    /**
     * hasAccount and hasPasswd are written by checkUserNameAndPassword and read by checkInfo.
     * hasPasswd is left untouched when the user name fails, so it may hold an earlier value, but
     * checkInfo also requires hasAccount, so that value has no effect.
     */
    private boolean hasAccount = false, hasPasswd = false, hasPasswdAg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setActionbarTitle();
        initUI();
        Intent intent = getIntent();
        // getExtras must not be null here. The phone number is only stored, and later passed to
        // registerAsync.
        phoneNumber = intent.getExtras().getString("phoneNumber");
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
        tvActionbarTitle.setText("注册");

        tvLogin = (TextView) cv.findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvLogin.setVisibility(View.INVISIBLE);

        ivBack = (ImageView) cv.findViewById(R.id.actionbar_layout_iv_back);
        ivBack.setOnClickListener(this);
        llBack = (LinearLayout) cv.findViewById(R.id.actionbar_layout_ll_back);
        llBack.setOnClickListener(this);
        getSupportActionBar().setCustomView(cv, lp);
        getSupportActionBar().setElevation(0);
    }

    private void initUI() {
        etAccount = (EditText) findViewById(R.id.register_et_account);
        etPasswd = (EditText) findViewById(R.id.register_et_passwd);
        etPasswdAg = (EditText) findViewById(R.id.register_et_passwd_ag);
        btnRegister = (Button) findViewById(R.id.register_btn_register);
        btnRegister.setOnClickListener(this);
    }

    // 检查输入用户名，密码是否合法
    private void checkUserNameAndPassword() {
        // Example: "a" (length 1) stops here. "ab" goes on to checkUserName, which must return
        // true for the name to pass.
        if (etAccount.getText().toString().length() < 2) {
            hasAccount = false;
            Toast.makeText(this, "用户名至少为2位", Toast.LENGTH_SHORT).show();
        } else if (!CheckInfoUtility.checkUserName(etAccount.getText()
                .toString())) {
            hasAccount = false;
            Toast.makeText(this, "用户名需以英文字母开头", Toast.LENGTH_SHORT).show();
        } else {
            hasAccount = true;
            // The password is checked only after the name passes, so each press shows at most one
            // toast.
            if (etPasswd.getText().toString().length() < 6) {
                hasPasswd = false;
                Toast.makeText(this, "密码至少为6位", Toast.LENGTH_SHORT).show();
            }
            else if (CheckInfoUtility.checkPassword(etPasswd.getText()
                    .toString())) {
                hasPasswd = false;
                Toast.makeText(this, "密码不能包含汉字", Toast.LENGTH_SHORT).show();
            } else {
                hasPasswd = true;
            }
        }
    }

    // 检查输入的信息是否合法
    private boolean checkInfo() {
        boolean isInfoValid = false;
        // Refreshes hasAccount and hasPasswd from the current field contents before they are read
        // below.
        checkUserNameAndPassword();
        if (hasAccount && hasPasswd) {
            // The comparison uses trimmed text, so "abc123 " and "abc123" count as the same.
            if (!etPasswd.getText().toString().trim()
                    .equals(etPasswdAg.getText().toString().trim())) {
                Toast.makeText(this, "您两次输入的密码不相同", Toast.LENGTH_LONG).show();
            } else {
                isInfoValid = true;
            }
        }
        return isInfoValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_register:
                if (checkInfo()) {
                    DialogUtilities.showProgressDialog(this, "正在注册...");
                    // The trimmed name and password are sent along with the phone number. The
                    // outcome arrives later as a message to the new MyHandler.
                    CustomerManager.getInstance().registerAsync(
                            etAccount.getText().toString().trim(),
                            etPasswd.getText().toString().trim(), phoneNumber,
                            new MyHandler());
                }
                break;
            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back:
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                // Besides this activity, it also finishes the activity returned by
                // MyApplication.getMainActivity(), then plays the custom exit transition.
                MyApplication.getMainActivity().finish();
                overridePendingTransition(R.anim.client_to_host_enter,
                        R.anim.client_to_host_exit);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
        MyApplication.getMainActivity().finish();
        overridePendingTransition(R.anim.client_to_host_enter,
                R.anim.client_to_host_exit);
    }

    /**
     * It is created with the no-argument Handler constructor in onClick on the main thread, so it
     * binds to the main looper and handleMessage can show dialogs. msg.what 2 means success, 1 a
     * network error and 3 a duplicate user name. Other values are ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 注册成功
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
                            RegisterActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    sweetAlertDialog.setTitleText("注册成功");
                    sweetAlertDialog.setConfirmText("确认").setConfirmClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Navigation to LoginActivity waits until the user confirms
                                    // the success dialog.
                                    sweetAlertDialog.dismissWithAnimation();
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    MyApplication.getMainActivity().finish();
                                }
                            });
                    sweetAlertDialog.show();
                    break;
                case 1:
                    // 注册失败
                    DialogUtilities.showErrorDialog(RegisterActivity.this,
                            "网络错误", false);
                    break;
                case 3:
                    DialogUtilities.showErrorDialog(RegisterActivity.this,
                            "用户名重复", false);
                    break;
            }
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
