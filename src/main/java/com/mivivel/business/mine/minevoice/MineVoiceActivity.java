/*
 * Lists the user's saved voice clips with play, delete, share and upload actions, and keeps a list
 * of share-target apps in preferences. onCreate builds the presenter, reads the share targets into
 * iconList through readAPP, and gives both to the adapter, which reports clicks back through the
 * ItemListener methods. Playback goes through one AudioPlayer whose listener tracks the row that
 * is currently playing. Sharing keeps the chosen clip in shareItem until an icon is picked, then
 * starts AutoSendService with the file path. Uploading uses a dialog that may launch an image
 * picker, and the picker's result comes back in onActivityResult.
 */
package com.mivivel.business.mine.minevoice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.json.parser.JsonUtils;
import app.base.BaseListAdapter;
import app.dialog.ActivityUtil;
import core.app.business.account.AccountManager;
import app.share.model.ShareAppItem;
import app.feature.voice.share.IconAdapter;
import core.app.business.mine.voice.MineVoiceAdapter;
import core.app.business.mine.voice.Voice;
import core.app.business.mine.voice.MineVoicePresenter;
import app.dialog.ShareAppDialog;
import app.dialog.ShareVoiceDialog;
import app.dialog.UploadVoiceDialog;
import app.dialog.TutorialDialog;
import app.dialog.DeleteDialog;
import app.core.resource.ResourceText;
import app.core.util.ToastUtil;
import core.app.util.ShareAppUtil;
import app.core.util.PrefsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineVoiceActivity extends BaseActivity implements MineVoiceAdapter.ItemListener, IconAdapter.IconListener {
    private static final String TAG = "MineVoiceActivity";
    /**
     * Preferences file for the share targets: "appsum" is a count, and slots "app1" to
     * "app<appsum>" hold package names, with the top slot normally holding the marker "more".
     */
    private static final String applist = "user_share_app_list";


    /**
     * Row and item of the most recently started clip, so that starting another clip can reset the
     * previous row's playing state.
     */
    private BaseListAdapter.ViewHolder playingHolder;
    private Voice playingItem;

    private MineVoicePresenter presenter;
    private MineVoiceAdapter adapter;
    private AudioPlayer player;

    private ImageView backBtn;
    private ListView lvMineVoice;
    private View noDataLayout;

    private ShareVoiceDialog shareDialog;

    private UploadVoiceDialog uploadDialog;

    private Voice shareItem;//要分享的文件
    /**
     * Last path built in onSendFile. The tutorial's confirm callback reads this field when it
     * fires, so a later onSendFile before confirmation changes what gets sent.
     */
    private String filepath;

    /**
     * Share targets built by readAPP and passed by reference to the adapter and to each
     * ShareVoiceDialog. It ends with the "more" entry.
     */
    private List<ShareAppItem> iconList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_voice);
        backBtn = findViewById(R.id.iv_back);
        noDataLayout = findViewById(R.id.layout_no_data);
        lvMineVoice = findViewById(R.id.lv_mine_voice);

        backBtn.setOnClickListener(this::onBackClick);

        // 判断发送列表是否为空
        try {
            // Cleared first because readAPP only appends.
            iconList.clear();
            presenter = new MineVoicePresenter(this);
            // An empty or null list switches to the no-data layout, but the adapter is still
            // created below with that same list.
            if (presenter.getVoiceList() == null || presenter.getVoiceList().size() == 0) {
                lvMineVoice.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                TextView tvNoDataText = noDataLayout.findViewById(R.id.tv_no_data_text);
                tvNoDataText.setText(ResourceText.getString(R.string.mine_voice_no_data_text));
            }
            // readAPP runs before the adapter is built so that iconList is already filled when it
            // is passed in.
            readAPP();
            adapter = new MineVoiceAdapter(presenter.getVoiceList(), R.layout.item_mine_voice, iconList);
            adapter.setItemListener(this);
            lvMineVoice.setAdapter(adapter);

            player = new AudioPlayer();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // If either exception is thrown, fields set later in the block, such as adapter and
            // player, stay null.
            e.printStackTrace();
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The null check covers an onCreate that threw before player was created.
        if (player != null) {
            player.stop();
        }
        dismiss();
    }

    @Override
    public void onPlayClick(BaseListAdapter.ViewHolder holder, Voice item) {
        // A playing row only stops the player. Otherwise a new listener bound to this row and item
        // replaces the previous one before playback starts.
        if (item.isPlaying()) {
            player.stop();
        } else {
            player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onCompleted(boolean finishedNormally) {
                    item.setPlaying(false);

                    adapter.updateItem(holder, item);
                }

                @Override
                public void onStart() {
                    item.setPlaying(true);

                    adapter.updateItem(holder, item);

                    if (playingItem != null && playingHolder != null) {
                        // Items are compared by file name, so restarting the same clip does not
                        // clear the flag that onStart just set.
                        if (!item.getFileName().equals(playingItem.getFileName())) {
                            playingItem.setPlaying(false);
                            adapter.updateItem(playingHolder, playingItem);
                        }
                    }

                    playingItem = item;
                    playingHolder = holder;
                }
            });
            player.play(presenter.getVoicePath(item));
        }
    }

    public void onSendClick() {
    }

    @Override
    public void onSendClick(Voice item) {
        // Kept so that onSendFile, which the icon adapter calls later, knows which clip to send.
        shareItem = item;
        shareDialog = new ShareVoiceDialog(this, iconList, ShareVoiceDialog.AdapterType.ICON_ADAPTER);
        shareDialog.setIconListener(this);
        shareDialog.show();
    }

    @Override
    public void onDeleteClick(final Voice item, final int position) {
        // Playback stops as soon as delete is clicked, even if the dialog is then cancelled.
        player.stop();
        Log.d(TAG, "onDeleteClick: " + item.getFileName());
        new DeleteDialog(this, new DeleteDialog.DeleteListener() {
            @Override
            public void onClickDone() {
                // Deletion goes by list position in the presenter, and then the whole adapter is
                // refreshed.
                presenter.deleteVoice(position);
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * Records the target package in ShareAppUtil before starting AutoSendService, which gets the
     * clip path as the "filepath" extra. The service is started from the application object rather
     * than from this activity.
     */
    private void doShare(String pkName, String filepath) {
        ToastUtil.showToast(R.string.toast_louder_tips);
        ShareAppUtil.setTargetPackage(pkName);
        Intent service = new Intent(MineVoiceActivity.this, AutoSendService.class); //service 类的名字
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filepath);
        service.putExtras(bundle);
        MainApplication.getInstance().startService(service);
    }

    /**
     * 发送至其他app
     *
     * @param item 音频文件
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onSendOther(Voice item) {
        // The item argument is not passed on, and the dialog opens on whichever activity is on
        // top.
        new ShareAppDialog(ActivityUtil.getTopActivity()).show();
    }

    /**
     * Same steps as doShare, but it stops playback first and builds the path itself from the
     * item's file name.
     */
    private void sendOtherApp(Voice item, String pkName) {
        player.stop();
        ToastUtil.showToast(R.string.toast_louder_tips);
        System.out.println(pkName);
        ShareAppUtil.setTargetPackage(pkName);
        Intent service = new Intent(MineVoiceActivity.this, AutoSendService.class); //service 类的名字
        Bundle bundle = new Bundle();
        bundle.putString("filepath", AudioFileManager.getFavoriteFilePath() + "/" + item.getFileName());
        service.putExtras(bundle);
        MainApplication.getInstance().startService(service);

    }

    /**
     * 发送文件至指定包名的app
     *
     * @param pkName
     */
    @Override
    public void onSendFile(String pkName) {
        // Nothing is sent unless a clip was chosen first through onSendClick.
        if (shareItem == null) {
            return;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // For example, a favorite directory "/x" and file name "a.amr" give "/x/a.amr".
        filepath = AudioFileManager.getFavoriteFilePath() + "/" + shareItem.getFileName();
        if (!PrefsUtil.isTutorialShown()) {//如果没有看过教程就跳出,并记录发送包名
            // Either way the send goes through doShare, but on this branch it waits for the
            // tutorial's onConfirm.
            TutorialDialog dialog = new TutorialDialog(ActivityUtil.getTopActivity(), true, pkName, filepath);
            dialog.show();
            dialog.setOnClickListener(new TutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    doShare(pkName, filepath);
                }
            });
        } else {   //如果看过了引导就调起悬浮窗并发送
            doShare(pkName, filepath);
        }
    }

    /**
     * Rebuilds iconList from the stored slots. With more than two slots it walks indices 1 to
     * appsum-1, drops entries that are no longer installed, and stops at "more". With two or fewer
     * it writes and shows the default three-slot list. Both branches end with a "more" entry.
     */
    public void readAPP() throws PackageManager.NameNotFoundException {
        Integer index = 1;
        Drawable moreicon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
        Integer appsum = PrefsUtil.getInt(applist, "appsum", 0);
        String showpkg;
        Context context = MainApplication.getInstance().getBaseContext();
        if (appsum > 2) {//存在app列表
            // For an account that needs VIP with more than four slots stored, the count is cut to
            // four and slot 4 becomes "more", which leaves three app slots. The extra slots stay
            // in storage but are no longer read.
            if(appsum>4&&AccountManager.getInstance().needsVip()){
                appsum =4;
                PrefsUtil.putInt(applist,"appsum",appsum);
                PrefsUtil.putString(applist,"app"+appsum.toString(),"more");
            }
            // The top slot (index appsum) is never read here. It is expected to be "more", which
            // is appended separately after the loop.
            while (index < appsum) {
                showpkg = PrefsUtil.getString(applist, "app" + index.toString(), "");
                // The two hard-coded packages are matched before the install check, so they get
                // bundled icons whether or not they are installed.
                if(showpkg.equals("com.tencent.mobileqq")){
                    Drawable icon = getDrawable(R.drawable.share_voice_qq);
                    iconList.add(new ShareAppItem(showpkg,icon));
                }else if(showpkg.equals("com.tencent.mm")){
                    Drawable icon = getDrawable(R.drawable.share_voice_weixin);
                    iconList.add(new ShareAppItem(showpkg,icon));
                }else if (ShareAppUtil.isInstalled(context, showpkg)) {
                    Drawable icon = getPackageManager().getApplicationIcon(showpkg);
                    iconList.add(new ShareAppItem(showpkg, icon));
                } else if(showpkg.equals("more")){
                    break;
                }else{
                    // This removes slot index and shifts the later slots down. index is not
                    // advanced, so the shifted entry is read next. Example: slots a, x, more with
                    // x not installed and appsum 3: slot 2 becomes "more", the stored count
                    // becomes 2, and the next pass at index 2 reads "more" and breaks.
                    deleteAPP(index-1);
                    // 删除后后面的项前移，重新读取当前位置
                    continue;
                }
                index++;
            }
            moreicon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new ShareAppItem("more", moreicon));
        } else {//不存在，初始化app列表
            PrefsUtil.putInt(applist, "appsum", 3);
            PrefsUtil.putString(applist, "app1", "com.tencent.mobileqq");
            PrefsUtil.putString(applist, "app2", "com.tencent.mm");
            PrefsUtil.putString(applist, "app3", "more");
            Drawable iconQQ = getDrawable(R.drawable.share_voice_qq);
            iconList.add(new ShareAppItem("com.tencent.mobileqq", iconQQ));
            Drawable iconWeChat = getDrawable(R.drawable.share_voice_weixin);
            iconList.add(new ShareAppItem("com.tencent.mm", iconWeChat));
            Drawable moreIcon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new ShareAppItem("more", moreIcon));
        }

    }

    @Override
    public void deleteAPP(int appplus ) {
        Integer appindex = appplus+1;
        Integer appsum = PrefsUtil.getInt(applist, "appsum", 0);
        if (appsum > 1) {
            for (int i = appindex; i < appsum; i++) {
                Integer j = i+2;
                // j-1 equals i+1, the next slot up.
                String showpkg = PrefsUtil.getString(applist, "app" + (j-1), "");
                PrefsUtil.putString(applist,"app"+i,showpkg);
            }
            PrefsUtil.putInt(applist,"appsum",appsum-1);

        }

    }

    /**
     * Writes pkg into the slot that held "more", puts "more" in the next slot and raises the
     * count. From appsum 3 it writes app3=pkg and app4="more", giving appsum 4.
     */
    public void addAPP(String pkg){
        Integer appsum = PrefsUtil.getInt(applist, "appsum", 0);
        PrefsUtil.putString(applist,"app"+appsum.toString(),pkg);
        PrefsUtil.putString(applist,"app"+(appsum+1),"more");
        PrefsUtil.putInt(applist, "appsum", appsum+1);
    }

    public final Context getContext() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Resets storage to a single "more" slot with count 1. Because readAPP treats a count of two
     * or less as missing, the next readAPP call replaces it with the default list.
     */
    public void init(){
        PrefsUtil.putInt(applist,"appsum",1);
        PrefsUtil.putString(applist,"app1","more");
    }
    /**
     * Request code that ties the image-picker result in onActivityResult to the upload dialog.
     */
    private static final int CHOOSE_PICTURE = 1010;
    @Override
    public void onUploadClick(Voice item) {
        // Kept in a field because both the picker result and the upload callback reach this dialog
        // later.
        uploadDialog = new UploadVoiceDialog(this,item);
        uploadDialog.setListener(new UploadVoiceDialog.UploadListener() {

            @Override
            public void onPickPicture() {
                Intent openAlbumIntent= new Intent();
                openAlbumIntent.setAction("android.intent.action.PICK");
                openAlbumIntent.setType("image/*");
                // The chosen picture comes back in onActivityResult under CHOOSE_PICTURE.
                startActivityForResult(openAlbumIntent,CHOOSE_PICTURE);
            }
            @Override
            public void onUpload(Voice voiceItem, String category, String pictureName) {
                // The request body is a JSON object with keys "vn" (voice file name), "cn"
                // (category) and "pn" (picture name).
                Map<String,String> params=new HashMap<>();
                params.put("vn",voiceItem.getFileName());
                params.put("cn",category);
                params.put("pn",pictureName);
                NetWork.requestWithToken(
                        NetWork.UPLOAD,
                        JsonUtils.toJson(params),
                        new TaskCallback() {
                            @Override
                            public void onFailed(Exception e) {
                                // On failure the dialog stays open; it is dismissed only on
                                // success.
                                ToastUtil.showToast(R.string.toast_upload_error);
                            }
                            @Override
                            public void onSuccess(Object o) {
                                uploadDialog.dismiss();
                                ToastUtil.showToast(R.string.toast_upload_success);
                            }
                        }
                );

            }
        });
        uploadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch(requestCode){//判断请求码
            case CHOOSE_PICTURE:
                // Results are ignored when no upload dialog exists or no data came back, and these
                // early returns also skip the super call. resultCode is not checked.
                if (uploadDialog == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();

                ContentResolver cr = this.getContentResolver();
                Bitmap bitmap = null;
                // try-with-resources closes the stream, and the decoded bitmap goes straight into
                // the upload dialog.
                try (InputStream in = cr.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                    uploadDialog.setPicture(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
