package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quatefen.memo.activity.MyApplication;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.server.MemoServer;
import com.quatefen.memo.utilities.RequestQueueUtitily;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh MemoServer stand-in, reached through the proxy setting as the
 * app's fixed hosts are, with the app's singletons cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MemoTestBase {
    protected MemoServer server;
    protected File serverFiles;

    @Before
    public void startServer() throws Exception {
        // Frames run only as the clock moves: MainActivity's header animation never ends.
        ShadowChoreographer.setPaused(true);
        serverFiles = Files.createTempDirectory("memo-server").toFile();
        server = new MemoServer(serverFiles, new File("stubs/server/update"));
        setProxyPort(server.start());
        for (String[] field : new String[][]{{"com.quatefen.memo.databaseutilities.DataBaseManager", "managerInstance"},
                {"com.quatefen.memo.customerinfo.CustomerManager", "managerInstance"},
                {"com.quatefen.memo.utilities.ImageLoaderUtility", "imageLoader"},
                {"com.quatefen.memo.utilities.DialogUtilities", "dialog"},
                {"com.tencent.map.geolocation.TencentLocationManager", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field queue = RequestQueueUtitily.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            RequestQueueUtitily.getInstance().stop();
            queue.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the app's hosts at a port where nothing listens, as when the server is down. */
    protected static void serverDown() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        setProxyPort(socket.getLocalPort());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock frame by frame, as a device's display does. */
    protected static void advance(int millis) {
        for (int i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Sends a GET to the server as the app would, and returns the body. */
    protected static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    protected static void registerOnServer(String name, String phone, String passwdMD5) throws Exception {
        assertEquals("{\"msg\":\"0011\"}", get("http://memo-server.example/MemoServer/online/register?username="
                + name + "&phone=" + phone + "&password=" + passwdMD5));
    }

    /** Waits for a SweetAlertDialog with this title to show, and returns it. */
    protected static SweetAlertDialog waitForDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof SweetAlertDialog && dialog.isShowing()
                        && title.equals(((SweetAlertDialog) dialog).getTitleText());
            }
        });
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's confirm button on the thread that shows the dialog. */
    protected static void confirm(SweetAlertDialog dialog) throws Exception {
        final View button = dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        onDialogThread(dialog, new Runnable() {
            public void run() {
                button.performClick();
            }
        });
    }

    protected static void onDialogThread(Dialog dialog, Runnable action) throws Exception {
        Field handler = Dialog.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Message click = Message.obtain((Handler) handler.get(dialog), action);
        // asynchronous: ahead of the layout barrier that a dialog shown off the main thread holds here
        click.setAsynchronous(true);
        click.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the activity that this one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Reads a private field of the app's, where the screen keeps what it plays or draws. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static RecordItemInfo record(int id, String look, String nail, String voice) {
        RecordItemInfo info = new RecordItemInfo();
        info.setId(id);
        info.setDate("2026-12-0" + id + " 10:00:00");
        info.setUsername("alice");
        info.setLook(look);
        info.setLable("%E6%A0%87%E7%AD%BE" + id);
        info.setWord("%E5%8C%97%E4%BA%AC");
        info.setSmallphoto(nail);
        info.setPhoto(nail);
        info.setVoice(voice);
        return info;
    }

    protected static File cacheDir() {
        return new File(MyApplication.mContext.getExternalCacheDir(), "image");
    }
}
