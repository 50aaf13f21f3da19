/*
 * Tests the login and registration screens against the local test server. It covers a wrong
 * password followed by the right one, the input rules both screens share, and a login with the
 * server unreachable. Login results arrive asynchronously, so outcomes are awaited by dialog title
 * or by the activity finishing. The input rules are checked synchronously, because each rejected
 * input only shows a toast.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quatefen.memo.activity.LoginActivity;
import com.quatefen.memo.activity.MainActivity;
import com.quatefen.memo.activity.RegisterActivity;
import com.quatefen.memo.utilities.MD5Utils;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends MemoTestBase {

    @Test
    public void loginRefusesAWrongPasswordThenOpensTheMainScreen() throws Exception {
        // The server stores the account with the MD5 of the password, the same form the app is
        // expected to save after logging in.
        registerOnServer("alice", "13800000000", MD5Utils.getMD5("secret1"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One 20 ms frame lets the first layout pass run, so the view positions read below are
        // real.
        advance(20);
        View bar = login.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        int[] barTop = new int[2], accountTop = new int[2];
        bar.getLocationInWindow(barTop);
        login.findViewById(R.id.login_et_account).getLocationInWindow(accountTop);
        // In window coordinates, the account field's top must be at or below the bottom edge of
        // the action bar.
        assertTrue("用户名 under the action bar", accountTop[1] >= barTop[1] + bar.getHeight());
        type(login, R.id.login_et_account, "alice");
        type(login, R.id.login_et_passwd, "wrong12");
        click(login, R.id.login_btn_login);
        // A wrong password shows a dialog, which is confirmed so the same screen can try again.
        confirm(waitForDialog("密码错误"));

        type(login, R.id.login_et_passwd, "secret1");
        click(login, R.id.login_btn_login);
        // Success finishes the login screen, and polling isFinishing waits out the network round
        // trip.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The account name and the password hash are left in shared preferences.
        assertEquals("alice", SharedPreferenceUtility.getUserName());
        assertEquals(MD5Utils.getMD5("secret1"), SharedPreferenceUtility.getPasswdMD5());
    }

    @Test
    public void loginAndRegisterInputRulesShowOneToastAndSendNothing() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phoneNumber", "13800000000")).setup().get();
        // Each row holds an account, a password and the expected toast, and every row is tried on
        // both screens.
        String[][] cases = {{"a", "secret1", "用户名至少为2位"}, {"1alice", "secret1", "用户名需以英文字母开头"},
                {"alice", "12345", "密码至少为6位"}, {"alice", "密码secret", "密码不能包含汉字"}};
        for (String[] c : cases) {
            for (Activity activity : new Activity[]{login, register}) {
                boolean isLogin = activity == login;
                type(activity, isLogin ? R.id.login_et_account : R.id.register_et_account, c[0]);
                type(activity, isLogin ? R.id.login_et_passwd : R.id.register_et_passwd, c[1]);
                // Taking the count before the click lets the test insist on exactly one new toast,
                // not just on the right latest text.
                int shown = ShadowToast.shownToastCount();
                click(activity, isLogin ? R.id.login_btn_login : R.id.register_btn_register);
                assertEquals(shown + 1, ShadowToast.shownToastCount());
                assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            }
        }
        // A valid account and password with a differing confirmation field is also caught locally.
        type(register, R.id.register_et_account, "alice");
        type(register, R.id.register_et_passwd, "secret1");
        type(register, R.id.register_et_passwd_ag, "secret2");
        click(register, R.id.register_btn_register);
        assertEquals("您两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
        // No dialog appeared anywhere in this test, so none of these inputs got as far as a result
        // dialog or a network-error dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aServerThatIsDownGivesTheNetworkErrorDialog() throws Exception {
        // The proxy now points at a closed port, so the login request is refused and the
        // network-error dialog follows.
        serverDown();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_account, "alice");
        type(login, R.id.login_et_passwd, "secret1");
        click(login, R.id.login_btn_login);
        waitForDialog("网络错误");
    }
}
