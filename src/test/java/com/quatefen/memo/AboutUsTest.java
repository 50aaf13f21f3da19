/*
 * Exercises the about screen through Robolectric. In one test an update check finds a newer
 * version, UpdateService downloads it and the package installer is started. Other tests cover a
 * check that reports the app up to date, one that reports no network, and sharing to WeChat when
 * it is not installed. Update checks run on threads of their own, so each test that starts one
 * ends by closing what it showed and waiting until no check thread is left.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quatefen.memo.activity.AboutUsActivity;
import com.quatefen.memo.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class AboutUsTest extends MemoTestBase {

    @Test
    public void anUpdateIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(about, R.id.aboutus_ll_update);
        // The title must match exactly, version included; waitForDialog fails after ten seconds if
        // it never does.
        SweetAlertDialog found = waitForDialog("检测到新版本:v2.0，是否更新");
        confirm(found);
        // Confirming starts UpdateService asynchronously, so the test polls the application's
        // started-service queue instead of reading it at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        // getNextStartedService takes the intent off the queue that peekNextStartedService only
        // looked at.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command, with flags 0 and startId 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The download runs off the main thread, and the installer intent appears only once it is
        // done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the installer is pointed at must match, byte for byte, the APK the server
        // offers from stubs/server/update.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/update/memo.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // After handing off to the installer, the service must have stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        waitForTheChecksToEnd(found);
    }

    /**
     * Each update check runs on a thread of its own, which ends once what it shows is gone. A dialog's
     * closing animation gets no frames off the main thread here, so the test ends it as its last frame does.
     */
    static void waitForTheChecksToEnd(final Dialog shown) throws Exception {
        // null means the check showed no dialog, as when it reports by toast, so only the thread
        // wait remains.
        if (shown != null) {
            // dismiss is posted to the dialog's own handler, the same path confirm uses for button
            // presses.
            onDialogThread(shown, new Runnable() {
                public void run() {
                    shown.dismiss();
                }
            });
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getAllStackTraces lists every live thread. Check threads are matched by the
                // class name AboutUsActivity$isUpdate, so the test needs no reference to that
                // nested class.
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getClass().getName().equals(AboutUsActivity.class.getName() + "$isUpdate")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void upToDateAndNoNetworkAreSaid() throws Exception {
        // Raising the installed versionCode to 2 turns the same server answer that offers v2.0 in
        // the first test into the up-to-date dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.quatefen.memo").versionCode = 2;
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(about, R.id.aboutus_ll_update);
        SweetAlertDialog upToDate = waitForDialog("已经是最新版本");
        confirm(upToDate);
        waitForTheChecksToEnd(upToDate);
        // From here every request goes to a port where nothing listens, so the second check cannot
        // connect and reports by toast.
        serverDown();
        click(about, R.id.aboutus_ll_update);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("请检查网络连接");
            }
        });
        // This check showed a toast, not a dialog, so there is nothing to dismiss.
        waitForTheChecksToEnd(null);
    }

    @Test
    public void sharingWithoutWeChatOpensItsDownloadPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(about, R.id.about_us_ll_share);
        // The share button opens a popup window, and its friend button is pressed directly on the
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.about_us_popup_choose_share_btn_popup_friend).performClick();
        // With WeChat absent from the Robolectric device, the activity itself starts a view of the
        // download page and explains why in a toast.
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://weixin.qq.com/d"), download.getData());
        assertEquals("请先下载微信，再进行分享", ShadowToast.getTextOfLatestToast());
    }
}
