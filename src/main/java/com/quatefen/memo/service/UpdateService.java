/*
 * Downloads the app's update package into memo.apk on external storage when started, then opens
 * the system installer. onStartCommand fixes the target file and starts DownloadThread. The thread
 * streams the response to the file and posts 11 on success, or 1 on any exception, to MyHandler.
 * MyHandler is created with the service and so runs on the main thread. In either case the handler
 * stops the service after acting.
 */
package com.quatefen.memo.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 子线程下载新版本apk到外部存储，完成后打开安装界面并停止服务
 */
public class UpdateService extends Service {
    private String apkPath = "http://app-server.example/MemoServer/update/memo.apk";
    private File apkFile;
    private MyHandler handler = new MyHandler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apkFile = new File(Environment.getExternalStorageDirectory(), "memo.apk");
        new DownloadThread().start();
        // START_NOT_STICKY means the system does not restart the service, and so the download, if
        // the process is killed.
        return START_NOT_STICKY;
    }

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(apkPath).openConnection();
                // Only the read timeout is set, so each blocking read waits at most 5 seconds.
                conn.setReadTimeout(5 * 1000);
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(apkFile);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
                handler.sendEmptyMessage(11);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    //打开安装界面
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    // A service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 1:
                    Toast.makeText(UpdateService.this, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after either code, so one handled message ends the service.
            stopSelf();
        }
    }
}
