/*
 * Tests the personal center screen in both states. Logged out, it hides the exit button and its
 * icon leads to login. Logged in, it shows the user name. Logging out after confirming clears the
 * saved credentials, the local memo table and the cached images, then opens login.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.quatefen.memo.activity.LoginActivity;
import com.quatefen.memo.activity.MainActivity;
import com.quatefen.memo.activity.PersonCenterActivity;
import com.quatefen.memo.databaseutilities.DataBaseManager;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Collections;

public class PersonCenterTest extends MemoTestBase {

    @Test
    public void showsTheLoginEntryOrTheUserAndLogOutClearsEverything() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        assertEquals(View.GONE, center.findViewById(R.id.person_center_btn_exit).getVisibility());
        click(center, R.id.person_center_iv_app_icon);
        next(center, LoginActivity.class);

        // Seed a logged-in state: a saved name and password hash, one local record and one file in
        // the image cache.
        SharedPreferenceUtility.saveUserName("alice");
        SharedPreferenceUtility.savePasswdMD5("5eb65d433a752f20d1da4eb86c784c8a");
        DataBaseManager.getInstance().getRecordDBUtilities().insertRecordList(
                Collections.singletonList(record(1, "0", "null", "MemoServer/files/1.3gp")));
        File cached = new File(cacheDir(), "cached.jpg");
        cacheDir().mkdirs();
        cached.createNewFile();
        // A fresh screen is built so that it reads the seeded state.
        center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        assertEquals("alice", ((TextView) center.findViewById(R.id.person_center_tv_loginOrLogout)).getText().toString());
        click(center, R.id.person_center_btn_exit);
        confirm(waitForDialog("确认退出该帐号？"));
        next(center, LoginActivity.class);
        assertEquals("", SharedPreferenceUtility.getUserName());
        assertEquals("", SharedPreferenceUtility.getPasswdMD5());
        // queryNumEntries counts the rows in the record table, which must now be empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(
                DataBaseManager.getInstance().getRecordDBUtilities().getReadableDatabase(), "record"));
        // The cached image file must be gone as well.
        assertFalse(cached.exists());
    }
}
