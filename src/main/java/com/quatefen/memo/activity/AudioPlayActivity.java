/*
 * Streams one previously recorded voice note from the server and lets the user toggle playback
 * with a single button while a CD image rotates. The RecordItemInfo passed in the launching intent
 * supplies the audio path, which is appended to the server base address and prepared
 * asynchronously, and onPrepared then reveals the play button. isPlaying decides whether each
 * press pauses or starts, it is reset when playback completes, and the player is released in
 * onDestroy.
 */
package com.quatefen.memo.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.customerview.RotateAnimator;

/**
 * 该Activity只播放以前录制的音频
 */
public class AudioPlayActivity extends AppCompatActivity implements
        View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private RecordItemInfo recordItemInfo;

    private TextView tvActionbarTitle;
    private ImageView ivBack;
    private LinearLayout llBack;
    private TextView tvLogin;

    private Button btnPlayer; // 开始播放和暂停播放
    private ImageView ivCDPlayer; // CD旋转图片

    private MediaPlayer mediaPlayer;
    private RotateAnimator rotateAnimator;

    private boolean isPlaying = false;
    private boolean isFirst = true;
    private boolean isPrepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Read before initMediaplayer, which needs its voice path; the intent must carry this
        // extra under the recordItemInfo key.
        recordItemInfo = (RecordItemInfo) getIntent().getSerializableExtra(
                "recordItemInfo");

        // initUI must run before initMediaplayer because onPrepared and onCompletion use the
        // button and the animator it creates.
        initUI();
        initMediaplayer();
        setActionbarTitle();
    }

    private void initUI() {
        ivCDPlayer = (ImageView) findViewById(R.id.iv_microphone_play);
        btnPlayer = (Button) findViewById(R.id.btn_microphone_play);
        btnPlayer.setOnClickListener(this);
        rotateAnimator = new RotateAnimator(this, ivCDPlayer);
    }

    /**
     * 初始化
     */
    private void initMediaplayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // reset puts the new player in the idle state that setDataSource requires.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource("http://app-server.example/"
                    + recordItemInfo.getVoice());
            // prepareAsync returns at once and onPrepared fires when the stream is ready; an
            // exception from setting the source is only printed, and onPrepared is then not
            // reached.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * 准备完成时显示播放按钮
     */
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        btnPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * 播放完成时重置播放状态
     */
    public void onCompletion(MediaPlayer mp) {
        // Clearing isPlaying makes the next press call start again, which replays from the
        // beginning.
        isPlaying = false;
        rotateAnimator.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟数据统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟数据统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; it must not be used after this point.
        mediaPlayer.release();
    }

    private void setActionbarTitle() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout, null);
        tvActionbarTitle = ((TextView) view
                .findViewById(R.id.actionbar_layout_tv_actionbar_title));
        tvActionbarTitle.setText("语音");

        ivBack = (ImageView) view
                .findViewById(R.id.actionbar_layout_iv_back);
        ivBack.setOnClickListener(this);
        llBack = (LinearLayout) view
                .findViewById(R.id.actionbar_layout_ll_back);
        llBack.setOnClickListener(this);

        tvLogin = (TextView) view
                .findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvLogin.setVisibility(View.INVISIBLE);

        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes with the client-to-host transition, while the action bar
        // back views finish without a custom animation.
        finish();
        overridePendingTransition(R.anim.client_to_host_enter,
                R.anim.client_to_host_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_microphone_play: {
                // Each press toggles both the player and the rotation: pause both while playing,
                // otherwise start both.
                if (isPlaying) {
                    mediaPlayer.pause();
                    rotateAnimator.pause();
                    isPlaying = false;
                } else if (!isPlaying) {
                    mediaPlayer.start();
                    rotateAnimator.play();
                    isPlaying = true;
                }
                break;
            }
            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back: {
                finish();
                break;
            }
        }

    }
}
