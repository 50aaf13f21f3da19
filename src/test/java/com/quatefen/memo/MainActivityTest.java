/*
 * Tests the main memo list. Memos already in the local database show newest first and open the
 * screen that fits them, and a back press warns before exiting. A refresh adds only the memos the
 * list lacks, above the ones it already shows. Records are seeded through DataBaseManager and the
 * list fills asynchronously, so each test polls the adapter count before looking at items.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quatefen.memo.activity.AudioPlayActivity;
import com.quatefen.memo.activity.MainActivity;
import com.quatefen.memo.activity.PhotoDetailActivity;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.databaseutilities.DataBaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class MainActivityTest extends MemoTestBase {

    @Test
    public void launchShowsSavedMemosNewestFirstAndOpensThem() throws Exception {
        // Record 1 has a photo path and no voice, and record 2 has a voice path and no photo; the
        // string "null" marks the missing one.
        DataBaseManager.getInstance().getRecordDBUtilities().insertRecordList(Arrays.asList(
                record(1, "0", "MemoServer/files/1.jpg", "null"), record(2, "3", "null", "MemoServer/files/2.3gp")));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.main_lv_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The ListView creates child rows only once it has been measured and laid out, so
        // getChildAt works below only after these calls.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        // Record 2, the later one by both date and id, is at position 0.
        assertEquals(2, ((RecordItemInfo) list.getAdapter().getItem(0)).getId());
        // Row 1 is record 1, whose label record() stored percent-encoded; the row must show it in
        // readable form.
        TextView lable = (TextView) list.getChildAt(1).findViewById(R.id.record_item_tv_lable);
        assertEquals("标签1", lable.getText().toString());

        // Position 0 is the voice-only record 2, which opens the audio player with the record
        // passed as a serializable extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent voice = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals(2, ((RecordItemInfo) voice.getSerializableExtra("recordItemInfo")).getId());
        // Position 1, the photo record, opens the photo detail screen instead.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(PhotoDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only warns with a toast instead of closing the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshingAddsOnlyTheMemosTheListDoesNotShowYetOnTop() throws Exception {
        DataBaseManager.getInstance().getRecordDBUtilities().insertRecordList(Arrays.asList(record(1, "0", "null", "v1")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.main_lv_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The database now holds record 1 again plus record 3, and the refresh must not duplicate
        // record 1.
        DataBaseManager.getInstance().getRecordDBUtilities().insertRecordList(Arrays.asList(
                record(1, "0", "null", "v1"), record(3, "2", "null", "v3")));
        ((Handler) field(main, "handler")).sendEmptyMessage(7);
        // Waiting for any change from 1, instead of for exactly 2, lets a wrong count fail the
        // assertion below instead of timing out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() != 1;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        // Record 3 lands on top, with record 1 kept below it.
        assertEquals(3, ((RecordItemInfo) list.getAdapter().getItem(0)).getId());
        assertEquals(1, ((RecordItemInfo) list.getAdapter().getItem(1)).getId());
    }
}
