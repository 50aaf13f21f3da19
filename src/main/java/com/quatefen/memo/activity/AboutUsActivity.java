/*
 * Shows the about screen, which offers two actions: sharing a fixed web page to WeChat through a
 * bottom popup, and checking a server XML file for a newer app version. Taps on the back controls,
 * the share row, the update row and the three popup buttons all go through the single onClick
 * switch. Opening the popup dims the window to half opacity and sets isPopwindowOpen, and any
 * dismissal restores full opacity through the dismiss listener. The update check runs on its own
 * thread with a private Looper so that it can show dialogs, and that Looper is quit when the
 * dialog closes or the request fails.
 */
package com.quatefen.memo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.quatefen.memo.R;
import com.quatefen.memo.service.UpdateService;
import com.quatefen.memo.utilities.DialogUtilities;
import com.quatefen.memo.utilities.ParseXmlUtility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AboutUsActivity extends AppCompatActivity implements
        android.view.View.OnClickListener {
    private TextView tvActionbarTitle;
    private ImageView ivBack;
    private LinearLayout llback;
    private TextView tvRight;
    private LinearLayout llShare;
    private LinearLayout llUpdate;

    private SweetAlertDialog sweetAlertDialog;

    // 以下所需全局变量是为了检测更新
    private Context context;
    /**
     * Parsed fields of the server update file, written by the update thread; only the versionCode
     * entry is read.
     */
    private HashMap<String, String> hashMap;

    private PopupWindow popupWindow;
    private Button shareFriend;
    private Button shareFriendCircle;
    private Button shareCancle;

    /**
     * Set when the share row opens the popup and cleared by closePopWindow; the popup's touch
     * handler only closes the popup while this is true.
     */
    private boolean isPopwindowOpen = false;

    /**
     * WeChat API handle created and registered in onCreate; both share methods send through it, so
     * they rely on onCreate having run.
     */
    private IWXAPI api;
    /**
     * Location of the update descriptor fetched by isUpdate; the parsed result must hold a numeric
     * versionCode entry.
     */
    private String updateVersionXMLPath = "http://app-server.example/MemoServer/update/memo_update.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // On KitKat and later the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setActionbarTitle();
        initUI();

        // The same app id is passed to createWXAPI and registerApp, and registration happens
        // before any share button can call sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Stored for the update thread's version lookup and for toasts; it is assigned after the
        // UI is built but before any click can reach checkUpdate.
        context = this.getApplicationContext();

    }

    /**
     * Replaces the action bar content with the shared custom layout, sets the title, wires both
     * back views to onClick and hides the right-hand text view.
     */
    private void setActionbarTitle() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout, null);
        tvActionbarTitle = ((TextView) view
                .findViewById(R.id.actionbar_layout_tv_actionbar_title));
        tvActionbarTitle.setText("关于我们");

        ivBack = (ImageView) view
                .findViewById(R.id.actionbar_layout_iv_back);
        ivBack.setOnClickListener(this);
        llback = (LinearLayout) view
                .findViewById(R.id.actionbar_layout_ll_back);
        llback.setOnClickListener(this);

        tvRight = (TextView) view
                .findViewById(R.id.actionbar_layout_tv_actionbar_right);
        tvRight.setVisibility(View.INVISIBLE);

        getSupportActionBar().setCustomView(view, lp);
        // Elevation 0 removes the action bar's shadow.
        getSupportActionBar().setElevation(0);
    }

    /**
     * Builds the share popup once and wires its three buttons, then hooks the update and share
     * rows of the main layout; it must run after setContentView because it looks those rows up
     * there.
     */
    public void initUI() {
        popupWindow = new PopupWindow(getApplicationContext());
        // A non-null background drawable together with outside touchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        View popView = LayoutInflater.from(this).inflate(
                R.layout.about_us_popup_choose_share_layout, null);
        // Touches that reach the popup's root view close the popup while it is open, and returning
        // true consumes them; the buttons still report clicks through their own listeners.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN && isPopwindowOpen) {
                    closePopWindow();
                }
                return true;
            }
        });

        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置显示视图
        popupWindow.setContentView(popView);

        // Every dismissal, including one from a tap outside, runs this listener and restores full
        // window opacity.
        popupWindow.setOnDismissListener(new poponDismissListener());

        shareFriend = (Button) popView
                .findViewById(R.id.about_us_popup_choose_share_btn_popup_friend);
        shareFriend.setOnClickListener(this);
        shareFriendCircle = (Button) popView
                .findViewById(R.id.about_us_popup_choose_share_btn_popup_friendCircle);
        shareFriendCircle.setOnClickListener(this);
        shareCancle = (Button) popView
                .findViewById(R.id.about_us_popup_choose_share_btn_popup_cancel);
        shareCancle.setOnClickListener(this);

        llUpdate = (LinearLayout) findViewById(R.id.aboutus_ll_update);
        llUpdate.setOnClickListener(this);
        llShare = (LinearLayout) findViewById(R.id.about_us_ll_share);
        llShare.setOnClickListener(this);
    }

    /**
     * 关闭分享所需popupwindow
     */
    private void closePopWindow() {
        isPopwindowOpen = false;
        // dismiss triggers poponDismissListener, which undoes the dimming applied when the share
        // row opened the popup.
        popupWindow.dismiss();
    }

    /**
     * popupwindow关闭时恢复背景透明度
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Called with 0.5 when the share popup opens and with 1 when it is dismissed; the value only
     * takes effect once the attributes are written back with setAttributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Sends the app's share page to a single WeChat chat as a web-page message with title,
     * description and launcher-icon thumbnail. getPackageInfo throws NameNotFoundException when
     * the WeChat package is not installed, and in that case a browser opens the WeChat download
     * page and a toast asks the user to install it first.
     */
    public void shareFriend() {
        PackageManager packageManager = getPackageManager();
        try {
            // 获取存储有指定包名(这里是微信的包名)的包信息
            packageManager.getPackageInfo("com.tencent.mm", 0);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://share-page.example/preview.jsp?activity_id=127873";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "我正在使用Memo日记，推荐大家下载使用。";
            msg.description = "记录日常点滴 回顾生活精彩";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.icon_launcher);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, which tells this
            // request apart from earlier ones.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession targets a chat; shareFriendCircle differs only by using
            // WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);

        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent();
            String data = "http://weixin.qq.com/d";
            Uri uri = Uri.parse(data);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            Toast.makeText(this, "请先下载微信，再进行分享", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as shareFriend, including the fallback when WeChat is missing, but posts to the WeChat
     * timeline instead of a chat.
     */
    public void shareFriendCircle() {
        PackageManager packageManager = getPackageManager();
        try {
            // 获取存储有指定包名(这里是微信的包名)的包信息
            packageManager.getPackageInfo("com.tencent.mm", 0);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://share-page.example/preview.jsp?activity_id=127873";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "我正在使用Memo日记，推荐大家下载使用。";
            msg.description = "记录日常点滴 回顾生活精彩";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.icon_launcher);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);

        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent();
            String data = "http://weixin.qq.com/d";
            Uri uri = Uri.parse(data);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            Toast.makeText(this, "请先下载微信，再进行分享", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us_popup_choose_share_btn_popup_friend: {
                shareFriend();
                closePopWindow();
                break;
            }
            case R.id.about_us_popup_choose_share_btn_popup_friendCircle: {
                shareFriendCircle();
                closePopWindow();
                break;
            }
            case R.id.about_us_popup_choose_share_btn_popup_cancel: {
                closePopWindow();
                break;
            }

            case R.id.actionbar_layout_ll_back:
            case R.id.actionbar_layout_iv_back: {
                finish();
                break;
            }
            case R.id.aboutus_ll_update: {
                // checkUpdate only starts the background thread and returns, so this toast shows
                // while the request is still running.
                checkUpdate();
                Toast.makeText(context, "正在检查更新", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.about_us_ll_share: {
                // The popup is anchored to the bottom of the root layout; the dimming and the open
                // flag are set after it is shown.
                popupWindow.showAtLocation(
                        findViewById(R.id.about_us_rl),
                        Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f);
                isPopwindowOpen = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * 得到程序版本代码
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获得包管理器
            PackageManager pm = context.getPackageManager();
            // 获得包信息
            PackageInfo packageInfo = pm.getPackageInfo(
                    "com.quatefen.memo", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdate() {
        /**
         * 开启子线程
         */
        new isUpdate().start();
    }

    /**
     * Thread that downloads and parses the update file and shows the result in a dialog. It
     * prepares its own Looper first because a dialog needs one on the thread that creates it, then
     * runs Looper.loop so the dialog's events are handled; quitLooper ends that loop, and with it
     * the thread, once the dialog is dismissed.
     */
    private class isUpdate extends Thread {
        // 对话框关闭后结束本线程的消息循环
        private DialogInterface.OnDismissListener quitLooper = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on this thread because the dialog was created here, so myLooper returns
                // this thread's own Looper.
                Looper.myLooper().quit();
            }
        };

        @Override
        public void run() {
            // Must come before any dialog is built below, since each dialog binds to the Looper of
            // the thread that creates it.
            Looper.prepare();
            try {
                int versionCode = getVersionCode(context);// 获得当前程序版本
                URL url = new URL(updateVersionXMLPath);// 获得网络服务器上的版本文件路径
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // Only the read timeout is set, at 5 seconds.
                conn.setReadTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                InputStream inputStream = conn.getInputStream();
                ParseXmlUtility service = new ParseXmlUtility();
                hashMap = service.parseXml(inputStream); // 解析文件
                conn.disconnect();
                if (null != hashMap) {
                    // A missing or non-numeric versionCode throws here and ends in the catch
                    // block, which shows the network toast. For example, server 3 against
                    // installed 2 shows the update dialog titled v3.0, and server 2 against
                    // installed 2 shows the already-latest dialog.
                    int serverCode = Integer.valueOf(hashMap
                            .get("versionCode"));
                    if (serverCode > versionCode) // 判断版本高低
                    {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
                                AboutUsActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("检测到新版本:v"
                                + serverCode + ".0，是否更新");
                        sweetAlertDialog
                                .setConfirmText("是")
                                .setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(
                                                    SweetAlertDialog sDialog) {
                                                Toast.makeText(
                                                        AboutUsActivity.this,
                                                        "", Toast.LENGTH_SHORT).show();
                                                sDialog
                                                        .dismissWithAnimation();
                                                // Confirming dismisses the dialog, which quits this
                                                // thread's Looper, and then starts UpdateService to
                                                // carry out the update.
                                                startService(new Intent(
                                                        AboutUsActivity.this,
                                                        UpdateService.class));
                                            }
                                        });
                        sweetAlertDialog.setCancelText("否");
                        sweetAlertDialog
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                });
                        // Whichever button closes the dialog, the dismissal quits the Looper so
                        // the thread can finish.
                        sweetAlertDialog.setOnDismissListener(quitLooper);
                        sweetAlertDialog.show();
                    } else {
                        // The dialog returned by the helper gets the same quitLooper listener, so
                        // closing it also ends the thread.
                        DialogUtilities.showErrorDialog(AboutUsActivity.this, "已经是最新版本", false)
                                .setOnDismissListener(quitLooper);
                    }
                }
            } catch (Exception e) {
                // Any failure, from connecting to parsing, lands here, and the toast is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
                // Quitting before loop makes the Looper.loop call below return at once, so the
                // thread exits.
                Looper.myLooper().quit();
                e.printStackTrace();
            }
            // Blocks here handling dialog events until quitLooper or the catch block quits the
            // Looper.
            Looper.loop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟数据统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟数据统计
        MobclickAgent.onPause(this);
    }
}
