/*
 * Shows one diary record passed in the launching intent: its photo loaded over the network, its
 * date with decoded text, its decoded label, and a button that plays its voice clip. onCreate
 * builds the action bar, reads the record, then runs initUI before initMediaplayer, because
 * initMediaplayer disables btnAudio, which initUI looks up. The MediaPlayer prepares in the
 * background. onPrepared enables the button, onClick switches between start and pause using
 * isPlaying, onCompletion clears that flag, and onDestroy releases the player.
 */
package com.quatefen.memo.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.utilities.ImageLoaderUtility;

import java.net.URLDecoder;

public class PhotoDetailActivity extends ActionBarActivity implements OnClickListener,
		OnBufferingUpdateListener, OnPreparedListener, OnCompletionListener {

	/**
	 * Whether the last button press started playback. onClick sets it both ways and onCompletion
	 * clears it, so the next press always picks the right call.
	 */
	private boolean isPlaying = false;
	private TextView tvTagInfo, tvLableInfo;
	private Button btnAudio;
	private RecordItemInfo recordItemInfo;
	private NetworkImageView ivPlay;
	private MediaPlayer mediaPlayer; // 媒体播放器
	private TextView tvActionbarTitle, tvLogin;
	private ImageView ivBack;
	private LinearLayout llBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setActionbarTitle();
		Intent intent = getIntent();
		// The extra key must match what the launching code put in. initUI reads this object at
		// once, so the intent must carry it.
		recordItemInfo = (RecordItemInfo) intent
				.getSerializableExtra("recordItemInfo");
		// Must run before initMediaplayer, which disables btnAudio and reads the voice path from
		// recordItemInfo.
		initUI();
		initMediaplayer();
	}

	private void initUI() {
		ivPlay = (NetworkImageView) findViewById(R.id.photo_detail_iv_file_play);
		btnAudio = (Button) findViewById(R.id.btn_microphone);
		tvTagInfo = (TextView) findViewById(R.id.tv_tag_info);
		tvLableInfo = (TextView) findViewById(R.id.tv_lable_info);
		btnAudio.setOnClickListener(this);
		// The literal string "null" marks an absent photo, voice or word. With no photo, the image
		// view keeps whatever the layout gives it.
		if (!recordItemInfo.getPhoto().equals("null")) {
			ivPlay.setDefaultImageResId(R.mipmap.net_image_default);
			ivPlay.setErrorImageResId(R.mipmap.net_image_error);
			// The stored photo is a relative path appended to the server base address. The loader
			// shows the default image while the request runs and the error image if it fails.
			ivPlay.setImageUrl("http://memo-server.example/"+recordItemInfo.getPhoto(),
					ImageLoaderUtility.getImageLoader());
		}
		// INVISIBLE rather than GONE keeps the button's space, so the text below does not move.
		if (recordItemInfo.getVoice().equals("null")) {
			btnAudio.setVisibility(View.INVISIBLE);
		}
		if (recordItemInfo.getWord().equals("null")) {
			tvTagInfo.setText(recordItemInfo.getDate());
		} else {
			// Example: a word of "a%20b" shows the date, a line break, then "a b".
			tvTagInfo.setText(recordItemInfo.getDate() + "\n"
					+ URLDecoder.decode(recordItemInfo.getWord()));
		}
		// The label has no "null" check and is always decoded and shown.
		tvLableInfo.setText(URLDecoder.decode(recordItemInfo.getLable()));
	}

	private void setActionbarTitle() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View cv = LayoutInflater.from(this).inflate(R.layout.actionbar_layout,
				null);
		tvActionbarTitle = (TextView) cv
				.findViewById(R.id.actionbar_layout_tv_actionbar_title);
		tvActionbarTitle.setText("日记详情");
		ivBack = (ImageView) cv.findViewById(R.id.actionbar_layout_iv_back);
		ivBack.setOnClickListener(this);
		llBack = (LinearLayout) cv.findViewById(R.id.actionbar_layout_ll_back);
		llBack.setOnClickListener(this);
		tvLogin = (TextView) cv
				.findViewById(R.id.actionbar_layout_tv_actionbar_right);
		// The shared action bar layout has a right-hand text that this screen hides.
		tvLogin.setVisibility(View.INVISIBLE);
		getSupportActionBar().setCustomView(cv, lp);
		getSupportActionBar().setElevation(0);
	}

	private void initMediaplayer() {
		mediaPlayer = new MediaPlayer(); // 创建媒体播放器
		// 设置媒体流类型
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 设置监听器
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// Puts the new player in the idle state that setDataSource requires.
		mediaPlayer.reset(); // 重置媒体
		// The button works only once the player is prepared.
		btnAudio.setEnabled(false);
		try {
			mediaPlayer
					.setDataSource("http://memo-server.example/" + recordItemInfo.getVoice()); // 设置url
			// Returns at once. On success onPrepared runs later and enables the button.
			mediaPlayer.prepareAsync(); // 缓冲
		} catch (Exception e) {
			// If setting the source fails, it is only logged; the button keeps its visibility but stays disabled.
			e.printStackTrace();
		}
		if ("http://memo-server.example/" + recordItemInfo.getVoice() == null) {
			btnAudio.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_layout_ll_back:
		case R.id.actionbar_layout_iv_back:
			this.finish();
			break;
		case R.id.btn_microphone:
			// isPlaying changes on presses and when the clip ends. Calling start after pause resumes
			// from the paused position.
			if (isPlaying) {
				mediaPlayer.pause();
				isPlaying = false;
			} else {
				mediaPlayer.start();
				isPlaying = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After completion, the next press calls start, which plays the clip again from the
		// beginning.
		isPlaying = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		btnAudio.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's resources. It must not be used after this point.
		mediaPlayer.release();
	}

}
