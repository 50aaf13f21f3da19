/*
 * Tests the two playback screens, each built from a memo passed as a recordItemInfo extra. The
 * photo detail screen loads its photo from the local test server, shows the date, place and label,
 * and plays the memo's voice. The audio screen plays and pauses while its disc turns. Playback
 * goes through ShadowMediaPlayer, with media info registered for each URL a screen opens. Each
 * test ends by destroying the activity and checking that the player reached END.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quatefen.memo.activity.AudioPlayActivity;
import com.quatefen.memo.activity.PhotoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class PlayTest extends MemoTestBase {

    @Test
    public void photoMemoShowsTheServersPhotoItsDateAndPlaceAndPlaysItsVoice() throws Exception {
        // Written into the server's file directory so that the photo path MemoServer/files/1_p.jpg
        // has a 48x30 image to return.
        FileOutputStream out = new FileOutputStream(new File(serverFiles, "1_p.jpg"));
        Bitmap.createBitmap(48, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // MediaInfo(5000, 500) gives this clip a 5000 ms duration and a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://memo-server.example/MemoServer/files/1_v.3gp"),
                new ShadowMediaPlayer.MediaInfo(5000, 500));
        ActivityController<PhotoDetailActivity> controller = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent()
                .putExtra("recordItemInfo", record(1, "0", "MemoServer/files/1_p.jpg", "MemoServer/files/1_v.3gp"))).setup();
        PhotoDetailActivity detail = controller.get();
        // The button stays disabled until the player has prepared.
        assertFalse("no press before the voice is ready", detail.findViewById(R.id.btn_microphone).isEnabled());
        final NetworkImageView photo = (NetworkImageView) detail.findViewById(R.id.photo_detail_iv_file_play);
        // A width of 48 tells the downloaded bitmap apart from any placeholder drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48;
            }
        });
        // The date, a newline and the place, with the place shown readable instead of in the form
        // record() stores it.
        assertEquals("2026-12-01 10:00:00\n北京", ((TextView) detail.findViewById(R.id.tv_tag_info)).getText().toString());
        assertEquals("标签1", ((TextView) detail.findViewById(R.id.tv_lable_info)).getText().toString());
        // The screen's own player, read by reflection so that its shadow's state can still be
        // checked after destroy.
        MediaPlayer player = (MediaPlayer) field(detail, "mediaPlayer");
        // Each press toggles between play and pause.
        click(detail, R.id.btn_microphone);
        assertTrue(player.isPlaying());
        click(detail, R.id.btn_microphone);
        assertFalse(player.isPlaying());
        controller.pause().stop().destroy();
        // END means the screen released the player while being destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void voiceMemoPlaysAndPausesWithTheDiscTurning() throws Exception {
        // The audio screen asks for a URL on a different host from the photo screen, so the info
        // is registered under that host: 60000 ms long, 500 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app-server.example/MemoServer/files/2_v.3gp"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, new Intent()
                .putExtra("recordItemInfo", record(2, "1", "null", "MemoServer/files/2_v.3gp"))).setup();
        AudioPlayActivity audio = controller.get();
        View play = audio.findViewById(R.id.btn_microphone_play);
        View disc = audio.findViewById(R.id.iv_microphone_play);
        // The play button stays hidden while the player prepares.
        assertEquals(View.INVISIBLE, play.getVisibility());
        // 600 ms of frames passes the 500 ms preparation delay.
        advance(600);
        assertEquals(View.VISIBLE, play.getVisibility());

        MediaPlayer player = (MediaPlayer) field(audio, "mediaPlayer");
        click(audio, R.id.btn_microphone_play);
        assertTrue(player.isPlaying());
        // A second of frames while playing must turn the disc away from 0.
        advance(1000);
        float turned = disc.getRotation();
        assertNotEquals(0f, turned, 0.01f);
        click(audio, R.id.btn_microphone_play);
        assertFalse(player.isPlaying());
        // Another second while paused must leave the rotation where it stopped, within 0.01.
        advance(1000);
        assertEquals(turned, disc.getRotation(), 0.01f);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
