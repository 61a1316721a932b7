/*
 * Shows a four-column grid of apps installed in the VirtualCore space, with an add tile at the
 * end, and reloads the grid on every resume. Tapping a tile first requires overlay permission.
 * Then, if the account needs VIP, it starts an ad dialog loop with RealTimeAdActivity that shares
 * the static AdRetryState.retryCount through request codes 888 and 889. Otherwise the tap adds,
 * updates or launches the app, or sends the user to the store. A launch goes through a blacklist
 * request, and its response decides between a warning dialog and starting the app in
 * LoadingActivity. Long-clicking a tile or tapping its delete control offers to uninstall it.
 */
package com.mivivel.business.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.InstalledAppInfo;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;
import com.mivivel.business.realtime.activity.LoadingActivity;
import com.mivivel.business.realtime.model.AppInfoLite;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.core.resource.ResourceText;
import app.core.user.UserInfoManager;
import app.dialog.AdRetryState;
import app.dialog.FloatPermissionDialog;
import app.dialog.OpenLinkDialog;
import app.dialog.TakeVipSuccessDialog;
import core.app.business.account.AccountManager;
import shared.core.module.launcher.adapter.HeaderWrapperAdapter;
import shared.core.module.launcher.adapter.LaunchpadAdapter;
import shared.core.module.launcher.item.AddAppItem;
import shared.core.module.launcher.loader.AppInstallChecker;
import shared.core.module.launcher.model.AppInstaller;
import shared.core.module.launcher.model.AppItem;
import shared.core.module.launcher.model.InstalledAppItem;
import core.app.util.DisplayUtil;
import app.core.util.EventTracker;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RealChangeVoiceActivity extends BaseActivity {

    /**
     * These public views are assigned in initView and stay null until onCreate has run it.
     */
    public ImageView backBtn;
    public ImageView useTutorialBtn;
    public ImageView videoTutorialBtn;
    public RecyclerView mLauncherView;

    /**
     * Click callbacks pass a position that deleteApp uses to index this adapter's getItems().
     * loadAppData replaces its contents.
     */
    private LaunchpadAdapter mLaunchpadAdapter;
    private TakeVipSuccessDialog successDialog;
    /**
     * mErrorHandler and rxPermissions are created in initLauncher. The permission listener below
     * passes both to PermissionUtils, so it must not run before onCreate.
     */
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;

    private FloatPermissionDialog permissionDialog;

    /**
     * A null context returns without doing anything.
     */
    public static void startActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RealChangeVoiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passed to FloatPermissionDialog. onAuthorize requests the app's permissions and reports the
     * outcome through toasts, or by turning on the floating window.
     */
    public FloatPermissionDialog.AuthorizeListener onOpenPermissionListener = new FloatPermissionDialog.AuthorizeListener() {

        @Override
        public void onAuthorize() {
            PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
                @Override
                public void onDenied(List<String> permissionDeniedList) {
                    // When overlay is already granted, SYSTEM_ALERT_WINDOW entries are removed
                    // from the denied list, and i-- re-checks the element that shifted into the
                    // removed slot. Example: [SYSTEM_ALERT_WINDOW, RECORD_AUDIO] becomes
                    // [RECORD_AUDIO], its size is 1, and the general toast shows. The list passed
                    // in is changed in place.
                    if (PermissionUtils.isOverlayGranted()) {
                        for (int i = 0; i < permissionDeniedList.size(); i++) {
                            if (permissionDeniedList.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                permissionDeniedList.remove(i);
                                i--;
                            }
                        }
                        if (permissionDeniedList.size() > 0) {
                            ToastUtil.showToast(R.string.toast_permission_need_tips);
                        }
                    } else {
                        // Without overlay, only the floating-window toast shows, whatever else was
                        // denied.
                        ToastUtil.showToast(R.string.mine_float_window_request_permission);
                    }
                }

                @Override
                public void onGranted() {
                    // The floating-window preference is saved before FloatService shows its window
                    // over this activity.
                    PrefsUtil.setFloatWindowOn(true);
                    FloatService.getInstance().show(RealChangeVoiceActivity.this);
                }

                @Override
                public void onDeniedForever(List<String> permissionDeniedList) {
                    // Unlike onDenied, the list is not filtered here. Any entry, overlay included,
                    // triggers the toast when overlay is granted.
                    if (PermissionUtils.isOverlayGranted()) {
                        if (permissionDeniedList.size() > 0) {
                            ToastUtil.showToast(R.string.mine_recode_request_permission);
                        }
                    } else {
                        ToastUtil.showToast(R.string.mine_float_window_request_permission);
                    }
                }
            }, rxPermissions, mErrorHandler);
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the grid show apps added or removed while another screen
        // was on top, for example after AddRealAppActivity returns.
        loadAppData();
    }

    /**
     * The item is read before the dialog shows, so confirming acts on that item even if the list
     * reloads while the dialog is open. Tapping No only dismisses the dialog.
     */
    private void deleteApp(int position) {
        final AppItem appItem = mLaunchpadAdapter.getItems().get(position);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.uninstall_title))
                .setMessage(getString(R.string.uninstall_content, appItem.getName()))
                .setPositiveButton(R.string.yes, (dialog, which) -> uninstallApp(appItem, dialog, which))
                .setNegativeButton(R.string.no, null).show();
    }

    private void uninstallApp(AppItem item, DialogInterface dialog, int which) {
        try {
            // The tile is removed from the adapter first, then the package is uninstalled, and
            // loadAppData resyncs the grid from what is actually installed, also when the
            // uninstall throws. Callers pass only items that are neither built-in nor the add tile.
            mLaunchpadAdapter.removeItem(item);
            InstalledAppItem appItem = (InstalledAppItem) item;
            VirtualCore.get().uninstallPackage(appItem.packageName);
            loadAppData();
        } catch (Throwable e) {
            e.printStackTrace();
            loadAppData();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * needVip is true for the first dialog after an app click and false when it is re-shown after
     * request 888. Example: first confirm starts the ad with 888. When the ad returns, the dialog
     * shows again with needVip false. Once retryCount reaches 3, confirm uses 889, which
     * onActivityResult ignores, and the loop ends.
     */
    private AdRetryState.VipDialogListener getNeedVipDialogListener(boolean needVip) {
        return new AdRetryState.VipDialogListener() {
            @Override
            public void onClose() {
                // Closing the dialog only records an event. Nothing else changes.
                EventTracker.trackEvent("2002011", "实时变声领会员弹窗关闭按钮");
            }

            @Override
            public void onCancel(Activity activity) {

            }

            @Override
            public void onAdAction(Activity activity) {
                // The count sent is retryCount before this ad runs. RealTimeAdActivity raises it
                // when the ad closes.
                JSONObject param2 = new JSONObject();
                try {
                    param2.put("count", String.valueOf(AdRetryState.retryCount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.trackEventWithParams("2002009", "实时变声点击领会员按钮次数", param2);

                Intent intent = new Intent(activity, RealTimeAdActivity.class);
                // 889 is chosen only when retryCount is 3 and the dialog is a re-show (needVip
                // false). Example: retryCount 3 right after an app tap has needVip true, so the
                // request still uses 888.
                if (AdRetryState.retryCount == 3 && !needVip) {
                    // Starting a result activity from a destroyed activity is avoided. The user is
                    // asked to open the window again instead.
                    if (!RealChangeVoiceActivity.this.isDestroyed()) {
                        successDialog = new TakeVipSuccessDialog(RealChangeVoiceActivity.this);
                        startActivityForResult(intent, 889, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                    return;
                }
                // Request 888 makes onActivityResult show the dialog again with needVip false.
                if (!RealChangeVoiceActivity.this.isDestroyed()) {
                    startActivityForResult(intent, 888, new Bundle());
                } else {
                    ToastUtil.showToast(R.string.toast_open_win_again);
                }
            }
        };
    }

    private void onUseTutorialClick(View v) {
        Intent intent = new Intent(this, ChangeVoiceTutorialActivity.class);
        startActivity(intent);
        EventTracker.trackEvent("2002014", "首页点击实时变声使用教程");
    }

    private void initLauncher() {
        // Only the permission request in onOpenPermissionListener uses this error handler.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        } else {
                        }
                    }
                }).build();
        // The same RxPermissions instance backs both the float-permission check on tap and the
        // permission request.
        rxPermissions = new RxPermissions(this);
        mLauncherView.setHasFixedSize(true);
        mLauncherView.setLayoutManager(new GridLayoutManager(this, 4));
        mLaunchpadAdapter = new LaunchpadAdapter(this);
        // A 10dp blank header is added through HeaderWrapperAdapter, so the wrapper, not
        // mLaunchpadAdapter, is what the RecyclerView holds.
        HeaderWrapperAdapter wrapperAdapter = new HeaderWrapperAdapter(mLaunchpadAdapter);
        View headView = new View(this);
        headView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(10.0F)));
        wrapperAdapter.addHeaderView(headView);
        mLauncherView.setAdapter(wrapperAdapter);
        mLaunchpadAdapter.setAppClickListener(new LaunchpadAdapter.AppClickListener() {
            @Override
            public void onAppLongClick(int position, AppItem info) {
                // Built-in tiles and the add tile cannot be uninstalled, which keeps
                // uninstallApp's cast to InstalledAppItem valid.
                if (!info.isBuiltIn() && (!(info instanceof AddAppItem))) {
                    deleteApp(position);
                }
            }

            /**
             * 首页app图标
             */
            @Override
            public final void onAppClick(int position, AppItem appItem) {
                // The overlay check comes before any tracking or VIP logic. Without it, a tap only
                // opens the permission dialog.
                if (!PermissionUtils.hasFloatPermission(rxPermissions)) {
                    showFloatPermissionDialog();
                    return;
                }

                EventTracker.trackEvent("2002012", "实时变声点击app次数");

                // In the VIP-needed branch the tapped app is never opened. Only the ad dialog loop
                // starts.
                if (AccountManager.getInstance().needsVip()) {
                    // 免费者点击app图标 弹窗
                    EventTracker.trackEvent("2002008", "实时变声领会员弹窗展示次数");
                    AdRetryState adRetryState = new AdRetryState(RealChangeVoiceActivity.this, "2002010", "实时变声点击半价领取按钮");
                    adRetryState.setListener(getNeedVipDialogListener(true));
                    adRetryState.show();
                } else {
                    // Built-in tiles do nothing in this branch, and only AddAppItem and
                    // InstalledAppItem are handled.
                    if (!appItem.isBuiltIn()) {
                        if (appItem instanceof AddAppItem) {
                            onAddAppButtonClick();
                        } else if (appItem instanceof InstalledAppItem) {
                            InstalledAppItem info = (InstalledAppItem) appItem;
                            // If the app is installed for user 0 in the virtual space, the outside
                            // APK must pass isValidApk. If it does, a newer outside copy is
                            // installed with updateApp, and otherwise the app launches.
                            if (VirtualCore.get().isAppInstalledAsUser(0, info.packageName)) {
                                String outSideApkPath = VirtualCore.get().getOutSideApkPath(info.packageName);
                                if (AppInstallChecker.isValidApk(outSideApkPath)) {
                                    if (VirtualCore.get().canUpdate(info.packageName)) {
                                        updateApp(info);
                                    } else {
                                        launchApp(info);
                                    }
                                } else {
                                    // An outside APK that fails the check shows the 32-bit tip
                                    // instead of launching.
                                    ToastUtil.showToast(R.string.installer_32_tip);
                                }
                            } else {
                                // If the app is not in the virtual space, its outside APK path is
                                // recorded. An app missing on the device leads to the store
                                // prompt, and an installed one is validated and then imported with
                                // updateApp.
                                info.apkPath = VirtualCore.get().getOutSideApkPath(info.packageName);
                                if (!VirtualCore.get().isOutsideInstalled(info.packageName)) {
                                    showNotInstallDialog(RealChangeVoiceActivity.this, info.appName, info.packageName);
                                } else {
                                    if (!AppInstallChecker.isValidApk(info.apkPath)) {
                                        ToastUtil.showToast(R.string.installer_32_tip);
                                        return;
                                    }
                                    updateApp(info);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onAppDeleteClick(int position, AppItem info) {
                // Same guard as onAppLongClick.
                if (!info.isBuiltIn() && (!(info instanceof AddAppItem))) {
                    deleteApp(position);
                }
            }
        });
    }

    /**
     * Must run after initView, because it dereferences the view fields.
     */
    private void initListener() {
        backBtn.setOnClickListener(this::onBackClick);
        useTutorialBtn.setOnClickListener(this::onUseTutorialClick);
        videoTutorialBtn.setOnClickListener(this::onVideoTutorialClick);
    }

    private void initView() {
        backBtn = findViewById(R.id.iv_back);
        useTutorialBtn = findViewById(R.id.iv_use_tutorial_btn);
        videoTutorialBtn = findViewById(R.id.iv_video_tutorial_btn);
        mLauncherView = findViewById(R.id.rl_launcher);
    }

    private void onVideoTutorialClick(View v) {
        Intent intent = new Intent(this, VideoTutorialActivity.class);
        Bundle bundle = new Bundle();
        // The tutorial video URL is handed to VideoTutorialActivity under the key "url".
        bundle.putString("url", UserInfoManager.getInstance().getTutorialVideoUrl());
        intent.putExtras(bundle);
        startActivity(intent);
        EventTracker.trackEvent("2002015", "首页点击实时变声视频演示");
    }

    /**
     * A launch always goes through the blacklist check, and only InstalledAppItem is handled.
     * Anything thrown before the network call, such as a failed lookup in checkBlackList, is
     * caught and printed here.
     */
    private void launchApp(AppItem item) {
        try {
            if (item instanceof InstalledAppItem) {
                checkBlackList((InstalledAppItem) item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void loadAppData() {
        // The add tile is appended after loadAll, so it is always the last tile in the grid.
        List<AppItem> items = AppInstallChecker.loadAll();
        items.add(new AddAppItem(this));
        mLaunchpadAdapter.setItems(items);
    }

    private void openMarket(String packageName, DialogInterface dialog, int which) {
        try {
            String otherMarketUri = "market://details?id=" + packageName;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(otherMarketUri));
            startActivity(marketIntent);
        } catch (Exception e) {
            ToastUtil.showToast(R.string.download_fail_tip);
        }
    }

    private void noWarnStartApp(InstalledAppItem info) {
        // warned is reset to false before the app is started through LoadingActivity.
        info.warned = false;
        LoadingActivity.launch(RealChangeVoiceActivity.this, info.packageName, 0, 1);
    }

    private void onAddAppButtonClick() {
        AddRealAppActivity.gotoListApp(this);
    }

    private void show64Alert(String packageName) {
        // Only this one package name gets the custom dialog, whose Yes button opens
        // WechatNotifyActivity. Every other package gets a plain toast.
        if ("com.tencent.mm".equals(packageName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View layout = inflater.inflate(R.layout.dialog_warn_wechat, null);
            TextView warnText = layout.findViewById(R.id.warn_text);
            warnText.setText(R.string.installer_64_tip);
            builder.setView(layout);
            final AlertDialog dialog = builder.show();
            layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gotoNotice = new Intent(RealChangeVoiceActivity.this, WechatNotifyActivity.class);
                    startActivity(gotoNotice);
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.no).setOnClickListener(view -> dialog.dismiss());
        } else {
            ToastUtil.showToast(R.string.installer_64_tip);
        }
    }

    private void showNotInstallDialog(Context context, String appname, String packName) {
        // The message includes the app name. The positive button opens the store, and the negative
        // button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.download_tip, appname))
                .setPositiveButton(context.getString(R.string.download_goto), (dialog, which) -> {
                    openMarket(packName, dialog, which);
                })
                .setNegativeButton(ResourceText.getString(R.string.dialog_permission_tutorial_cancel), null)
                .show();
    }

    private void showFloatPermissionDialog() {
        // Each call builds a new dialog and overwrites the field.
        permissionDialog = new FloatPermissionDialog(this, onOpenPermissionListener);
        permissionDialog.show();
    }

    /**
     * Only level 2 starts the app when Yes is tapped. Any other level just dismisses the dialog.
     * Example: level 1 shows the content, and Yes closes the dialog without launching.
     */
    private void showWarning(String content, int level, InstalledAppItem target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.dialog_black_warning, null);
        TextView warnText = layout.findViewById(R.id.protect_text);
        warnText.setText(content);
        builder.setView(layout);
        final AlertDialog dialog = builder.show();
        View button = layout.findViewById(R.id.yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level == 2) {
                    noWarnStartApp(target);
                }
                dialog.dismiss();
            }
        });
    }

    private void updateApp(InstalledAppItem info) {
        try {
            // Installs or updates from the APK path on the device, as a single-item list. An empty
            // path or any exception shows the update-failure toast.
            String path = VirtualCore.get().getOutSideApkPath(info.packageName);
            if (!TextUtils.isEmpty(path)) {
                ArrayList<AppInfoLite> appList = new ArrayList<>(1);
                appList.add(new AppInfoLite(info.packageName, path, true, false));
                AppInstaller.install(RealChangeVoiceActivity.this, appList);
            } else {
                ToastUtil.showToast(R.string.update_fail_tip);
            }
        } catch (Throwable e) {
            ToastUtil.showToast(R.string.update_fail_tip);
        }
    }

    public void checkBlackList(InstalledAppItem target) {
        // The result is dereferenced without a null check, so a missing install throws here,
        // synchronously, into launchApp's catch.
        InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(target.packageName, 0);

        // The request body is a JSON map of the package name and the installed version name for
        // user 0.
        Map<String, String> map = new HashMap<>();
        map.put("apppackagename", target.packageName);
        map.put("appversionname", info.getPackageInfo(0).versionName);
        final String requestStr = JsonUtils.toJson(map);
        NetWork.request(NetWork.BLACKLIST, requestStr, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                String content = result.getMessage();
                // A null data field means the version is current. The toast shows and the app is
                // not launched.
                if (result.getData() == null) {
                    // 当前已经是最新版本
                    ToastUtil.showToast(R.string.toast_version_is_new);
                } else {
                    try {
                        // "version" is read only so that getString throws when it is absent. A
                        // missing version, storeUrl or title skips OpenLinkDialog through the
                        // JSONException catch.
                        JSONObject object = new JSONObject(result.getData());
                        object.getString("version");
                        String storeUrl = object.getString("storeUrl");
                        String tips = object.getString("title");
                        OpenLinkDialog openLinkDialog = new OpenLinkDialog(RealChangeVoiceActivity.this, tips, content, storeUrl);
                        openLinkDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This step runs whether or not OpenLinkDialog was shown. Non-empty data is parsed
                // into BlackListBean: level 0 starts the app at once, and any other level shows
                // showWarning.
                if (!TextUtils.isEmpty(result.getData())) {
                    BlackListBean bean = JsonUtils.fromJson(result.getData(), BlackListBean.class);
                    if (bean.getLevel() != 0) {
                        RealChangeVoiceActivity.this.showWarning(bean.getContent(), bean.getLevel(), target);
                    } else {
                        noWarnStartApp(target);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // The exception's own message is preferred, with a generic blacklist-error toast
                // as fallback.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtil.showToast(e.getMessage());
                } else {
                    ToastUtil.showToast(R.string.toast_black_list_error);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 888 re-shows the dialog, as a re-show (needVip false), and resultCode is ignored.
        // 889 and other codes fall through, which ends the ad loop.
        if (requestCode == 888) {
            AdRetryState adRetryState = new AdRetryState(RealChangeVoiceActivity.this, "2002010", "实时变声点击半价领取按钮");
            adRetryState.setListener(getNeedVipDialogListener(false));
            adRetryState.show();

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_real_change_voice);
        // The order matters: initLauncher needs mLauncherView from initView, and the adapter must
        // exist before onResume calls loadAppData.
        initView();
        initLauncher();
        initListener();
    }

}
