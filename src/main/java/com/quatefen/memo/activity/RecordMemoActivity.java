/*
 * Screen for composing one memo record. The user must choose an emoji and must add a photo (from
 * the camera or the gallery) or a voice clip; a tag and the located address are optional. Save
 * submits everything through NetUtilities, and MyHandler reports the result. The voice and emoji
 * panels are measured on their first layout pass and then collapsed to height 0. After that,
 * AsyncTasks grow or shrink them in 40-pixel steps and set the isSpeakOpen/isEmojiOpen flags that
 * the click and touch handlers check. Location updates start in onPostResume and stop in onPause
 * or after the first successful fix.
 */
package com.quatefen.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tb.emoji.Emoji;
import com.tb.emoji.EmojiUtil;
import com.tb.emoji.FaceFragment;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.constans.Constans;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.utilities.BitmapUtil;
import com.quatefen.memo.utilities.DialogUtilities;
import com.quatefen.memo.utilities.FileUtil;
import com.quatefen.memo.utilities.NetUtilities;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves every button and text view on the screen, the location callbacks fill in the
 * address, and the emoji picker callbacks set the chosen expression.
 */
public class RecordMemoActivity extends ActionBarActivity implements View.OnClickListener, TencentLocationListener, FaceFragment.OnEmojiClickListener {

    private static List<RecordItemInfo> recordItemInfoList;

    private static final String TAG = "RecordMemo";
    private TextView tvActionbarTitle,text;
    private TextView tvSave;
    private TextView tvCancle;
    private Button btnAddPicture;

    private LinearLayout llSpeak;
    private ImageView ivPicture;
    private TextView tvRecordTip;
    private FrameLayout flEmoji;

    private TextView tvAddress;
    private ImageView ivAudio;
    private ImageView ivExpression;
    private EditText etLable;
    //Popwindow
    private Button btnTakePhoto,btnChosePhoto,btnBack;
    private PopupWindow popupWindow;
    /**
     * Set to true only when the popup is shown from onClick and set to false in closePopWindow;
     * onBackPressed and the popup's touch listener use it to decide whether to close the popup
     * first.
     */
    private boolean isPopwindowOpen = false;
    //控制语音是否从0开始打开
    private boolean isFirst = true;
    /**
     * Plays the same measure-once role for the emoji container that isFirst plays for the voice
     * panel.
     */
    private boolean emojiIsFirst = true;
    //大图path
    private String bigImagePath = "";
    /**
     * File-system path resolved from the content URI the gallery returns; it is only read as the
     * source for the scaled copy.
     */
    private String gallaryPath = "";
    //小图path
    private String littleImagePath = "";
    /**
     * Scaled bitmap from BitmapUtil.revitionImageSize; it is shown in ivPicture and written out as
     * the cached small JPEG.
     */
    private Bitmap littleBitmap;
    //是否有图片
    private boolean isHasPic = false;
    //照片命名的时间格式
    private SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd_HH:mm:ss");
    //语音的展开和收缩状态
    private boolean isSpeakOpen = false;
    /**
     * Like isSpeakOpen, this is changed only at the end of an animation task, so a tap during an
     * animation still sees the old value.
     */
    private boolean isEmojiOpen = false;
    /**
     * All three are captured on the first layout pass. speakHeight and emojiHeight are the natural
     * panel heights that the open tasks animate back up to.
     */
    private int screenWeith,speakHeight,emojiHeight;
    //录音
    private MediaRecorder mRecorder = null;
    /**
     * Output file the recorder is prepared with; it is rebuilt by every openSpeak call.
     */
    private String AUDIO_FILE_PATH;
    //录音成功后才有的语音path
    private String recordedAudioPath;
    /**
     * String form of the chosen emoji's index. Null means no emoji is chosen, and checkInfo then
     * refuses to save.
     */
    private String expressionName;

    //腾讯地图
    private TencentLocationManager locationManager;
    private TencentLocationRequest request;
    /**
     * True only after a successful fix. Save sends the address text only in that case, so the
     * failure text shown in tvAddress is never submitted.
     */
    private boolean isLocated = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initUI, because initUI looks up every view by id.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_memo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }



        setActionbarTitle();
        initUI();
        // The login prompt is shown on top, but the screen is still fully built, so the user can
        // compose before logging in.
        if(!SharedPreferenceUtility.isCanLoginFromLocal()){
            DialogUtilities.showIntentDialog(this, "您还未登录，是否登录", new LoginActivity());
        }
    }
//    触摸页面时收起表情和录音面板
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no child view consumed, so this fires for taps
        // on empty areas. Returning true consumes the whole gesture.
        int eventAction = event.getAction();
        switch (eventAction){
            case MotionEvent.ACTION_DOWN:
                if(isEmojiOpen){
                    closeEmoji();
                }
                if(isSpeakOpen){
                    closeSpeak();
                }
                break;
        }
        return true;
    }

    /**
     * Replaces the action bar contents with a custom layout whose save and cancel texts both route
     * to onClick.
     */
    private void setActionbarTitle() {

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.record_memo_actionbar_layout, null);
        tvActionbarTitle = (TextView)view.findViewById(R.id.record_memo_actionbar_layout_tv_actionbar_title);
        tvSave = (TextView)view.findViewById(R.id.record_memo_actionbar_layout_tv_actionbar_save);
        tvSave.setOnClickListener(this);
        tvCancle = (TextView)view.findViewById(R.id.record_memo_actionbar_layout_tv_cancle);
        tvCancle.setOnClickListener(this);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setElevation(0);
    }
    private void startLocation(){
        // Asks for updates every 5000 ms and allows cached results; fixes and failures arrive in
        // onLocationChanged. The returned code is only logged.
        request = TencentLocationRequest.create();
        request.setInterval(5000L);
        request.setAllowCache(true);
        request.setRequestLevel(1);
        request.setQQ("100000000");

        locationManager = TencentLocationManager.getInstance(this);

        final int error = locationManager.requestLocationUpdates(request, this);
        Log.v(TAG, "error->" + error);
    }
    private void stopLocation(){
        // Also reached after onLocationChanged has already removed this listener on success; that
        // happens whenever the activity pauses.
        locationManager.removeUpdates(this);
    }
    private void initUI() {
        // With a background drawable set, setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow = new PopupWindow(getApplicationContext());

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        View popView = LayoutInflater.from(this).inflate(R.layout.record_memo_popup_choose_picture_layout, null);
        // A touch on the popup's own area, outside its three buttons, closes it.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int eventAction = event.getAction();
                switch (eventAction){
                    case MotionEvent.ACTION_DOWN:
                        if(isPopwindowOpen){
                            closePopWindow();
                        }
                        break;
                }


                return true;
            }
        });
        btnTakePhoto = (Button)popView.findViewById(R.id.btn_popup_take_picture);
        btnTakePhoto.setOnClickListener(this);
        btnChosePhoto = (Button)popView.findViewById(R.id.btn_popup_choose_gallary);
        btnChosePhoto.setOnClickListener(this);
        btnBack = (Button)popView.findViewById(R.id.btn_popup_cancel);
        btnBack.setOnClickListener(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popView);
        // Restores full window opacity on every dismissal, whether from a button, back, or an
        // outside touch.
        popupWindow.setOnDismissListener(new poponDismissListener());

        ivPicture = (ImageView)findViewById(R.id.record_memo_iv_picture);
        ivPicture.setOnClickListener(this);

        btnAddPicture = (Button)findViewById(R.id.record_memo_menu_layout_btn_add_picture);
        btnAddPicture.setOnClickListener(this);
        findViewById(R.id.record_memo_menu_layout_btn_add_video).setOnClickListener(this);
        findViewById(R.id.record_memo_menu_layout_btn_add_face).setOnClickListener(this);
        findViewById(R.id.record_memo_tv_expression).setOnClickListener(this);



        llSpeak = (LinearLayout)findViewById(R.id.record_memo_ll_speak);
        llSpeak.setOnClickListener(this);
        // Global layout runs on every relayout, including each height change during the
        // animations. The isFirst gate limits the measuring and collapsing to the first pass.
        llSpeak.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final DisplayMetrics m = new DisplayMetrics();
                RecordMemoActivity.this.getWindowManager().getDefaultDisplay()
                        .getMetrics(m);
                if (isFirst) {
                    screenWeith = m.widthPixels;// 获取屏幕分辨率宽度
                    speakHeight = llSpeak.getMeasuredHeight();
                    Log.v(TAG, "screenWeith=" + screenWeith + "speakHeight = " + speakHeight);

                }
                if (isFirst) {
                    isFirst = false;
                    // Height 0 hides the panel. Clearing isFirst stops later layout passes,
                    // including the ones the animation causes, from measuring or collapsing again.
                    llSpeak.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }
            }
        });

        flEmoji= (FrameLayout)findViewById(R.id.record_memo_fl_container);
        // Same pattern for the emoji container: record its natural height once, then collapse it
        // to 0.
        flEmoji.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final DisplayMetrics m = new DisplayMetrics();
                RecordMemoActivity.this.getWindowManager().getDefaultDisplay()
                        .getMetrics(m);
                if (emojiIsFirst) {
                    // Overwrites the value the voice-panel listener stored, which is harmless
                    // because both read the same display width.
                    screenWeith = m.widthPixels;// 获取屏幕分辨率宽度
                    emojiHeight = flEmoji.getMeasuredHeight();
                    Log.v(TAG, "flEmojiWeith=" + screenWeith + "emojiHeight = " + emojiHeight);

                }
                if (emojiIsFirst ) {
                    emojiIsFirst = false;
                    flEmoji.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }
            }
        });




        tvRecordTip = (TextView)findViewById(R.id.record_memo_tv_record_tip);
        // Press-and-hold recording: ACTION_DOWN starts the recorder that openSpeak prepared, and
        // ACTION_UP stops it. MediaRecorder.stop throws when too little was recorded, and that
        // lands in the catch with a "too short" toast. A recorder that is null or was never
        // prepared fails the same way.
        findViewById(R.id.record_memo_ll_speak).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    tvRecordTip.setText("正在录音");
                    try {
                        mRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    try{
                        tvRecordTip.setText("按住讲话");
                        mRecorder.stop();
                        closeSpeak();
                        ivAudio.setVisibility(View.VISIBLE);
                        // Only a stop that succeeds reaches this line, so checkInfo counts audio
                        // only after a usable recording.
                        recordedAudioPath = AUDIO_FILE_PATH;
                    }catch (Exception e){
                        closeSpeak();
                        Toast.makeText(RecordMemoActivity.this, "录音太短,请长按录音", Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            }
        });
        // Same press-and-hold logic as the voice panel, attached to the record button inside it.
        findViewById(R.id.record_memo_btn_record_audio).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    tvRecordTip.setText("正在录音");
                    try {
                        mRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    try{
                        tvRecordTip.setText("按住讲话");
                        mRecorder.stop();
                        closeSpeak();
                        ivAudio.setVisibility(View.VISIBLE);
                        recordedAudioPath = AUDIO_FILE_PATH;
                    }catch (Exception e){
                        closeSpeak();
                        Toast.makeText(RecordMemoActivity.this, "录音太短,请长按录音", Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            }
        });
        etLable = (EditText)findViewById(R.id.record_memo_tv_add_tag);
        // A click while the field already has focus does not fire the focus listener, so onClick
        // also closes the panels for that case.
        etLable.setOnClickListener(this);
//        只有重新聚焦，才会关闭语音和表情
        etLable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if(isEmojiOpen){
                        closeEmoji();
                    }
                    if(isSpeakOpen){
                        closeSpeak();
                    }
                }
            }
        });


        tvAddress = (TextView)findViewById(R.id.record_memo_tv_address);

        ivAudio = (ImageView)findViewById(R.id.record_memo_iv_audio);


        // The emoji picker fills the emoji container; its picks come back through onEmojiClick and
        // onEmojiDelete.
        FaceFragment faceFragment = FaceFragment.Instance();
        getSupportFragmentManager().beginTransaction().add(R.id.record_memo_fl_container, faceFragment).commit();




        // The same view that is wired for clicks above; it also displays the chosen emoji.
        text = (TextView)findViewById(R.id.record_memo_tv_expression);


    }
//    弹出popwindow时的背景阴影
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //当PopupWindow消失时重置透明度
    class poponDismissListener
            implements PopupWindow.OnDismissListener {
        @Override
        //在dismiss中恢复透明度
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    };

    @Override
    protected void onPostResume() {
        super.onPostResume();
        startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the recorder and nulling it means the next openSpeak builds a fresh
        // MediaRecorder instead of resetting a released one.
        stopLocation();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(100 == requestCode){

            if (Activity.RESULT_OK == resultCode) {
                getBitmapFromPhoto();
            }
        }else if(101 == requestCode){
            if (Activity.RESULT_OK == resultCode) {
                try{
                    getBitmapFromGallary(data);
                }catch (Exception e){
                    Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * 拍照处理
     */
    private void photo() {

        // The camera writes the full-size image straight into a file created beforehand.
        // bigImagePath is recorded before launch so that getBitmapFromPhoto knows where to read.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent, nothing is launched and the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {

                photoFile = FileUtil.createImageFile();
                bigImagePath = photoFile.getAbsolutePath();
                Log.i("info", photoFile.getAbsolutePath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 100);
            }
        }
    }
    /**
     * 选择照片
     */
    private void choosePhoto() {
        // The picked image comes back as a content URI in the result data; getBitmapFromGallary
        // turns it into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 101);

    }

    /**
     * Without a picture, the add-picture placeholder icon is shown again.
     */
    private void updateImage(){
        if(isHasPic){
            ivPicture.setImageBitmap(littleBitmap);
        }else{
            ivPicture.setImageResource(R.mipmap.icon_addpic_unfocused);
        }
    }

    /**
     * Handles a finished camera shot: registers the file with the gallery, scales it, and saves
     * the scaled copy into the disk cache as the file that is later submitted.
     */
    private void getBitmapFromPhoto(){
        FileUtil.galleryAddPic(getApplicationContext());
        isHasPic = true;
        try {
            littleBitmap = BitmapUtil.revitionImageSize(bigImagePath);
        } catch (IOException e) {
            e.printStackTrace();
            // If scaling fails, nothing else changes: the earlier small copy and the image view
            // stay as they were, while isHasPic is already true.
            return;
        }

        //要删除了，来一次就删除一次，否则会堆起来
        if(!littleImagePath.isEmpty()){
            FileUtil.deletePhoto(littleImagePath);
        }

        updateImage();
        // The cache file name is the current time in the format above, so the path changes on
        // every pick.
        littleImagePath = BitmapUtil.bitmapToJpeg(littleBitmap,FileUtil.getDiskCacheFile(RecordMemoActivity.this,format.format(new Date()),".jpg"));
    }

    /**
     * Reads the DATA column for the URI and returns null when the query yields no row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor =getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    /**
     * Gallery counterpart of getBitmapFromPhoto. gallaryPath is never passed to deletePhoto, so
     * the user's original image is left alone when the screen is backed out.
     */
    private void getBitmapFromGallary(Intent data){
        Uri uri = data.getData();
        gallaryPath = getRealPathFromURI(uri);
        isHasPic = true;
        Log.i("info", "realPath = " + gallaryPath);
        try {
            littleBitmap = BitmapUtil.revitionImageSize(gallaryPath);
            if(!littleImagePath.isEmpty()){
                FileUtil.deletePhoto(littleImagePath);
            }
            updateImage();
            littleImagePath = BitmapUtil.bitmapToJpeg(littleBitmap,FileUtil.getDiskCacheFile(RecordMemoActivity.this,format.format(new Date()),".jpg"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag before dismissing, so the dismiss listener and onBackPressed see the popup
     * as closed.
     */
    private void closePopWindow(){
        isPopwindowOpen = false;
        popupWindow.dismiss();
    }

    /**
     * Starts the panel animation and, in parallel on the UI thread, prepares a recorder so that
     * the next press on the panel can call start() at once.
     */
    private void openSpeak(){
        try {
            new OpenTask().execute(40);
            // A new .3gp name is made every time the panel opens, so AUDIO_FILE_PATH always names
            // the latest recording. A stop that succeeds hands it on to recordedAudioPath.
            AUDIO_FILE_PATH = FileUtil.getDiskCacheFile(getApplicationContext(), format.format(new Date()),".3gp").getAbsolutePath();
            if(mRecorder == null){
                mRecorder = new MediaRecorder();
            }else{
                // reset returns a reused recorder to its initial state, which it must be in before
                // it can be configured again.
                mRecorder.reset();
            }
            // MediaRecorder needs this order: source, then output format, then file and encoder,
            // then prepare. Calling these out of order throws.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(AUDIO_FILE_PATH);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);


            // A failed prepare is only logged; the next press then fails in start and the error is
            // printed there.
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
            }

            Log.v(TAG, "AUDIO_FILE_PATH = " + AUDIO_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }




    }
    /**
     * Only collapses the panel; it does not stop or release the recorder.
     */
    private void closeSpeak(){
        new CloseTask().execute(40);
    }


    private void openEmoji(){
        new OpenTaskEmoji().execute(40);
    }
    private void closeEmoji(){
        new CloseTaskEmoji().execute(40);
    }

    @Override
    public void onEmojiDelete() {
        try {
            expressionName = null;
            EmojiUtil.handlerEmojiText(text, "", this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            String em = emoji.getContent();
            try {
                expressionName = emoji.getIndex()+"";
                EmojiUtil.handlerEmojiText(text, em, this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a six-column grid with one cell per entry of Constans.imageIds. SimpleAdapter maps
     * each map's "image" key onto the cell's R.id.image view.
     */
    private GridView createGridView(){

        GridView view = new GridView(this);
        List<Map<String,Object>> listItems = new ArrayList<Map<String, Object>>();
        for(int i = 0;i<Constans.imageIds.length;i++){
            Map<String, Object> listItem = new HashMap<String,Object>();
            listItem.put("image", Constans.imageIds[i]);
            listItems.add(listItem);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,listItems,
                R.layout.team_layout_single_expression_cell,
                new String[]{"image"},new int[]{R.id.image});
        view.setAdapter(simpleAdapter);
        view.setNumColumns(6);
        view.setBackgroundColor(Color.rgb(214, 211, 214));
        view.setHorizontalSpacing(1);
        view.setVerticalSpacing(1);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        return view;

    }

    /**
     * Checks run in order: the emoji first, then photo or audio. For example, an emoji plus a
     * recording with no photo passes, while a photo with no emoji shows only the emoji toast.
     */
    private boolean checkInfo(){
        boolean flag = false;
        if(expressionName == null){
            Toast.makeText(this, "请添加表情", Toast.LENGTH_SHORT).show();

        }else if((littleImagePath == null || littleImagePath.isEmpty()) && recordedAudioPath == null){
            Toast.makeText(this, "请添加照片或者语音", Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return flag;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Log.v(TAG,"onLocationChanged");
        if (error == TencentLocation.ERROR_OK) {
            Log.v(TAG, "定位成功" +tencentLocation.toString());

            tvAddress.setText(tencentLocation.getAddress());
            /** 移除定位监听*/
            locationManager.removeUpdates(this);
            isLocated = true;

        } else {
            Log.v(TAG, "定位失败");
            tvAddress.setText("定位失败");
            isLocated = false;
        }

    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        Log.v(TAG, "onStatusUpdate");
    }

    @Override
    public void onBackPressed() {
        if(isPopwindowOpen){
            closePopWindow();
        }else{
            if(!littleImagePath.isEmpty()){
                FileUtil.deletePhoto(littleImagePath);
            }
            if(!bigImagePath.isEmpty()){
                FileUtil.deletePhoto(bigImagePath);
            }
            super.onBackPressed();
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The popup is closed right after the camera or gallery activity is launched; the
            // image arrives later in onActivityResult.
            case R.id.btn_popup_take_picture:
                photo();
                closePopWindow();
                break;
            case R.id.btn_popup_choose_gallary:
                choosePhoto();
                closePopWindow();
                break;
            case R.id.btn_popup_cancel:
                closePopWindow();
                break;
            case R.id.record_memo_iv_picture:
                // Tapping the picture opens the same popup as the menu button, but without dimming
                // the window.
                popupWindow.showAtLocation(this.findViewById(R.id.record_memo_rl_add_record), Gravity.BOTTOM, 0, 0);
                isPopwindowOpen = true;

                if(isEmojiOpen){
                    closeEmoji();
                }
                if(isSpeakOpen){
                    closeSpeak();
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(RecordMemoActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.record_memo_tv_add_tag:
                if(isEmojiOpen){
                    closeEmoji();
                }
                if(isSpeakOpen){
                    closeSpeak();
                }
                break;
            // The expression view only opens the emoji panel; unlike the face button, it never
            // closes it.
            case R.id.record_memo_tv_expression:
                if(isSpeakOpen){
                    closeSpeak();
                }
                if(!isEmojiOpen){
                    openEmoji();
                }
                break;
            case R.id.record_memo_actionbar_layout_tv_cancle:
                // The cancel dialog is given both image paths and true.
                DialogUtilities.showCancelRecordDialog(this, bigImagePath, littleImagePath, true);
                break;
            case R.id.record_memo_actionbar_layout_tv_actionbar_save:
//                提交前数据检查
                if(checkInfo()){
                    if(!SharedPreferenceUtility.isCanLoginFromLocal()){
                        DialogUtilities.showIntentDialog(this, "您还未登录，是否登录", new LoginActivity());
                    }else{
                        DialogUtilities.showProgressDialog(this, "正在提交");
                        String address = "";
                        if(isLocated){
                            address = tvAddress.getText().toString().trim();
                        }
                        String lable  = etLable.getText().toString().trim();
                        // littleImagePath may be empty when only audio was added, and
                        // recordedAudioPath may be null when only a photo was added; checkInfo
                        // guarantees at least one is present.
                        NetUtilities.submitRecordAsync(littleImagePath, recordedAudioPath,expressionName,lable,address,new MyHandler());
                    }
                }
                break;
            case R.id.record_memo_menu_layout_btn_add_face:
                InputMethodManager imm2 = (InputMethodManager)getSystemService(RecordMemoActivity.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if(isSpeakOpen){
                    closeSpeak();
                }
                // The face button toggles the emoji panel; the voice panel is closed first, so at
                // most one panel is open at the end.
                if(isEmojiOpen){
                    closeEmoji();
                }else{
                    openEmoji();
                }

                break;
            case R.id.record_memo_menu_layout_btn_add_picture:
                popupWindow.showAtLocation(this.findViewById(R.id.record_memo_rl_add_record), Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f);
                isPopwindowOpen = true;
                InputMethodManager imm3 = (InputMethodManager)getSystemService(RecordMemoActivity.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if(isSpeakOpen){
                    closeSpeak();
                }
                if(isEmojiOpen){
                    closeEmoji();
                }
                break;

            // This button toggles the voice panel: it closes it if open, and otherwise opens it
            // and prepares a new recording file.
            case R.id.record_memo_menu_layout_btn_add_video:
                Log.v(TAG,"btn add video");
                InputMethodManager imm4 = (InputMethodManager)getSystemService(RecordMemoActivity.INPUT_METHOD_SERVICE);
                imm4.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if(isEmojiOpen){
                    closeEmoji();
                }
                if(isSpeakOpen){
                    closeSpeak();
                }else{
                    openSpeak();
                }
                break;

            default:
                break;

        }
    }
    /**
     * 处理提交记录的结果
     * */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    DialogUtilities.showSucessDialog(RecordMemoActivity.this, "提交成功");
                    break;
                case 1:
                    DialogUtilities.showErrorDialog(RecordMemoActivity.this, "网络错误",false);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The field initializer runs in the constructor on the UI thread and captures the panel's
     * layout params. The background thread only computes heights; onProgressUpdate applies them on
     * the UI thread.
     */
    private class OpenTask extends AsyncTask<Integer, Integer, Integer> {
        ViewGroup.LayoutParams params = llSpeak.getLayoutParams();

        @Override
        protected Integer doInBackground(Integer... params) {
            // Inside doInBackground, params is the varargs argument (the step, 40), which hides
            // the field of the same name. With speakHeight 300, the heights published are 40, 80,
            // …, 280, then clamped to 300: eight frames about 15 ms apart.
            int hei = 0;
            while (hei < speakHeight) {
                hei+= params[0];
                if (hei > speakHeight) {
                    hei = speakHeight;
                }
                publishProgress(hei);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Set from the background thread just before onPostExecute. If speakHeight is still 0,
            // the loop is skipped and the panel is marked open at height 0.
            isSpeakOpen = true;
            return speakHeight;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Width is pinned to the screen width captured on the first layout pass.
            params.width = screenWeith;
            params.height = values[0];
            llSpeak.setLayoutParams(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            params.width = screenWeith;
            params.height = integer;
            llSpeak.setLayoutParams(params);
        }

    }

    /**
     * Mirror of OpenTask: it steps the voice panel from speakHeight down to 0. For example, 300
     * publishes 260, 220, …, 20, then clamps to 0.
     */
    private class CloseTask extends AsyncTask<Integer, Integer, Integer> {
        ViewGroup.LayoutParams params = llSpeak.getLayoutParams();

        @Override
        protected Integer doInBackground(Integer... params) {
            int hei = speakHeight;
            while (hei > 0) {
                hei -= params[0];
                if (hei < 0) {
                    hei = 0;
                }
                publishProgress(hei);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The flag only becomes false when the collapse ends, so a tap during the collapse
            // still sees the panel as open.
            isSpeakOpen = false;
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            params.width = screenWeith;
            params.height = values[0];
            llSpeak.setLayoutParams(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            params.width = screenWeith;
            params.height = integer;
            llSpeak.setLayoutParams(params);
        }

    }
    /**
     * Same growth animation as OpenTask, applied to the emoji container up to emojiHeight; here
     * too, params inside doInBackground is the step argument.
     */
    private class OpenTaskEmoji extends AsyncTask<Integer, Integer, Integer> {
        ViewGroup.LayoutParams params = flEmoji.getLayoutParams();

        @Override
        protected Integer doInBackground(Integer... params) {
            int hei = 0;
            while (hei < emojiHeight) {
                hei+= params[0];
                if (hei > emojiHeight) {
                    hei = emojiHeight;
                }
                publishProgress(hei);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isEmojiOpen = true;
            return emojiHeight;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            params.width = screenWeith;
            params.height = values[0];
            flEmoji.setLayoutParams(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            params.width = screenWeith;
            params.height = integer;
            flEmoji.setLayoutParams(params);
        }

    }

    /**
     * Collapses the emoji container from emojiHeight to 0 in the same steps, and marks it closed
     * only at the end.
     */
    private class CloseTaskEmoji extends AsyncTask<Integer, Integer, Integer> {
        ViewGroup.LayoutParams params = flEmoji.getLayoutParams();

        @Override
        protected Integer doInBackground(Integer... params) {
            int hei = emojiHeight;
            while (hei > 0) {
                hei -= params[0];
                if (hei < 0) {
                    hei = 0;
                }
                publishProgress(hei);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isEmojiOpen = false;
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            params.width = screenWeith;
            params.height = values[0];
            flEmoji.setLayoutParams(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            params.width = screenWeith;
            params.height = integer;
            flEmoji.setLayoutParams(params);
        }

    }
}
