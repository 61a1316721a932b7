/*
 * Shows one voice package's detail screen and lets the user favorite, appreciate, report or share
 * its voice items. onCreate parses the package from the "item" extra, creates the
 * VoicePackDetailLoader presenter and fills a paged LRecyclerView, whose refresh and load-more
 * listeners read the presenter's accumulated details. Share targets are stored in the applist
 * preferences as an "appsum" count plus numbered "app" slots. readAPP turns them into iconList
 * before the adapter is built, because the adapter and the share dialog both receive that list.
 * Sending an item downloads its audio file if it is not cached, then starts AutoSendService with
 * the path and id.
 */
package com.mivivel.business.ixrilio.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;

import app.base.OnOperationFinishListener;
import app.base.holder.ItemViewHolder;
import core.app.business.account.AccountManager;
import app.voicepack.favorite.FavoriteStorage;
import app.voice.business.share.dialog.ShareDialogHelper;
import app.share.model.ShareAppItem;
import app.voice.module.download.DownloadTask;
import voicepackage.detail.adapter.VoicePackDetailAdapter;
import voicepackage.detail.adapter.VoicePackDetailLoader;
import app.dialog.AccountRestrictedDialog;
import app.dialog.LoadingDialog;
import app.dialog.ShareAppToFriendsDialog;
import app.dialog.ShareVoiceDialog;
import app.dialog.TutorialDialog;
import app.core.resource.ResourceText;
import app.voice.task.TaskExecutor;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.FileUtil;
import app.core.util.PrefsUtil;
import core.app.util.ShareAppUtil;
import app.core.util.ToastUtil;
import core.app.util.DisplayUtil;
import app.json.parser.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class IxmeLinDetailActivity extends BaseActivity implements View.OnClickListener, OnOperationFinishListener {
    /**
     * Besides the "appsum" slot count, this file holds keys "app1", "app2", … whose values are
     * package names or the marker "more".
     */
    private static final String applist = "user_share_app_list";           //存储apk包名
    private VoicePackDetailLoader presenter;
    private com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter recyclerViewAdapter;
    private VoicePackDetailAdapter adapter;
    private VoicePackAnchorItem anchorItem;
    private VoicePackDetailItem item;
    private RelativeLayout rlCommonTop;
    private TextView tvFavorite;
    private TextView tvAnchorName;
    private TextView tvAppreciate;
    private TextView tvPackageAuthor;
    private TextView tvShare;
    private TextView tvAnchorContentCount;
    private TextView tvTutorial;
    private ImageView ivAnchorIcon;
    private ImageView ivBack;
    private ImageView ivInfringeButton;
    private LRecyclerView lRecyclerView;
    private LoadingDialog loadingDialog;
    private VoicePackDetailItem playItem;
    private ItemViewHolder playHolder;
    private ShareVoiceDialog shareDialog;
    private String filepath;
    private AudioPlayer audioPlayer;
    /**
     * Detail count seen after the previous load-more. If a load-more ends with the same count,
     * nothing new arrived and the footer switches to no-more.
     */
    private int nowCount = 0;
    /**
     * Filled once by readAPP in onCreate. The same list object is then given to the adapter and to
     * each ShareVoiceDialog.
     */
    private List<ShareAppItem> iconList = new ArrayList<>();   //分享时显示的应用图标集合

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.lastPage(() -> updateList());
        }

        private void updateList() {
            ArrayList<VoicePackDetailItem> items = presenter.getDetails();
            // A null result is taken as a failed load: the old rows stay and only a toast is
            // shown.
            if (items == null) {
                ToastUtil.showToast(R.string.toast_net_not_good);
            } else {
                adapter.resetPlayState();
                adapter.updateDetails(items);
            }
            // Runs in both branches, so the refresh header finishes even when the load failed.
            lRecyclerView.refreshComplete(presenter.getPageSize());
            // The list is back to its first page, so the next load-more compares afresh.
            nowCount = 0;
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            presenter.nextPage(() -> appendItems());
        }

        // presenter.getDetails() holds every page loaded so far, so the whole list is set again
        // rather than appended.
        private void appendItems() {
            adapter.updateDetails(presenter.getDetails());
            lRecyclerView.refreshComplete(presenter.getPageSize());
            // Example: a load-more leaves 40 details and nowCount becomes 40. If the next
            // load-more still leaves 40, the sizes match and setNoMore stops further loads. Right
            // after a refresh nowCount is 0, so only an empty list triggers no-more on the first
            // load-more.
            if (nowCount == presenter.getDetails().size()) {
                lRecyclerView.setNoMore(true);
            }
            nowCount = presenter.getDetails().size();
        }
    };

    /**
     * Given to the adapter in onCreate. The adapter reports row actions here, and this same object
     * is also handed to ShareVoiceDialog as its package listener.
     */
    private VoicePackDetailAdapter.OnVoicePackActionListener buttonClickListener
            = new VoicePackDetailAdapter.OnVoicePackActionListener() {
        @Override
        public void onLoadingChanged(boolean status) {
            showLoading(status);
        }

        @Override
        public void onSendClick(VoicePackDetailItem item, ItemViewHolder holder) {
            // Stored on the activity because onShareClick takes only a package name. When it runs
            // later, it reads this field to know which item to send.
            IxmeLinDetailActivity.this.item = item;
            // Non-VIP users of type 1 only get a confirm dialog. Confirming stops this item's
            // playback and sends nothing.
            if (AccountManager.getInstance().needsVip() && UserInfoManager.getInstance().getUserType() == 1) {
                AccountRestrictedDialog dialog = new AccountRestrictedDialog(IxmeLinDetailActivity.this);
                dialog.setListener(new AccountRestrictedDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        item.isPlay = false;
                        adapter.updatePlayIcon(holder, item);
                        adapter.resetPlayState();
                    }
                });
                dialog.show();
            } else {
                ShareDialogHelper helper = new ShareDialogHelper(IxmeLinDetailActivity.this);
                helper.showDialog(1, () -> {

                });
                shareDialog = new ShareVoiceDialog(IxmeLinDetailActivity.this, iconList, ShareVoiceDialog.AdapterType.PACKAGE_ADAPTER);
                shareDialog.setPackageListener(this);
                shareDialog.show();
            }
        }

        @Override
        public void deleteAPP(int pos) {
            // pos is a 0-based index, so slot pos+1 is removed by copying each later slot one step
            // down. Example: appsum 4 with A,B,C,more and pos 1 gives A,C,more and appsum 3. The
            // old last slot keeps its value, but it lies beyond the new count. With a count of 0
            // or 1 nothing changes.
            Integer i = pos + 1;
            Integer npp = PrefsUtil.getInt(applist, "appsum", 0);
            if (npp > 1) {
                //将pos之后保存的应用依次前移一位
                while (i < npp) {
                    String j = PrefsUtil.getString(applist, "app" + (++i).toString(), "");
                    PrefsUtil.putString(applist, "app" + (i - 1), j);
                }
                PrefsUtil.putInt(applist, "appsum", npp - 1);
            }
        }

        @Override
        public void onFavoriteClick(VoicePackDetailItem item, int i) {
            // isFavorite is read as the state to store: true adds the item to favorites, false
            // removes it. This method never flips the flag itself.
            if (item.isFavorite) {
                EventTracker.trackEvent("2008008", "点击语音包详情语音收藏");
                FavoriteStorage.addDetailFavorite(item);
            } else {
                FavoriteStorage.removeDetailFavorite(item);
            }
        }

        @Override
        public void onShareClick(String pkname) {
            if (shareDialog != null && shareDialog.isShowing()){
                shareDialog.dismiss();
            }
            EventTracker.trackEvent("2008010", "点击语音包详情语音分享");

            // Until the share tutorial has been seen, sharing waits for the tutorial dialog's confirm. If that
            // dialog is closed another way, nothing is sent.
            if (!PrefsUtil.isTutorialShown()) {
                TutorialDialog dlg = new TutorialDialog(IxmeLinDetailActivity.this, true, true);
                dlg.show();
                dlg.setOnClickListener(new TutorialDialog.TutorialListener() {
                    @Override
                    public void onConfirm() {
                        // pkname is a String, so this calls the String overload of doShare with
                        // the item stored by onSendClick.
                        doShare(item, pkname);
                    }
                });
            } else {
                doShare(item, pkname);
            }
        }
    };

    /**
     * Index 0 picks the first of the two fixed package names, and any other index picks the
     * second. After that it follows the same download-then-send path as the String overload.
     */
    private void doShare(VoicePackDetailItem packDetailItem, int index) {
        adapter.resetPlayState();
        final String packageName;
        if (index == 0) {
            packageName = "com.tencent.mm";
        } else {
            packageName = "com.tencent.mobileqq";
        }

        // The cache path depends only on the item id, so a file downloaded once is reused. The
        // download runs on TaskExecutor, and sending happens only in its success callback. A
        // failed download only shows a toast.
        final String filePath = AudioFileManager.getDownloadFilePath(packDetailItem.id);
        if (!FileUtil.exists(filePath)) {
            TaskStatus status = new DownloadTask(packDetailItem.url, filePath);
            status.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String value) {
                    sendVoice(packageName, filePath, packDetailItem.id);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtil.showToast(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(status);
        } else {
            sendVoice(packageName, filePath, packDetailItem.id);
        }
    }

    /**
     * Used as the presenter.request callback in onCreate to load the first result into the
     * adapter.
     */
    private void refreshAdapter() {
        adapter.updateDetails(presenter.getDetails());
    }

    private void sendVoice(String packageName, String filePath, int voiceId) {
        ToastUtil.showToast(R.string.toast_louder_tips);

        // The target package is passed through ShareAppUtil. Only the file path and voice id
        // travel in the intent extras.
        ShareAppUtil.setTargetPackage(packageName);

        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        bundle.putInt("voiceId", voiceId);
        intent.putExtras(bundle);
        // Started through the application instance rather than this activity.
        MainApplication.getInstance().startService(intent);
    }

    private void showLoading(boolean status) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (status) {
            // Created on first use and reused. Hiding only dismisses it when it is showing, so a
            // hide before any show does nothing.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_pack_detail);
        updateStatusBarWithTransparent();

        tvAnchorName = findViewById(R.id.tv_voice_pack_name);
        tvAnchorContentCount = findViewById(R.id.tv_voice_pack_count);
        tvAppreciate = findViewById(R.id.tv_appreciate);
        tvFavorite = findViewById(R.id.tv_favorite);
        tvPackageAuthor = findViewById(R.id.tv_package_author);
        tvShare = findViewById(R.id.tv_share_app);
        tvTutorial = findViewById(R.id.tv_detail_right_button);

        ivAnchorIcon = findViewById(R.id.iv_voice_pack_icon);
        ivBack = findViewById(R.id.package_detail_left_button);
        ivInfringeButton = findViewById(R.id.iv_infringe_button);
        ivBack.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        ivInfringeButton.setOnClickListener(this);
        tvAppreciate.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
        tvShare.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        lRecyclerView = findViewById(R.id.lrv_detail);
        lRecyclerView.setLayoutManager(manager);

        // Must run before the adapter is built, since the adapter takes iconList. If
        // getApplicationIcon throws, the exception is printed and iconList keeps only the entries
        // added so far, without the trailing "more".
        try {
            readAPP();                            //读取APK包名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new VoicePackDetailAdapter(this, iconList, this);
        adapter.setActionListener(buttonClickListener);
        recyclerViewAdapter = new com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter(adapter);
        // These listeners call presenter, which is only created further down. Both are set before
        // the presenter exists.
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);
        lRecyclerView.setOnRefreshListener(refreshListener);
        lRecyclerView.setAdapter(recyclerViewAdapter);
        lRecyclerView.setFooterViewHint(ResourceText.getString(R.string.loading_tips),
                ResourceText.getString(R.string.no_more_tips),
                ResourceText.getString(R.string.net_error_tips));

        // The presenter exists only when the "item" extra is present. Without it there is no
        // package to show and the screen closes.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String data = bundle.getString("item");
                if (data != null) {
                    anchorItem = JsonUtils.fromJson(data, VoicePackAnchorItem.class);
                    presenter = new VoicePackDetailLoader(this, anchorItem);
                    // Only the highlighted state is applied here. A package that is not a favorite
                    // keeps the layout's default look.
                    anchorItem.isFavorite = presenter.isAnchorFavorite();
                    if (anchorItem.isFavorite) {
                        Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                        // setCompoundDrawables draws using the drawable's bounds, so the bounds
                        // are set from its minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvFavorite.setCompoundDrawables(drawable, null, null, null);
                        tvFavorite.setText(R.string.favorite_status_yes);
                    }
                    tvAnchorName.setText(anchorItem.title);
                    tvPackageAuthor.setText(String.format(ResourceText.getString(R.string.voice_package_author), anchorItem.packageAuthor));
                    tvAnchorContentCount.setText(String.format(ResourceText.getString(R.string.voice_package_content_count), anchorItem.packageCount));
                    Glide.with(ivAnchorIcon).load(anchorItem.iconURL).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(2.0F)))).into(ivAnchorIcon);

                    // The first page is applied through refreshAdapter once the presenter calls
                    // back.
                    presenter.request(this::refreshAdapter);
                }
            }
        }

        // Without a presenter every later action would fail, so the screen closes and returns
        // before isAppreciate is called.
        if (presenter == null) {
            dismiss();
            return;
        }
        presenter.isAppreciate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_favorite:
                // Non-VIP users of type 1 get a confirm dialog that does nothing, and the
                // favorite is not toggled.
                if (AccountManager.getInstance().needsVip() && UserInfoManager.getInstance().getUserType() == 1) {
                    AccountRestrictedDialog dialog = new AccountRestrictedDialog(this);
                    dialog.setListener(new AccountRestrictedDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                    dialog.show();
                } else {
                    if (anchorItem.isFavorite) {
                        FavoriteStorage.removeAnchorFavorite(anchorItem);

                        Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvFavorite.setCompoundDrawables(drawable, null, null, null);
                        tvFavorite.setText(R.string.favorite_status_no);
                    } else {
                        FavoriteStorage.addAnchorFavorite(anchorItem);
                        Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvFavorite.setCompoundDrawables(drawable, null, null, null);
                        tvFavorite.setText(R.string.favorite_status_yes);

                    }
                    // Flipped after storage and the icon were updated from the old value, so the
                    // next click takes the opposite branch.
                    anchorItem.isFavorite = !anchorItem.isFavorite;
                }
                break;
            case R.id.tv_appreciate:
                presenter.onAppreciate(this);
                break;
            case R.id.iv_infringe_button:
                Intent intent = new Intent(this, IxriLioInfringeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share_app:
                ShareAppToFriendsDialog shareDialog = new ShareAppToFriendsDialog(this);
                shareDialog.show();
                break;
            case R.id.tv_detail_right_button:
                Intent intent1 = new Intent(this, UsingTutorialActivity.class);
                startActivity(intent1);
                break;
            case R.id.package_detail_left_button:
                // Playback is stopped before the screen closes. onBackPressed does the same for
                // the system back key.
                adapter.stopPlayer();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(int message_id, String tip) {
        switch (message_id) {
            case 0:
                Drawable drawable = getDrawable(R.drawable.ic_voice_package_detail_appreciate);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                Drawable drawable1 = getDrawable(R.drawable.ic_voice_package_detail_appreciate_hightlight);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(drawable1, null, null, null);
                break;
            default:
                break;
        }

        if (!tip.isEmpty()) {
            ToastUtil.showToast(tip);
        }
    }

    public void readAPP() throws PackageManager.NameNotFoundException {   //读取已保存的分享应用
        Integer ii = 1;
        // The returned drawable is not kept.
        getDrawable(R.drawable.ic_voice_package_detail_send_more);

        int MAX = 4;
        Context context = MainApplication.getInstance().getBaseContext();
        Integer npp = PrefsUtil.getInt(applist, "appsum", 0);
        // A count of 2 or less, including 0 on first run, resets storage to the three defaults:
        // two fixed packages and "more". iconList then gets the same three entries.
        if (npp > 2) {      //存分享信息,最大保存4个
            // For non-VIP users, a count over 4 is cut to 4 and slot 4 becomes "more". That
            // leaves at most three apps before it.
            if (npp > (MAX) && AccountManager.getInstance().needsVip()) {
                npp = MAX;
                //跟新存储,将more放到最后
                PrefsUtil.putInt(applist, "appsum", MAX);
                PrefsUtil.putString(applist, "app" + (MAX), "more");
            }

            // Reads slots 1 to npp-1 only. The last slot is expected to be "more", and "more" is
            // added after the loop anyway. Example: appsum 4 with the two fixed apps, an installed
            // app and "more" gives four icons. If the third app is not installed, deleteAPP moves
            // "more" into slot 3. ii stays put, so slot 3 is read again, and the loop stops at
            // "more".
            while (ii < npp) {
                String app = PrefsUtil.getString(applist, "app" + ii.toString(), "");
                Drawable drawable = null;
                if (app.equals("com.tencent.mobileqq")) {
                    drawable = getDrawable(R.drawable.share_voice_qq);
                } else if (app.equals("com.tencent.mm")) {
                    drawable = getDrawable(R.drawable.share_voice_weixin);
                } else if (!ShareAppUtil.isInstalled(context, app)) { //删除未安装的应用
                    if (app.equals("more")) {
                        //防止more不显示
                        break;
                    }
                    deleteAPP(ii - 1);
                    // deleteAPP lowers the stored count, but the local npp keeps its old value.
                    // The slot at ii now holds the next entry, so ii is not advanced.
                    continue;
                } else {
                    // Throws NameNotFoundException when the package has no installed application,
                    // and that ends the whole read.
                    drawable = this.getPackageManager().getApplicationIcon(app);
                }
                iconList.add(new ShareAppItem(app, drawable));
                ii++;
            }

            Drawable drawable4 = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new ShareAppItem("more", drawable4));
        } else {             //设置默认值 QQ VX More
            PrefsUtil.putInt(applist, "appsum", 3);
            PrefsUtil.putString(applist, "app1", "com.tencent.mobileqq");
            PrefsUtil.putString(applist, "app2", "com.tencent.mm");
            PrefsUtil.putString(applist, "app3", "more");
            Drawable drawable1 = getDrawable(R.drawable.share_voice_qq);
            iconList.add(new ShareAppItem("com.tencent.mobileqq", drawable1));
            Drawable drawable2 = getDrawable(R.drawable.share_voice_weixin);
            iconList.add(new ShareAppItem("com.tencent.mm", drawable2));
            Drawable drawable3 = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new ShareAppItem("more", drawable3));
        }
    }

    /**
     * Same slot shift as the listener's deleteAPP. Example: appsum 3 with slots QQ, X, more and
     * pos 1 leaves slot 2 as "more" and appsum 2. readAPP calls it with ii-1 to remove slot ii.
     */
    public void deleteAPP(int pos) {
        Integer i = pos + 1;
        Integer npp = PrefsUtil.getInt(applist, "appsum", 0);
        if (npp > 1) {
            //将pos之后保存的应用依次前移一位
            while (i < npp) {
                String j = PrefsUtil.getString(applist, "app" + (++i).toString(), "");
                PrefsUtil.putString(applist, "app" + (i - 1), j);
            }
            PrefsUtil.putInt(applist, "appsum", npp - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then playback is stopped.
        super.onBackPressed();
        adapter.stopPlayer();
    }

    /**
     * The path onShareClick uses. Play state is reset first, then the cached file is sent, or it
     * is downloaded and sent on success.
     */
    private void doShare(VoicePackDetailItem packDetailItem, final String packageName) {
        adapter.resetPlayState();

        final String filePath = AudioFileManager.getDownloadFilePath(packDetailItem.id);
        if (!FileUtil.exists(filePath)) {
            TaskStatus status = new DownloadTask(packDetailItem.url, filePath);
            status.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String value) {
                    sendVoice(packageName, filePath, packDetailItem.id);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtil.showToast(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(status);
        } else {
            sendVoice(packageName, filePath, packDetailItem.id);
        }
    }
}
