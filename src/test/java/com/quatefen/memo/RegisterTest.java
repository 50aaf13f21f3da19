/*
 * Drives registration end to end against a server that already holds bob with phone 13900000000. A
 * taken phone is refused with a dialog, a wrong SMS code with a toast, and a taken user name with
 * a dialog before carol is registered. The static helpers verifyPhone and smsCode are shared with
 * ResetPasswordTest, whose flow uses the same phone and code screens.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.quatefen.memo.activity.FillPhoneNumberActivity;
import com.quatefen.memo.activity.LoginActivity;
import com.quatefen.memo.activity.MainActivity;
import com.quatefen.memo.activity.RegisterActivity;
import com.quatefen.memo.activity.VerifyPhoneVerificationActivity;
import com.quatefen.memo.utilities.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class RegisterTest extends MemoTestBase {

    /** Enters the phone number on the fill-phone screen and opens the SMS-code screen it leads to. */
    static VerifyPhoneVerificationActivity verifyPhone(final FillPhoneNumberActivity fill, String phone) throws Exception {
        type(fill, R.id.fill_phone_number_et_phoneNumber, phone);
        click(fill, R.id.fill_phone_number_btn_next);
        // The phone check answers asynchronously, so the test waits until a new activity has been
        // started; peeking leaves that intent queued.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(fill).peekNextStartedActivity() != null;
            }
        });
        VerifyPhoneVerificationActivity verify = next(fill, VerifyPhoneVerificationActivity.class);
        click(verify, R.id.verify_btn_get_code);
        // Pressing get-code must send an SMS, captured by Robolectric's SmsManager shadow, to the
        // number typed above.
        assertEquals(phone, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        return verify;
    }

    /** The code that the last SMS carried. */
    static String smsCode() {
        // Every digit of the SMS text is kept and the rest dropped, so a text "code 482913" gives
        // "482913"; any other digits in the message would be glued on.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().replaceAll("\\D", "");
    }

    @Test
    public void registerGoesThroughPhoneCheckSmsCodeAndAccount() throws Exception {
        registerOnServer("bob", "13900000000", MD5Utils.getMD5("secret1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.actionbar_layout_tv_actionbar_right);
        FillPhoneNumberActivity fill = next(login, FillPhoneNumberActivity.class);
        type(fill, R.id.fill_phone_number_et_phoneNumber, "13900000000");
        click(fill, R.id.fill_phone_number_btn_next);
        confirm(waitForDialog("该手机号已经被注册"));

        VerifyPhoneVerificationActivity verify = verifyPhone(fill, "13800000000");
        String code = smsCode();
        // Types a code sure to be wrong: if the real one is 000000 the test enters 111111,
        // otherwise 000000.
        type(verify, R.id.verify_et_code, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.verify_btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.verify_et_code, code);
        click(verify, R.id.verify_btn_next);

        RegisterActivity register = next(verify, RegisterActivity.class);
        type(register, R.id.register_et_account, "bob");
        type(register, R.id.register_et_passwd, "secret2");
        type(register, R.id.register_et_passwd_ag, "secret2");
        click(register, R.id.register_btn_register);
        confirm(waitForDialog("用户名重复"));
        type(register, R.id.register_et_account, "carol");
        click(register, R.id.register_btn_register);
        confirm(waitForDialog("注册成功"));
        next(register, LoginActivity.class);
        // MemoServer's login answers 0001 only when the stored password equals the one given, so
        // this shows the app sent the MD5 of secret2 when it registered carol.
        assertEquals("{\"msg\":\"0001\"}", get("http://memo-server.example/MemoServer/online/login?username=carol&password="
                + MD5Utils.getMD5("secret2")));
    }
}
