/*
 * Verifies a phone number with a six-digit code sent by SMS from this device, then either
 * continues registration or resets the account password. The launching intent supplies action
 * ("register" or "resetPassword") and phoneNumber. The get-code button generates and sends the
 * code, and the next button compares the typed code with it. For registration the number is
 * forwarded to RegisterActivity. For a reset, the new password fields are shown and, once
 * validated, CustomerManager.reSetPassword is called with a handler whose message codes drive the
 * result dialogs.
 */
package com.quatefen.memo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerinfo.CustomerManager;
import com.quatefen.memo.utilities.ActionbarUtility;
import com.quatefen.memo.utilities.CheckInfoUtility;
import com.quatefen.memo.utilities.DialogUtilities;

import java.util.Random;

/**
 * 短信验证码：注册时验证后进入RegisterActivity，找回密码时验证后设置新密码
 */
public class VerifyPhoneVerificationActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "VerifyPhoneVerificationActivity";

    private EditText etCode;
    private EditText etPasswd;
    private EditText etPasswdAg;

    private String action;
    private String phoneNumber;
    //发送给用户的验证码
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_verification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the starting intent must carry extras including
        // action and phoneNumber.
        action = intent.getExtras().getString("action");
        phoneNumber = intent.getExtras().getString("phoneNumber");

        ActionbarUtility.setActionbarTitle(this, "验证手机号", this);
        initUI();
    }

    private void initUI() {
        etCode = (EditText) findViewById(R.id.verify_et_code);
        etPasswd = (EditText) findViewById(R.id.verify_et_passwd);
        etPasswdAg = (EditText) findViewById(R.id.verify_et_passwd_ag);
        findViewById(R.id.verify_btn_get_code).setOnClickListener(this);
        findViewById(R.id.verify_btn_next).setOnClickListener(this);
        //找回密码时同时填写新密码
        if ("resetPassword".equals(action)) {
            // Only the reset flow shows the password fields; with any other action they keep the
            // visibility the layout gives them.
            findViewById(R.id.verify_ll_passwd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 生成6位验证码并以短信发送到手机号
     */
    private void sendVerificationCode() {
        // nextInt(1000000) yields 0 to 999999 and %06d pads it to six digits, e.g. 4821 becomes
        // "004821"; each press replaces the previous code, so only the latest one is accepted.
        verificationCode = String.format("%06d", new Random().nextInt(1000000));
        // The SMS goes out through the default SmsManager with no sent or delivery intents, so the
        // toast below confirms only that sending was requested.
        SmsManager.getDefault().sendTextMessage(phoneNumber, null,
                "您的Memo日记验证码是" + verificationCode, null, null);
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
    }

    private boolean checkCode() {
        // The typed code is trimmed; until the get-code button has been pressed verificationCode
        // is null, and no non-empty input equals it.
        String code = etCode.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!code.equals(verificationCode)) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        String passwd = etPasswd.getText().toString();
        // Checks run in order and the first failure shows its toast: length under 6, then any
        // Chinese character, then a mismatch between the trimmed password and its trimmed repeat.
        // Length is measured before trimming.
        if (passwd.length() < 6) {
            Toast.makeText(this, "密码至少为6位", Toast.LENGTH_SHORT).show();
        } else if (CheckInfoUtility.checkPassword(passwd)) {
            Toast.makeText(this, "密码不能包含汉字", Toast.LENGTH_SHORT).show();
        } else if (!passwd.trim().equals(etPasswdAg.getText().toString().trim())) {
            Toast.makeText(this, "您两次输入的密码不相同", Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back:
                finish();
                break;
            case R.id.verify_btn_get_code:
                sendVerificationCode();
                break;
            case R.id.verify_btn_next:
                // An empty or wrong code stops here for both flows.
                if (!checkCode()) {
                    break;
                }
                // Registration never looks at the password fields; any action other than
                // "register" is treated as a password reset.
                if ("register".equals(action)) {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("phoneNumber", phoneNumber);
                    startActivity(intent);
                    overridePendingTransition(R.anim.host_to_client_enter, R.anim.host_to_client_exit);
                    // This screen finishes after starting RegisterActivity, so going back from
                    // there does not return here.
                    finish();
                } else if (checkPassword()) {
                    DialogUtilities.showProgressDialog(this, "正在修改...");
                    // The trimmed password is sent; the progress dialog stays up until MyHandler
                    // handles the reply.
                    CustomerManager.getInstance().reSetPassword(phoneNumber,
                            etPasswd.getText().toString().trim(), new MyHandler());
                }
                break;
            default:
                break;
        }
    }

    /**
     * reSetPassword的结果：2成功，3失败，1网络错误
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only code 2 calls dismissDialog before its dialog; codes 3 and 1 go straight to
            // showErrorDialog, and any other code is ignored.
            switch (msg.what) {
                case 2:
                    DialogUtilities.dismissDialog();
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
                            VerifyPhoneVerificationActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    sweetAlertDialog.setTitleText("修改成功");
                    sweetAlertDialog.setConfirmText("确认").setConfirmClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    startActivity(new Intent(VerifyPhoneVerificationActivity.this,
                                            LoginActivity.class));
                                    finish();
                                    // After the success dialog is confirmed, both this screen and
                                    // the activity returned by
                                    // MyApplication.getFillPhoneNumberActivity are finished, so
                                    // the user lands on LoginActivity.
                                    MyApplication.getFillPhoneNumberActivity().finish();
                                }
                            });
                    sweetAlertDialog.show();
                    break;
                case 3:
                    DialogUtilities.showErrorDialog(VerifyPhoneVerificationActivity.this, "修改失败", false);
                    break;
                case 1:
                    DialogUtilities.showErrorDialog(VerifyPhoneVerificationActivity.this, "网络错误", false);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported to MobclickAgent as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
