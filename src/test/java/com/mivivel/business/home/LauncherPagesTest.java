/*
 * Checks launcher-side pages under Robolectric. The add-app page lists device apps, searches them
 * and installs the tapped one into VirtualCore. The WeChat notice and the tutorial page open
 * addresses taken from the user info, and the discount popup shows one variant and reports a tap.
 * installDeviceApp is public and static so RealTimeLauncherTest installs the same kind of package;
 * it writes an APK into the cache directory and points the package's sourceDir at it.
 */
package com.mivivel.business.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lib.c.core.VirtualCore;
import com.jyvoice.elite.R;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.user.UserInfoManager;
import app.dialog.FoldOverFoldDialog;

import static com.mivivel.business.floatwindow.FloatTestSupport.item;
import static com.mivivel.business.floatwindow.FloatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-app page (job 4), the WeChat notice (job 4), the tutorials (job 5), the discount popup (job 3). */
@RunWith(RobolectricTestRunner.class)
public class LauncherPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a device app whose APK is a small zip with 32-bit native code. */
    public static void installDeviceApp(String pkg, String label, String version) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        // One entry holding one byte; try-with-resources closes the zip, so its central directory
        // is written before the package is registered.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi-v7a/libapp.so"));
            zip.write(1);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        // nonLocalizedLabel gives the app its label without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with Robolectric's package manager, so installed-package queries
        // return it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void addAppPageListsDeviceAppsSearchesAndAddsTheTappedResult() throws Exception {
        installDeviceApp("com.example.music", "Alpha Music", "1.0");
        installDeviceApp("com.example.chat", "Beta Chat", "1.0");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddRealAppActivity.gotoListApp(caller);
        // gotoListApp starts the page from caller, and the intent it started is used to build the
        // real activity.
        Activity page = Robolectric.buildActivity(AddRealAppActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView all = page.findViewById(R.id.select_app_recycler_view);
        // Polls until both installed apps are listed.
        waitFor(() -> all.getAdapter().getItemCount() == 2);

        EditText search = page.findViewById(R.id.et_search_input);
        search.setText("chat");
        // The search key action runs the query; only one of the two apps matches chat.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = page.findViewById(R.id.rv_result_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        // Tapping the result installs only that package into VirtualCore for user 0, toasts
        // success, sets RESULT_OK and finishes the page.
        item(results, 0).performClick();

        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, "com.example.chat"));
        assertFalse(VirtualCore.get().isAppInstalledAsUser(0, "com.example.music"));
        assertEquals(app.getString(R.string.install_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // In the full list the check mark shows on position 1, not on position 0.
        assertEquals(View.GONE, item(all, 0).findViewById(R.id.iv_select_app_check).getVisibility());
        assertEquals(View.VISIBLE, item(all, 1).findViewById(R.id.iv_select_app_check).getVisibility());
    }

    @Test
    public void wechatNoticeOpensTheStoreAddressOfUserInfo() {
        WechatNotifyActivity notice = Robolectric.buildActivity(WechatNotifyActivity.class).setup().get();
        notice.findViewById(R.id.goto_download_wechat).performClick();
        // With no storeUrl in the user info, the button only toasts.
        assertEquals("请重新启动应用再试", ShadowToast.getTextOfLatestToast());

        // Once the user info has a storeUrl, the button opens it with ACTION_VIEW.
        UserInfoManager.getInstance().setUserInfo("{\"storeUrl\":\"market://details?id=com.tencent.mm\"}");
        notice.findViewById(R.id.goto_download_wechat).performClick();
        Intent store = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tencent.mm", store.getDataString());
    }

    @Test
    public void tutorialOpensTheVideoPageAtTheAddressOfUserInfo() {
        // The tutorial button starts VideoTutorialActivity, whose WebView loads the
        // tutorialVideoUrl from the user info.
        UserInfoManager.getInstance().setUserInfo("{\"tutorialVideoUrl\":\"http://127.0.0.1:8080/files/tutorial.html\"}");
        Activity tutorial = Robolectric.buildActivity(ChangeVoiceTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.btn_look_video).performClick();
        Intent video = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(VideoTutorialActivity.class.getName(), video.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(VideoTutorialActivity.class, video).setup().get();
        WebView web = page.findViewById(R.id.wv_content);
        assertEquals("http://127.0.0.1:8080/files/tutorial.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void discountPopupShowsTheFoldOverFoldVariantAndReportsOpen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] opened = {false};
        // Built with 7, the popup shows the fold-over-fold title and the seven-fold image and
        // hides the one-fold view.
        FoldOverFoldDialog popup = new FoldOverFoldDialog(host, 7);
        popup.setAlertOnClick(() -> opened[0] = true);
        popup.showPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.fold_over_fold), popup.titleText.getText().toString());
        assertEquals(View.VISIBLE, popup.sevenFoldImage.getVisibility());
        assertEquals(View.GONE, popup.oneFoldView.getVisibility());

        // The open button runs the callback and dismisses the popup.
        popup.findView(R.id.immeddiately_opened_btn).performClick();
        assertTrue(opened[0]);
        assertFalse(popup.isShowing());
    }
}
