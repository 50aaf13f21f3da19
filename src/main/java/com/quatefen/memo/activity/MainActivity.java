/*
 * Main screen that shows saved memo records in a ListView while the header image slides left and
 * right without end. Records load asynchronously: DataBaseManager or NetUtilities gets the shared
 * MyHandler, and message 6 makes the handler read the record list from the database and merge it
 * into oldRecordItemList, the list the adapter holds. The header action opens RecordMemoActivity
 * for a result, and result code 10 starts a network refresh through the same handler. Back must be
 * pressed twice within two seconds to exit the process.
 */
package com.quatefen.memo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.customeradapter.RecordItemAdapter;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.databaseutilities.DataBaseManager;
import com.quatefen.memo.utilities.NetUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String TAG = "MainActivity";
    private ImageView runImage;
    private ListView lvRecord;
    private ImageView ivAction;

    //图片平移动画
    private TranslateAnimation right;
    /**
     * Two 30-second translations that start each other when they end, so the image keeps sliding
     * between offset 0 and -margin.
     */
    private TranslateAnimation left;

    //图片移动距离margin
    private int margin;

    private LinearLayout ll_notice;

    private ImageView ivMenuNoBar;

    //listview适配器
    private RecordItemAdapter adapter;

    //内容列表
    private List<RecordItemInfo> oldRecordItemList;
    /**
     * oldRecordItemList is the list the adapter was built with and must stay the same object;
     * newRecordItemList holds the latest database read, which is merged into it.
     */
    private List<RecordItemInfo> newRecordItemList;
    private ImageView ivMenu;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MyApplication.setMainActivity(MainActivity.this);


        // Must run before initView, because the animations built there read margin.
        caculateMargin();
        //初始化UI
        initView();

        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With translucent bars the no-bar menu icon is hidden; below KITKAT the other menu
            // icon is hidden, so only one menu icon shows.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ivMenuNoBar.setVisibility(View.GONE);
        } else {
            ivMenu.setVisibility(View.GONE);
        }

    }

    /**
     * Computes how far the header image can slide: the image width minus the screen width in
     * scaled units, converted back to pixels, less 20. For example, outWidth 1000, widthPixels 720
     * and scaledDensity 2.0 give (1000 - 360) * 2 = 1280, then 1260.
     */
    private void caculateMargin() {
        //获取手机屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取图片本身参数
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bitmap's size into options, without allocating its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.header_bg, options);
        Log.v(TAG, dm.toString());
        Log.v(TAG, "option-->" + options.outWidth + " " + options.outHeight);
        //计算图片滑动距离
        margin = (int) ((options.outWidth - (dm.widthPixels / dm.scaledDensity)) * dm.scaledDensity);
        Log.v(TAG, "margin=" + margin);
        margin = margin - 20;
    }

    /**
     * 初始化UI
     */
    private void initView() {
        //动画图片
        runImage = (ImageView) this.findViewById(R.id.main_header_run_image);
        //获取菜单按钮，用于监听跳转个人中心
        ivMenu = (ImageView) this.findViewById(R.id.main_header_iv_menu);
        ivMenuNoBar = (ImageView) findViewById(R.id.main_header_iv_menu_noBar);
        ivMenu.setOnClickListener(this);
        ivMenuNoBar.setOnClickListener(this);
        ll_notice = (LinearLayout) findViewById(R.id.main_ll_notice);
        //设置动画

        right = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -margin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        left = new TranslateAnimation(Animation.ABSOLUTE, -margin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);


        right.setDuration(30000);
        left.setDuration(30000);
        // Fill-after holds the image at the end offset until the opposite animation starts, so it
        // does not jump back between runs.
        right.setFillAfter(true);
        left.setFillAfter(true);
        right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runImage.startAnimation(left);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runImage.startAnimation(right);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //开始动画(首次)
        runImage.startAnimation(right);

        //头部action按钮
        ivAction = (ImageView) findViewById(R.id.main_header_iv_header_action);
        ivAction.setOnClickListener(this);

        //内容列表
        lvRecord = (ListView) this.findViewById(R.id.main_lv_content);
        lvRecord.setDividerHeight(0);
        lvRecord.setOnItemClickListener(this);
        // The adapter keeps this exact list; updateContent changes it in place and then calls
        // notifyDataSetChanged.
        oldRecordItemList = new ArrayList<>();
        adapter = new RecordItemAdapter(oldRecordItemList, MainActivity.this);
        lvRecord.setAdapter(adapter);
        handler = new MyHandler();
        // First load of the saved records; the result arrives as a handler message.
        DataBaseManager.getInstance().getRecordDBUtilities().getLocalDataProxyAsync(handler);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id, cast to int, serves as the index into oldRecordItemList.
        RecordItemInfo recordItemInfo = oldRecordItemList.get((int) id);
        Intent intent;
        // The string "null" in smallphoto opens the audio player; any other value opens the photo
        // detail screen.
        if (recordItemInfo.getSmallphoto().equals("null")) {
            intent = new Intent(MainActivity.this, AudioPlayActivity.class);
        } else {
            intent = new Intent(MainActivity.this, PhotoDetailActivity.class);
        }
        intent.putExtra("recordItemInfo", recordItemInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_iv_header_action:
                //跳转录音或者拍照
                Intent intent = new Intent(MainActivity.this, RecordMemoActivity.class);
                // Request code 1 is the value onActivityResult matches.
                startActivityForResult(intent, 1);//用户跳转后得到回应执行更新本地UI
                break;
            case R.id.main_header_iv_menu://点击头部菜单按钮跳转个人中心
                Intent intent2 = new Intent(MainActivity.this, PersonCenterActivity.class);
                startActivity(intent2);
                break;
            case R.id.main_header_iv_menu_noBar:
                Intent intent1 = new Intent(MainActivity.this, PersonCenterActivity.class);
                startActivity(intent1);
                break;
            default:
        }
    }

    //如果录音或者拍照成功，更新本地界面展示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                // Result code 10 from RecordMemoActivity starts a network reload of the record
                // list; its completion comes back as a handler message.
                if (resultCode == 10) {
                    NetUtilities.getRecordListAsync(handler);
                }
            default:
        }
    }

    /**
     * Merges newRecordItemList into the adapter's list and skips items it already holds, as judged
     * by equals. On the first fill new items are appended in order. Later, each new item is
     * inserted at index 0 one at a time, so new items land on top in reverse order: old [A, B] and
     * new [C, D, A] give [D, C, A, B].
     */
    private void updateContent() {
        // adapter第一次适用空oldRecordItemList进行初始化，第二次利用oldRecordItemList原始引用数组变化进行一次adapter.notifyDataSetChanged();
        //由于新获取的新的infoList每次意味着含义原有数据，所以要判断并添加至旧的list
        //得到新的List
        if (oldRecordItemList.size() == 0) {
            for (RecordItemInfo itemInfo : newRecordItemList) {
                if (!oldRecordItemList.contains(itemInfo)) {
                    oldRecordItemList.add(itemInfo);
                }
            }
        } else {
            for (RecordItemInfo itemInfo : newRecordItemList) {
                if (!oldRecordItemList.contains(itemInfo)) {
                    oldRecordItemList.add(0, itemInfo);
                }
            }
        }

        Log.v(TAG, "oldRecordItemList -->" + oldRecordItemList.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    //双击退出
    private static Boolean isExit = false;

    /**
     * The first press sets isExit, shows a hint and schedules a Timer that clears the flag after
     * 2000 ms. A second press while the flag is set finishes the activity and ends the process
     * with System.exit(0).
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            finish();
            System.exit(0);
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Created in initView on the UI thread, so handleMessage runs there and can touch views.
     * Message 6 means the new records are in the database: they are read, merged, and the loading
     * notice is hidden. Message 7 starts another local load with the same handler.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    //刷新成功后退掉界面中的loading组件,然后更新界面
                    newRecordItemList = DataBaseManager.getInstance().getRecordDBUtilities().getRecordItemInfoList();
                    Log.v(TAG, "newRecordList length = " + newRecordItemList.size());
                    updateContent();
                    ll_notice.setVisibility(View.GONE);

                    break;
                case 7:
                    DataBaseManager.getInstance().getRecordDBUtilities().getLocalDataProxyAsync(handler);
            }

        }
    }
}
