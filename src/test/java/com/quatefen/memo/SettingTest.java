/*
 * Tests two switches of the settings screen. Clearing the cache is confirmed in a dialog and must
 * empty the record table and delete files in the cache folder. The gesture-lock switch starts a
 * setup or cancel screen for a result, and the test draws on it with draw, then hands the result
 * back. The switch's private toggleOn field and the stored lock flag must follow: result 2 from
 * setup turns both on, and result 1 from cancel turns both off.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quatefen.memo.activity.LockCancelActivity;
import com.quatefen.memo.activity.LockSetupActivity;
import com.quatefen.memo.activity.SettingActivity;
import com.quatefen.memo.databaseutilities.DataBaseManager;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

public class SettingTest extends MemoTestBase {

    @Test
    public void clearCacheDeletesTheRecordsAndCachedImages() throws Exception {
        DataBaseManager.getInstance().getRecordDBUtilities().insertRecordList(
                Collections.singletonList(record(1, "0", "null", "MemoServer/files/1.3gp")));
        File cached = new File(cacheDir(), "cached.jpg");
        cacheDir().mkdirs();
        cached.createNewFile();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_ll_clearCache);
        confirm(waitForDialog("您确认删除本地缓存？"));
        waitForDialog("完成");
        assertEquals(0, DatabaseUtils.queryNumEntries(
                DataBaseManager.getInstance().getRecordDBUtilities().getReadableDatabase(), "record"));
        assertFalse(cached.exists());
    }

    /** Draws a gesture through the given points (0 to 8, row by row) on the lock screen. */
    static void draw(Activity lock, int... points) {
        advance(100);
        View view = lock.findViewById(R.id.lock_gesture_view);
        for (int i = 0; i < points.length; i++) {
            // The first point presses, the last releases, and those between move; with a single
            // point only a press is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point is the centre of its cell in a 3 by 3 grid: point 5 is column 5 % 3 = 2
            // and row 5 / 3 = 1, giving x = width * 5 / 6 and y = height * 3 / 6.
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    view.getWidth() * (points[i] % 3 * 2 + 1) / 6f, view.getHeight() * (points[i] / 3 * 2 + 1) / 6f, 0));
        }
        // Runs what the touches posted to the main looper, so toasts and results are in place when
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gestureLockTurnsOnAfterTwoEqualDrawingsAndOffAfterTheRightOne() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toggle = setting.findViewById(R.id.switch_gesture);
        click(setting, R.id.switch_gesture);
        ShadowActivity.IntentForResult opened = shadowOf(setting).getNextStartedActivityForResult();
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, opened.intent).setup().get();
        draw(setup, 0, 1, 2, 5);
        // Differs from the first drawing only in its last point, 4 instead of 5; the next two
        // equal drawings then set the pattern.
        draw(setup, 0, 1, 2, 4);
        assertEquals("两次绘制不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2, 5);
        assertEquals(2, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
        // Robolectric does not hand the result back by itself, so the same intent and code 2 are
        // fed to the settings screen.
        shadowOf(setting).receiveResult(opened.intent, 2, null);
        assertEquals(true, field(toggle, "toggleOn"));
        assertEquals("1", SharedPreferenceUtility.getIsLock());

        click(setting, R.id.switch_gesture);
        opened = shadowOf(setting).getNextStartedActivityForResult();
        LockCancelActivity cancel = Robolectric.buildActivity(LockCancelActivity.class, opened.intent).setup().get();
        // The diagonal 0, 4, 8 is not the saved 0, 1, 2, 5, so the screen must stay open.
        draw(cancel, 0, 4, 8);
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(cancel.isFinishing());
        draw(cancel, 0, 1, 2, 5);
        assertEquals(1, shadowOf(cancel).getResultCode());
        shadowOf(setting).receiveResult(opened.intent, 1, null);
        assertEquals(false, field(toggle, "toggleOn"));
        assertEquals("0", SharedPreferenceUtility.getIsLock());
    }
}
