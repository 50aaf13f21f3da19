/*
 * Collects a phone number, checks its format locally, then asks the server whether it is already
 * registered before moving on to the verification screen. The action extra decides which answer
 * lets the user continue: with register an unregistered number proceeds, with any other value a
 * registered number proceeds, and the opposite answer shows an error dialog. The server reply
 * arrives as a Message on MyHandler, which passes action and the field's current text to
 * VerifyPhoneVerificationActivity.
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

public class FillPhoneNumberActivity extends ActionBarActivity implements
        View.OnClickListener {
    private static final String TAG = "FillPhoneNumberActivity";

    private TextView tvActionbarTitle;
    private ImageView ivBack;
    private LinearLayout llBack;
    private TextView tvLogin;

    private EditText etPhoneNumber;
    private Button btnNext;

    /**
     * Progress dialog shown by checkIsNext; MyHandler dismisses it only on the branches that open
     * the next screen.
     */
    SweetAlertDialog dialog;


    /**
     * Flow name from the launching intent; only the value register is compared, and any other
     * value, including null, takes the non-register branches.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_phone_umber);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setActionbarTitle();

        initUI();

        MyApplication.setFillPhoneNumberActivity(this);

        Intent intent = getIntent();
        // getExtras must not be null, so this activity has to be started with an extras bundle.
        action = intent.getExtras().getString("action");

    }

    private void setActionbarTitle() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout, null);
        tvActionbarTitle = (TextView) view
                .findViewById(R.id.actionbar_layout_tv_actionbar_title);
        tvActionbarTitle.setText("填写手机号");

        tvLogin = (TextView) view
                .findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvLogin.setVisibility(View.INVISIBLE);

        ivBack = (ImageView) view
                .findViewById(R.id.actionbar_layout_iv_back);
        ivBack.setOnClickListener(this);
        llBack = (LinearLayout) view
                .findViewById(R.id.actionbar_layout_ll_back);
        llBack.setOnClickListener(this);

        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setElevation(0);
    }

    private void initUI() {
        etPhoneNumber = (EditText) findViewById(R.id.fill_phone_number_et_phoneNumber);
        btnNext = (Button) findViewById(R.id.fill_phone_number_btn_next);
        btnNext.setOnClickListener(this);
    }

    /**
     *
     * @return 填写的手机号是否正确
     */
    public boolean checkPhoneNumber() {
        // Returns true only when CheckInfoUtility accepts the text; on failure a long toast is
        // shown and false is returned.
        boolean flag = true;
        if (!CheckInfoUtility.isPhoneNumber(etPhoneNumber.getText().toString())) {
            Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_LONG).show();
            flag = false;
        }
        return flag;
    }

    /**
     * 向服务器查询手机号的注册状态
     */
    public void checkIsNext() {
        // The dialog is kept so MyHandler can dismiss it; MyHandler is created here on the UI
        // thread, so its messages are handled there.
        dialog = DialogUtilities.showProgressDialog(this, "正在验证手机号");
        CustomerManager.getInstance().checkPhoneNumberAsync(
                etPhoneNumber.getText().toString(), new MyHandler());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back: {
                finish();
                break;
            }
            case R.id.fill_phone_number_btn_next: {
                // The server query only runs after the local format check passes.
                if (checkPhoneNumber()) {
                    checkIsNext();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the result code sent by checkPhoneNumberAsync; codes other than 72, 65 and 1 are
     * ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 72: // 填写的手机号已经注册
                    // In the registration flow a registered number is rejected; in any other flow
                    // it goes on to verification with the same action and the number.
                    if ("register".equals(action)) { // 注册检测
                        DialogUtilities.showErrorDialog(FillPhoneNumberActivity.this, "该手机号已经被注册", false);
                    } else {
                        dialog.dismissWithAnimation();
                        Intent intent = new Intent(FillPhoneNumberActivity.this,
                                VerifyPhoneVerificationActivity.class);
                        intent.putExtra("action", action);
                        // The field text as it is when the reply arrives is passed on as
                        // phoneNumber.
                        intent.putExtra("phoneNumber", etPhoneNumber.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.host_to_client_enter,
                                R.anim.host_to_client_exit);
                    }
                    break;
                case 65: { // 填写的手机号未注册
                    // Mirror of case 72: the registration flow goes on only for an unregistered
                    // number, and other flows reject it.
                    if ("register".equals(action)) { // 注册检测
                        dialog.dismissWithAnimation();
                        Intent intent = new Intent(FillPhoneNumberActivity.this,
                                VerifyPhoneVerificationActivity.class);
                        intent.putExtra("action", action);
                        intent.putExtra("phoneNumber", etPhoneNumber.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.host_to_client_enter,
                                R.anim.host_to_client_exit);
                    } else {
                        DialogUtilities.showErrorDialog(FillPhoneNumberActivity.this, "该手机号未被注册", false);
                    }
                    break;
                }
                case 1: {
                    // Code 1 shows the network error dialog in either flow.
                    DialogUtilities.showErrorDialog(FillPhoneNumberActivity.this, "网络错误", false);
                    break;
                }
                default:
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 友盟数据统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟数据统计
        MobclickAgent.onPause(this);
    }

}
