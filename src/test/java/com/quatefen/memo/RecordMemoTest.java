/*
 * Tests the memo recording screen end to end. It locates the user and checks the order in which
 * saving asks for an emoji and then for media. It takes a photo through a camera app, records
 * voice, uploads the memo to the local test server and sees the main list refreshed from it. Other
 * tests cover cancelling without login, which deletes the photo and its cached thumbnail, a voice
 * press after the screen was paused, and a photo whose thumbnail cannot be cached. takePhoto and
 * pickAnEmojiAndSave are steps shared by several tests.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatefen.memo.activity.MainActivity;
import com.quatefen.memo.activity.MyApplication;
import com.quatefen.memo.activity.RecordMemoActivity;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.utilities.MD5Utils;
import com.quatefen.memo.utilities.SharedPreferenceUtility;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

public class RecordMemoTest extends MemoTestBase {

    /** The device's media store, as far as handing a camera its output file asks it: the file stays a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Whatever method is called, the reply carries arg, taken as a file path, turned into a
         * file URI under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true tells the framework the provider loaded.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations do nothing: queries and type lookups return null, and inserts,
         * deletes and updates report 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Takes a photo through the camera app that the device offers; returns the camera's file. */
    static File takePhoto(RecordMemoActivity record) throws Exception {
        // Registers MediaProvider under the media store authority, so calls made there reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE makes the capture intent resolve to a
        // camera app on this device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(record.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the tag field holds the focus, as on a device (Robolectric keeps its own)
        shadowOf(record).setCurrentFocus(record.findViewById(R.id.record_memo_tv_add_tag));
        // The add-picture button opens a popup, whose take-picture button starts the camera for a
        // result.
        click(record, R.id.record_memo_menu_layout_btn_add_picture);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_popup_take_picture).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(record).getNextStartedActivityForResult();
        // The app names the output file in EXTRA_OUTPUT, and the test, acting as the camera,
        // writes to that path.
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        // A 1600x1200 JPEG, as a camera would leave it.
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, as from a camera that wrote to EXTRA_OUTPUT, so the
        // app has to read the file it named.
        shadowOf(record).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return photo;
    }

    @Test
    public void recordAMemoUploadItAndSeeTheListRefreshedFromTheServer() throws Exception {
        // The account exists on the server and its credentials are saved locally, so the screen
        // counts as logged in.
        registerOnServer("alice", "13800000000", MD5Utils.getMD5("secret1"));
        SharedPreferenceUtility.saveUserName("alice");
        SharedPreferenceUtility.savePasswdMD5(MD5Utils.getMD5("secret1"));
        Context context = MyApplication.mContext;
        // A GPS location at 39.9, 116.4 becomes the last known location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区");
        // TencentLocationManager keeps a Geocoder in a private field, and its shadow is told to
        // answer reverse lookups with this address.
        Field geocoder = TencentLocationManager.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(TencentLocationManager.getInstance(context)))
                .setFromLocation(Collections.singletonList(address));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_header_iv_header_action);
        // The header action starts the record screen for a result; that intent is reused both to
        // build the screen and to deliver its result back.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        final RecordMemoActivity record = Robolectric.buildActivity(RecordMemoActivity.class, open.intent).setup().get();
        // Location and reverse lookup are asynchronous, so the test waits for the address text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "北京市东城区".equals(((TextView) record.findViewById(R.id.record_memo_tv_address)).getText().toString());
            }
        });
        // Saving with nothing chosen checks for the emoji first.
        click(record, R.id.record_memo_actionbar_layout_tv_actionbar_save);
        assertEquals("请添加表情", ShadowToast.getTextOfLatestToast());
        // With an emoji but no photo or voice, the media check comes next.
        pickAnEmojiAndSave(record);
        assertEquals("请添加照片或者语音", ShadowToast.getTextOfLatestToast());

        takePhoto(record);
        click(record, R.id.record_memo_menu_layout_btn_add_video);
        // A press on the record button that goes down at 0 ms and up at 9 ms; the audio icon must
        // show afterwards.
        record.findViewById(R.id.record_memo_btn_record_audio).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.findViewById(R.id.record_memo_btn_record_audio).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(record.findViewById(R.id.record_memo_iv_audio).isShown());
        type(record, R.id.record_memo_tv_add_tag, "旅行");
        click(record, R.id.record_memo_actionbar_layout_tv_actionbar_save);
        // The upload answers with a success dialog, and confirming it sets result code 10 and
        // finishes the screen.
        confirm(waitForDialog("提交成功"));
        assertEquals(10, shadowOf(record).getResultCode());
        assertTrue(record.isFinishing());

        // Delivering result code 10 back to MainActivity makes it load the list from the server.
        shadowOf(main).receiveResult(open.intent, 10, null);
        final ListView list = (ListView) main.findViewById(R.id.main_lv_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        RecordItemInfo memo = (RecordItemInfo) list.getAdapter().getItem(0);
        // Look 2 is the emoji picked at position 2 in pickAnEmojiAndSave.
        assertEquals("2", memo.getLook());
        // The label and the place come back URL-encoded, so they are decoded before comparing.
        assertEquals("旅行", URLDecoder.decode(memo.getLable(), "UTF-8"));
        assertEquals("北京市东城区", URLDecoder.decode(memo.getWord(), "UTF-8"));
        // The voice path is set, unlike the string "null" that stands for a missing voice.
        assertNotEquals("null", memo.getVoice());
        // The thumbnail path the server returned must fetch a non-empty body.
        assertTrue(get("http://memo-server.example/" + memo.getSmallphoto()).length() > 0);
    }

    @Test
    public void withoutLoginTheScreenPromptsAndCancelDeletesThePhotos() throws Exception {
        // With no saved login, the screen asks; cancel keeps it open without logging in.
        RecordMemoActivity record = Robolectric.buildActivity(RecordMemoActivity.class).setup().get();
        waitForDialog("您还未登录，是否登录").findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        File first = takePhoto(record);
        // A one-second gap gives the second shot a distinct file, as the assertion below requires.
        Thread.sleep(1000);
        File photo = takePhoto(record);
        assertNotEquals("a second photo within the minute keeps the first", first, photo);
        // Two shots leave exactly one thumbnail in the image cache.
        File[] thumbnails = cacheDir().listFiles();
        assertEquals(1, thumbnails.length);
        assertTrue(photo.exists());
        // Cancelling and confirming must delete both the latest photo and its thumbnail.
        click(record, R.id.record_memo_actionbar_layout_tv_cancle);
        confirm(waitForDialog("你确定放弃添加"));
        assertTrue(record.isFinishing());
        assertFalse(photo.exists());
        assertFalse(thumbnails[0].exists());
    }

    static void pickAnEmojiAndSave(RecordMemoActivity record) {
        // The container's first child is the emoji grid, and picking position 2 gives the memo
        // look "2".
        AdapterView<?> emojis = (AdapterView<?>) ((ViewGroup) record.findViewById(R.id.record_memo_fl_container)).getChildAt(0);
        emojis.performItemClick(null, 2, 2);
        click(record, R.id.record_memo_actionbar_layout_tv_actionbar_save);
    }

    @Test
    public void aPressOnTheSpeakPanelAfterAPauseRecordsNoVoice() throws Exception {
        // The controller is kept so the screen can be paused and resumed midway.
        ActivityController<RecordMemoActivity> controller = Robolectric.buildActivity(RecordMemoActivity.class).setup();
        RecordMemoActivity record = controller.get();
        // The tag field is given focus here too, as in takePhoto, before the menu is used.
        shadowOf(record).setCurrentFocus(record.findViewById(R.id.record_memo_tv_add_tag));
        click(record, R.id.record_memo_menu_layout_btn_add_video);
        // The pause and resume happen with the voice panel already open, before any press.
        controller.pause().resume();
        View panel = record.findViewById(R.id.record_memo_ll_speak);
        // A 9 ms press on the speak panel after the pause gets the too-short toast and keeps no
        // voice, so saving still asks for media.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音太短,请长按录音", ShadowToast.getTextOfLatestToast());
        pickAnEmojiAndSave(record);
        assertEquals("请添加照片或者语音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoWhoseThumbnailCannotBeCachedIsNoPhoto() throws Exception {
        // The cache directory's path is taken by a plain file, so no thumbnail can be written
        // there.
        cacheDir().getParentFile().mkdirs();
        assertTrue(cacheDir().createNewFile());
        RecordMemoActivity record = Robolectric.buildActivity(RecordMemoActivity.class).setup().get();
        takePhoto(record);
        // A photo without its cached thumbnail counts as no media at all.
        pickAnEmojiAndSave(record);
        assertEquals("请添加照片或者语音", ShadowToast.getTextOfLatestToast());
    }
}
