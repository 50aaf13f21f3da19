/*
 * Resets bob's password through the find-password link, which reuses the phone and SMS-code
 * screens of registration. An unregistered phone is refused with a dialog, and two different new
 * passwords with a toast. Matching ones bring a success dialog that also closes the phone screen
 * and leads to a fresh login screen. Logging in there with the new password must finish that
 * screen and store bob as the user name.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatefen.memo.activity.FillPhoneNumberActivity;
import com.quatefen.memo.activity.LoginActivity;
import com.quatefen.memo.activity.VerifyPhoneVerificationActivity;
import com.quatefen.memo.utilities.MD5Utils;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ResetPasswordTest extends MemoTestBase {

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        registerOnServer("bob", "13900000000", MD5Utils.getMD5("secret1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_find_password);
        FillPhoneNumberActivity fill = next(login, FillPhoneNumberActivity.class);
        type(fill, R.id.fill_phone_number_et_phoneNumber, "13700000000");
        click(fill, R.id.fill_phone_number_btn_next);
        confirm(waitForDialog("该手机号未被注册"));

        VerifyPhoneVerificationActivity verify = RegisterTest.verifyPhone(fill, "13900000000");
        // smsCode reads the last SMS, the one verifyPhone just had sent to 13900000000.
        type(verify, R.id.verify_et_code, RegisterTest.smsCode());
        type(verify, R.id.verify_et_passwd, "newpass1");
        type(verify, R.id.verify_et_passwd_ag, "newpass2");
        click(verify, R.id.verify_btn_next);
        assertEquals("您两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.verify_et_passwd_ag, "newpass1");
        click(verify, R.id.verify_btn_next);
        confirm(waitForDialog("修改成功"));
        assertTrue(fill.isFinishing());

        final LoginActivity again = next(verify, LoginActivity.class);
        type(again, R.id.login_et_account, "bob");
        type(again, R.id.login_et_passwd, "newpass1");
        click(again, R.id.login_btn_login);
        // The login answers asynchronously; the screen finishing is taken as the sign that it
        // succeeded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("bob", SharedPreferenceUtility.getUserName());
    }
}
