/*
 * Lists the favorited voice pack details from FavoriteStorage, each with play, favorite-toggle and
 * share/send actions, and builds the share-target icon row from a preferences file. readAPP runs
 * in onCreate before the adapter is created, because both the adapter and ShareVoiceDialog receive
 * iconList. Playback uses one AudioPlayer, and detailItem/detailHolder track the last started row
 * so its icon can be reset when another starts. A file missing at AudioFileManager's path is first
 * fetched by a DownloadTask on TaskExecutor. Sharing shows TutorialDialog first when PrefsUtil
 * reports it unseen, then makes sure the file exists and starts AutoSendService with its path and
 * id.
 */
package com.mivivel.business.favorite.packagevoice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;

import app.core.resource.ResourceText;
import app.base.BaseListAdapter;
import app.voice.business.share.dialog.ShareDialogHelper;
import app.voicepack.favorite.FavoriteStorage;
import app.voicepack.favorite.share.VoicePackDetailAdapter;
import app.share.model.ShareAppItem;
import app.voice.module.download.DownloadTask;
import app.dialog.ShareVoiceDialog;
import app.dialog.TutorialDialog;
import app.dialog.LoadingDialog;
import app.dialog.ShareAppToFriendsDialog;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.core.util.FileUtil;
import core.app.util.ShareAppUtil;
import app.core.util.PrefsUtil;
import core.app.business.account.AccountManager;
import app.voice.task.TaskExecutor;
import app.dialog.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageVoiceActivity extends BaseActivity implements View.OnClickListener, VoicePackDetailAdapter.OnVoicePackActionListener {
    private TextView tvShareApp;
    private TextView tvTutorial;
    private TextView tvFavoriteCount;
    private ImageView ivLeft;
    private ImageView ivIcon;
    private ListView lvPackageVoice;
    private AudioPlayer audioPlayer;
    /**
     * Read from storage once, when the activity is constructed; this is the list the adapter
     * displays.
     */
    private ArrayList<VoicePackDetailItem> items = FavoriteStorage.getFavoriteDetails();
    /**
     * Row holder of the item recorded in detailItem, so that item's play icon can be redrawn from
     * another item's callback.
     */
    private BaseListAdapter.ViewHolder detailHolder;
    /**
     * Last item whose playback started, or null before any start.
     */
    private VoicePackDetailItem detailItem;
    /**
     * Name of the preferences file holding the slot count under "appsum" and package names under
     * "app1", "app2" and so on.
     */
    private static final String applist = "user_share_app_list";
    private VoicePackDetailAdapter adapter;
    /**
     * Share targets in slot order, ending with a "more" entry; readAPP fills it and the adapter
     * and share dialog read it.
     */
    private List<ShareAppItem> iconList = new ArrayList<>();
    /**
     * Item chosen in onSendClick; onShareClick(String) later shares this stored item.
     */
    private VoicePackDetailItem item;
    private ShareVoiceDialog shareDialog;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_voice);
        updateStatusBarWithTransparent();

        audioPlayer = new AudioPlayer();
        tvShareApp = (TextView) findViewById(R.id.tv_share_app);
        tvTutorial = (TextView) findViewById(R.id.tv_detail_right_button);
        tvFavoriteCount = (TextView) findViewById(R.id.tv_voice_pack_count);
        int favoriteSize = 0;
        if (FavoriteStorage.getFavoriteDetails() != null) {
            favoriteSize = FavoriteStorage.getFavoriteDetails().size();
        }
        tvFavoriteCount.setText(String.format(ResourceText.getString(R.string.favorite_voice_count), favoriteSize));
        ivLeft = (ImageView) findViewById(R.id.package_detail_left_button);
        ivIcon = (ImageView) findViewById(R.id.iv_voice_pack_icon);
        ivLeft.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);

        this.lvPackageVoice = (ListView) findViewById(R.id.lv_package_voice);
        // An exception from readAPP is only printed, leaving iconList with the entries added
        // before it and without the trailing "more" entry.
        try {
            readAPP();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new VoicePackDetailAdapter(items, R.layout.item_package_voice, iconList);
        adapter.setListener(this);
        this.lvPackageVoice.setAdapter(adapter);
        // The empty-state layout is shown only when storage held no details at creation.
        findViewById(R.id.layout_no_data).setVisibility(favoriteSize == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_share_app) {
            new ShareAppToFriendsDialog(this).show();
        } else if (id == R.id.package_detail_left_button) {
            onBackPressed();
        } else if (id == R.id.tv_detail_right_button) {
            startActivity(new Intent(this, UsingTutorialActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // The player is stopped after the superclass handling, so audio does not keep playing once
        // the screen is left.
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        dismiss();
    }

    @Override
    public void onPlayClick(final VoicePackDetailItem item, final BaseListAdapter.ViewHolder holder) {
        // Items without a url cannot be played or downloaded, so they are ignored.
        if (null == item.url) {
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        // A tap on an item already marked as playing only stops the player, and returns before a
        // new listener is set.
        if (item.isPlay) {
            audioPlayer.stop();
            return;
        }
        String filePath = AudioFileManager.getDownloadFilePath(item.id);
        // The listener is replaced on each play, so only the most recently requested item's
        // callbacks update icons.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                item.isPlay = true;
                adapter.setPlayIcon(holder, item);
                // Ids are compared so that replaying the same item does not clear its own icon.
                // For example, if item 7 is playing and item 9 starts, 9 is marked playing, 7 is
                // reset, and 9 becomes detailItem.
                if (detailItem != null && detailHolder != null && item.id != detailItem.id) {
                    detailItem.isPlay = false;
                    adapter.setPlayIcon(detailHolder, detailItem);
                }
                detailItem = item;
                detailHolder = holder;
                // Hides the loading dialog that the download branch showed.
                showLoading(false);
            }

            @Override
            public void onCompleted(boolean success) {
                item.isPlay = false;
                adapter.setPlayIcon(holder, item);
            }
        });
        // A cached file plays at once; otherwise a loading dialog covers the download, and onStart
        // or onFailed hides it.
        if (FileUtil.exists(filePath)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(filePath);
        } else {
            showLoading(true);
            TaskStatus task = new DownloadTask(item.url, filePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // If the player reports no id above zero, the last playing item (if any) is
                    // marked stopped and the list redrawn before the download plays.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        if (detailItem != null) detailItem.isPlay = false;
                        adapter.notifyDataSetChanged();
                    }
                    audioPlayer.play(s);
                }

                @Override
                public void onFailed(Exception e) {
                    // On download failure, onStart never runs, so the loading dialog is hidden
                    // here.
                    showLoading(false);
                    ToastUtil.showToast(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(task);
        }
    }


    @Override
    public void onSendClick(VoicePackDetailItem item) {
        this.item = item;
        // ShareDialogHelper is shown with type 1 and a no-op callback. The ShareVoiceDialog is
        // then shown with this activity as its listener, so the chosen app arrives at
        // onShareClick(String).
        new ShareDialogHelper(PackageVoiceActivity.this).showDialog(1, () -> {});
        shareDialog = new ShareVoiceDialog(PackageVoiceActivity.this, iconList, ShareVoiceDialog.AdapterType.FAVORITE_ADAPTER);
        shareDialog.setFavoriteListener(this);
        shareDialog.show();
    }

    @Override
    public void onFavoriteClick(VoicePackDetailItem item, int position) throws CloneNotSupportedException {
        // item.isFavorite is read as the state to store: true adds the item to storage, and false
        // removes it.
        if (item.isFavorite) {
            FavoriteStorage.addDetailFavorite(item);
        } else {
            FavoriteStorage.removeDetailFavorite(item);
        }
    }

    @Override
    public void onShareClick(VoicePackDetailItem item, int app) {
        // Users who have not seen the share tutorial see it first. The share only happens if they confirm.
        if (!PrefsUtil.isTutorialShown()) {
            TutorialDialog tutorialDialog = new TutorialDialog(ActivityUtil.getTopActivity(), true, true);
            tutorialDialog.show();
            tutorialDialog.setOnClickListener(new TutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    doShare(item, app);
                }

            });
        } else {
            doShare(item, app);
        }
    }

    /**
     * Maps the int choice to a package name: 0 selects the second hard-coded package name, and any
     * other value selects the first. A missing file is downloaded before sendVoice runs.
     */
    private void doShare(VoicePackDetailItem item, int app) {
        String filePath = AudioFileManager.getDownloadFilePath(item.id);
        String app1 = "com.tencent.mobileqq";
        if (0 == app) {
            app1 = "com.tencent.mm";
        }
        if (!FileUtil.exists(filePath)) {
            TaskStatus task = new DownloadTask(item.url, filePath);
            // finalApp is an effectively final copy of app1, so the anonymous callback can capture
            // it.
            String finalApp = app1;
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    sendVoice(finalApp, filePath, item.id);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtil.showToast(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(task);
        } else {
            sendVoice(app1, filePath, item.id);
        }
    }

    /**
     * Sets that package as the send target, then hands the file path and voice id to AutoSendService
     * through the application context.
     */
    private void sendVoice(String app1, String filepath, int itemid) {
        // The toast appears before the send starts, in both the cached and the downloaded path.
        ToastUtil.showToast(R.string.toast_louder_tips);
        ShareAppUtil.setTargetPackage(app1);
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("filepath", filepath);
        mBundle.putInt("voiceId", itemid);
        intent.putExtras(mBundle);
        MainApplication.getInstance().startService(intent);
    }

    private void showLoading(boolean isShow) {
        // The transition override runs whether the dialog is being shown or hidden.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (isShow) {
            // A single LoadingDialog is created on first use and reused afterwards.
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this);
            }
            this.loadingDialog.show();
        } else {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
        }
    }
    public void onSendClick() {
    }
    @Override
    public void onShareClick(final String app) {
        // The share dialog is closed before any tutorial appears or sharing begins.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        EventTracker.trackEvent("2008010", "点击语音包详情语音分享");
        if (!PrefsUtil.isTutorialShown()) {
            TutorialDialog tutorialDialog = new TutorialDialog(ActivityUtil.getTopActivity(), true, true);
            tutorialDialog.show();
            tutorialDialog.setOnClickListener(new TutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    doShare(item, app);
                }

            });
        } else {
            doShare(item, app);
        }
    }

    /**
     * Unlike the int variant, this one stops playback first and passes the package name through
     * unchanged.
     */
    private void doShare(VoicePackDetailItem item, String app) {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        final String fileName = AudioFileManager.getDownloadFilePath(item.id);
        if (!FileUtil.exists(fileName)) {
            TaskStatus task = new DownloadTask(item.url, fileName);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    sendVoice(app, fileName, item.id);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtil.showToast(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(task);
        } else {
            sendVoice(app, fileName, item.id);
        }

    }

    /**
     * Builds iconList from the saved slots. A count below 3, including a missing count read as 0,
     * resets the preferences to three slots: two package names and "more". Otherwise slots 1
     * through appsum-1 are read, and a "more" entry is always appended last. For example, appsum 6
     * without VIP becomes 4, slot 4 is set to "more", and slots 1 to 3 are read.
     */
    public void readAPP() throws PackageManager.NameNotFoundException {
        Drawable addIcon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
        Integer num = PrefsUtil.getInt(applist, "appsum", 0);
        Context context = MainApplication.getInstance().getBaseContext();
        if (num > 2) {
            // For accounts without VIP a count above 4 is cut to 4, and slot 4 becomes "more", so at most
            // three app slots are read.
            if (num > 4 && AccountManager.getInstance().needsVip()) {
                num = 4;
                PrefsUtil.putInt(applist, "appsum", num);
                PrefsUtil.putString(applist, "app" + num, "more");
            }

            int i = 1;
            // The two hard-coded package names use bundled icons, and any other installed package
            // uses the icon that PackageManager reports.
            while (i < num) {
                String FileList = PrefsUtil.getString(applist, "app" + (i), "");
                Drawable icon;
                if (FileList.equals("com.tencent.mobileqq")) {
                    icon = getDrawable(R.drawable.share_voice_qq);
                } else if (FileList.equals("com.tencent.mm")) {
                    icon = getDrawable(R.drawable.share_voice_weixin);
                } else if (!ShareAppUtil.isInstalled(context, FileList)) {
                    // Reaching a "more" slot ends the reading, so any slots after it are ignored.
                    if (FileList.equals("more")) {
                        break;
                    } else {
                        // later entries shift down, so the same slot is read again
                        deleteAPP(i - 1);
                        continue;
                    }
                } else {
                    icon = getPackageManager().getApplicationIcon(FileList);
                }
                iconList.add(new ShareAppItem(FileList, icon));
                i++;
            }
            addIcon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new ShareAppItem("more", addIcon));
        } else {
            // Writing the defaults back means the next read finds a count of 3 and takes the first
            // branch.
            PrefsUtil.putInt(applist, "appsum", 3);
            PrefsUtil.putString(applist, "app1", "com.tencent.mobileqq");
            PrefsUtil.putString(applist, "app2", "com.tencent.mm");
            PrefsUtil.putString(applist, "app3", "more");
            addIcon = getDrawable(R.drawable.share_voice_qq);
            iconList.add(new ShareAppItem("com.tencent.mobileqq", addIcon));
            addIcon = getDrawable(R.drawable.share_voice_weixin);
            iconList.add(new ShareAppItem("com.tencent.mm", addIcon));
            addIcon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new ShareAppItem("more", addIcon));
        }
    }

    @Override
    public void deleteAPP(final int what) {
        Integer index = what + 1;
        Integer num = PrefsUtil.getInt(applist, "appsum", 0);
        if (num > 1) {
            while (index < num) {
                String FileList = PrefsUtil.getString(applist, "app" + Integer.valueOf(index + 1).toString(), "");
                PrefsUtil.putString(applist, "app" + index.toString(), FileList);
                index++;
            }
            PrefsUtil.putInt(applist, "appsum", num - 1);
        }
    }
}
