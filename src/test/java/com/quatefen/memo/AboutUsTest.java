package com.quatefen.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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
        confirm(waitForDialog("检测到新版本:v2.0，是否更新"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/update/memo.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void upToDateAndNoNetworkAreSaid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.quatefen.memo").versionCode = 2;
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(about, R.id.aboutus_ll_update);
        waitForDialog("已经是最新版本");
        serverDown();
        click(about, R.id.aboutus_ll_update);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("请检查网络连接");
            }
        });
    }

    @Test
    public void sharingWithoutWeChatOpensItsDownloadPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(about, R.id.about_us_ll_share);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.about_us_popup_choose_share_btn_popup_friend).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://weixin.qq.com/d"), download.getData());
        assertEquals("请先下载微信，再进行分享", ShadowToast.getTextOfLatestToast());
    }
}
