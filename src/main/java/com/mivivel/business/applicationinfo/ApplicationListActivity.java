/*
 * Lists installed non-system apps and lets the user add one to the shared selection in
 * SelectedAppManager, with a toast for each outcome. Tapping a row runs three checks in order: a
 * fixed name block, a duplicate check and a membership limit. Leaving the page by the title-bar
 * back button or the system back key closes it and reopens the share dialog with the same audio
 * file received in the launch intent.
 */
package com.mivivel.business.applicationinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.dialog.ShareAppDialog;
import core.app.business.account.AccountManager;
import app.core.module.share.AppInfoItem;
import app.core.module.share.AppListAdapter;
import app.core.module.share.SelectedAppManager;
import app.core.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

// 该页面供用户选择分享的应用
public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Filled once in onCreate by initApplicationList and then passed to the list adapter.
     */
    private ArrayList<AppInfoItem> appList = new ArrayList<AppInfoItem>();
    // 建立logic依赖
    private SelectedAppManager present = new SelectedAppManager();
    private ShareAppDialog shareAppVoiceDialog;
    private String audioFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        setTopTitle(R.string.application_list_page_title);
        updateStatusBarWithLightMode();
        // Runs before the adapter is built, so the adapter is handed the already filled list.
        initApplicationList();
        listView = findViewById(R.id.lv_application_list);
        AppListAdapter adapter = new AppListAdapter(this.appList, R.layout.item_application);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Bundle extras = getIntent().getExtras();
        // The launch intent must carry extras, or getString is called on null; audioFile is kept
        // only to reopen the share dialog on exit.
        audioFile = extras.getString("audioFile");
    }


    /**
     * Queries packages with flag 0, so no extra package details are loaded; label and icon are
     * loaded separately for each kept package.
     */
    private void initApplicationList() {
        // 获得所有已安装应用程序
        List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
        // 遍历这些已安装应用
        for (int i = 0; i < packageList.size(); i++) {
            // 依次取出该应用
            PackageInfo packageInfo = packageList.get(i);
            // 获取该应用的信息
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // 如果该应用为非系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfoItem appInfo = new AppInfoItem(
                        packageInfo.packageName,
                        applicationInfo.loadLabel(getPackageManager()).toString(),
                        packageInfo.applicationInfo.loadIcon(getPackageManager()));
                this.appList.add(appInfo);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfoItem item = (AppInfoItem) parent.getAdapter().getItem(position);
        // These two labels are refused by exact display name before any other check, so they can
        // never be added here.
        if (item.getName().equals("QQ") || item.getName().equals("微信")) {
            ToastUtil.showToast(R.string.toast_app_normal_add);
            return;
        }
        // The order matters: a duplicate is reported even when the limit would also apply.
        if (SelectedAppManager.contains(item.getPackageName())) {
            // 是否重复
            ToastUtil.showToast(R.string.toast_app_already_add);
        } else if (SelectedAppManager.getSelectedApps() != null && AccountManager.getInstance().needsVip()) {
            // 是否超过限制
            ToastUtil.showToast(R.string.toast_add_limit_tips);
        } else {
            SelectedAppManager.add(item);
            ToastUtil.showToast(R.string.toast_app_add_success);
        }

    }


    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // The page is dismissed first and the share dialog is then rebuilt on the activity held in
        // ShareAppDialog.hostActivity, with the saved audioFile.
        dismiss();
        shareAppVoiceDialog = new ShareAppDialog(ShareAppDialog.hostActivity.get(), audioFile);
        shareAppVoiceDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling is replaced by the same
        // close-and-reopen flow as the title-bar button.
        dismiss();
        shareAppVoiceDialog = new ShareAppDialog(ShareAppDialog.hostActivity.get(), audioFile);
        shareAppVoiceDialog.show();
    }
}
