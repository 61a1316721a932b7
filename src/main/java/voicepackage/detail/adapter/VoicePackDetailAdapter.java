/*
 * Shows the tracks of a voice package in a RecyclerView and plays their audio, with a horizontal
 * row of share apps inside each item. playVoice plays a file already on disk or downloads it first
 * through a task, and the player listener set up in initPlayer then sets or clears isPlay on the
 * item at playingIndex and redraws the rows, which swaps the play and stop icons. playingIndex and
 * selectedSerial are shared by the click handlers, the player callbacks and updateDetails, which
 * keeps the playing item's flag across a list refresh. Favorite, send, share and loading events go
 * to the OnVoicePackActionListener, which should be set before rows are bound.
 */
package voicepackage.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;

import app.core.resource.ResourceText;
import app.share.model.ShareAppItem;
import app.dialog.AccountRestrictedDialog;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.FileUtil;
import app.core.util.ToastUtil;
import app.voice.task.TaskExecutor;
import core.app.business.account.AccountManager;
import app.voice.module.download.DownloadTask;
import app.base.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音包详情适配器
 */
public class VoicePackDetailAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; updateDetails replaces its contents in place rather than the reference, so a
     * list obtained from getDetails keeps showing the current items.
     */
    public List<VoicePackDetailItem> details = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * 发送选中的序号
     */
    public int selectedSerial = -1;
    /**
     * 正在播放的序号
     */
    public int playingIndex = -1;
    /**
     * Created by initPlayer from the constructor; its listener is what turns isPlay on and off for
     * the playing item.
     */
    public AudioPlayer audioPlayer;
    public List<ShareAppItem> shareItems = null;
    public Activity activity;
    /**
     * Reassigned on every bindItem, so it refers to the share adapter of whichever row was bound
     * last.
     */
    public ShareAppAdapter shareAdapter;
    /**
     * 点击监听器
     */
    public OnVoicePackActionListener actionListener;

    /**
     * 构造函数
     */
    public VoicePackDetailAdapter(Context context, List<ShareAppItem> shareAppList, Activity activity) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shareItems = shareAppList;
        this.activity = activity;
        // initPlayer must run here so that playback start and completion update the rows from the
        // first play on.
        initPlayer();
    }

    /**
     * 获取指定位置VoicePackDetailItem
     *
     * @return 当前条目
     */
    public VoicePackDetailItem getItem(int position) {
        return details.get(position);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * 格式化播放时间
     */
    public final String formatPlayTime(int time) {
        // A zero time uses the short format with 0 minutes and 0 seconds.
        if (time == 0) {
            return String.format(ResourceText.getString(R.string.voice_package_play_time_short), 0, 0);
        }
        // Example: 75 seconds gives minute 1 and second 15 and the regular format; 65 gives 1 and
        // 5, and the short format is used whenever the seconds are under 10.
        int minute = time / 60;
        int second = time % 60;
        if (second < 10) {
            return String.format(ResourceText.getString(R.string.voice_package_play_time_short), minute, second);
        } else {
            return String.format(ResourceText.getString(R.string.voice_package_play_time), minute, second);
        }
    }

    /**
     * Clears every item's isPlay and the selected serial, so no row shows the send panel at the
     * next bind; playingIndex is left untouched.
     */
    public final void resetPlayState() {
        selectedSerial = -1;
        if (details != null) {
            for (VoicePackDetailItem item : details) {
                item.isPlay = false;
            }
        }

    }

    public final void playVoice(int position) {
        //语音包详情语音播放次数
        EventTracker.trackEvent("2008007", "点击语音包详情语音播放次数");

        // position must lie within details, since get throws for any other index.
        VoicePackDetailItem item = details.get(position);

        if (item.url == null) {
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        // stop auto
        if (item.isPlay) {
            // A tap on an item already marked as playing stops playback instead of starting it
            // again.
            audioPlayer.stop();
            return;
        }

        // The download path depends only on the item id, so a file fetched once is played from
        // disk on later taps.
        String filePath = AudioFileManager.getDownloadFilePath(item.id);
        if (FileUtil.exists(filePath)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(filePath);
        } else {
            if (actionListener != null) {
                // The loading state turned on here is turned off by the player's onStart or by
                // onFailed below.
                actionListener.onLoadingChanged(true);
            }
            TaskStatus<String> task = new DownloadTask(item.url, filePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String entity) {
                    // When the player id is not positive, the player is stopped and the rows
                    // redrawn before the downloaded file at entity is played.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        notifyDataSetChanged();
                    }
                    audioPlayer.play(entity);
                }

                @Override
                public void onFailed(Exception e) {
                    if (actionListener != null) {
                        actionListener.onLoadingChanged(false);
                    }
                    ToastUtil.showToast(R.string.toast_download_error);
                    audioPlayer.stop();
                    notifyDataSetChanged();
                }
            });
            // The download runs on the shared task executor; the callback above reports its
            // result.
            TaskExecutor.getInstance().execute(task);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the single layout from getLayoutId, so viewType plays no part.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) (holder);
        bindItem(itemViewHolder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Only the attached row whose adapter position minus one equals playingIndex gets its icon
        // from the player's live state; an IllegalStateException from the player leaves the icon
        // as it was bound.
        if (playingIndex == holder.getAdapterPosition() - 1 && playingIndex != -1) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            try {
                if (audioPlayer.isPlaying()) {
                    itemViewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
                } else {
                    itemViewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        final VoicePackDetailItem item = getItem(position);
        holder.setText(R.id.tv_serial, String.format(ResourceText.getString(R.string.voice_package_serial), item.serial));
        holder.setText(R.id.tv_package_voice_title, item.title);
        updateFavoriteIcon(holder, item);
        updatePlayIcon(holder, item);
        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));

        // A new horizontal layout manager and share adapter are built on every bind, and the share
        // listener is the actionListener current at that moment, so a listener set later reaches a
        // row only once it is bound again.
        RecyclerView rvShareList = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvShareList.setLayoutManager(mLayoutManager);
        shareAdapter = new ShareAppAdapter(shareItems);
        shareAdapter.setShareListener(actionListener);
        rvShareList.setAdapter(shareAdapter);

        // delegate media click
        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous item's flag before switching. playingIndex is set before
                // playVoice so that onStart marks the right item.
                if (playingIndex != -1 && playingIndex != position) {
                    if (getItem(playingIndex).isPlay) {
                        getItem(playingIndex).isPlay = false;
                    }
                }
                playingIndex = position;
                playVoice(position);
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restricted accounts of user type 1 get a confirm dialog, and the
                // favorite is not toggled.
                if (AccountManager.getInstance().needsVip()) {
                    int app_support = UserInfoManager.getInstance().getUserType();
                    //不可用
                    if (app_support == 1) {
                        // The dialog's confirm does nothing; the click ends here and the favorite
                        // stays as it was.
                        AccountRestrictedDialog dialog = new AccountRestrictedDialog(activity);
                        dialog.setListener(new AccountRestrictedDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                        dialog.show();
                        return;
                    }
                }

                // The flag is flipped and the icon redrawn before the listener is told, so the
                // icon changes whatever the listener then does with the item.
                item.isFavorite = !item.isFavorite;
                updateFavoriteIcon(holder, item);
                if (actionListener != null) {
                    actionListener.onFavoriteClick(item, position);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSendClick(item, holder);
                }
            }
        });

        RelativeLayout mSend = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        // The send panel shows only on the row whose serial equals selectedSerial; setting
        // selectedSerial and rebinding moves it to another row.
        if (item.getSerial() == selectedSerial) {
            mSend.setVisibility(View.VISIBLE);
        } else {
            mSend.setVisibility(View.GONE);
        }
    }

    public int getLayoutId() {
        return R.layout.item_package_voice;
    }

    /**
     * 获取VoicePackDetailItem集合
     *
     * @return 主播详情集合
     */
    public List<VoicePackDetailItem> getDetails() {
        return details;
    }

    /**
     * Frees the player resources; stopPlayer only stops playback and leaves the player usable.
     */
    public void release() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * A playingIndex past the end of the new list (a refresh back to the first page) is dropped.
     * Passing getDetails() itself would empty the list, because it is cleared before the copy.
     */
    public void updateDetails(List<VoicePackDetailItem> details) {
        if (playingIndex >= details.size()) {
            playingIndex = -1;
        }
        VoicePackDetailItem playingItem = null;
        boolean isPlay = false;
        if (playingIndex != -1) {
            // The playing item is taken from the new list and its flag from the old one, both
            // before the old list is cleared; read after the clear, the flag would come from the
            // new list.
            playingItem = details.get(playingIndex);
            isPlay = getItem(playingIndex).isPlay;
        }

        this.details.clear();
        this.details.addAll(details);
        // Every new item starts with isPlay false and no row is selected; the playing item keeps
        // its flag.
        resetPlayState();

        if (playingIndex != -1) {
            playingItem.isPlay = isPlay;
            // Removing and reinserting puts the same object back at the same index. Example: with
            // playingIndex 3 and old item 3 playing, new item 3 ends up with isPlay true after the
            // reset.
            getDetails().remove(playingIndex);
            getDetails().add(playingIndex, playingItem);
        }

        notifyDataSetChanged();
    }

    /**
     * 点击监听器
     */
    public interface OnVoicePackActionListener {
        /**
         * 发送被点击
         *
         * @param item 语音包
         * @param holder 语音包view holder
         */
        void onSendClick(VoicePackDetailItem item, ItemViewHolder holder);

        /**
         * 收藏被点击被点击
         *
         * @param item     语音包
         * @param position 位置
         */
        void onFavoriteClick(VoicePackDetailItem item, int position);

        /**
         * 分享被点击
         *
         * @param packageName 点击分享app的包名
         */
        void onShareClick(String packageName);

        /**
         * Called with true when a download starts, and with false when playback starts or the
         * download fails.
         */
        void onLoadingChanged(boolean isLoading);

        /**
         * 删除分享列表中app
         *
         * @param position 列表位置
         */
        void deleteAPP(int position);
    }

    public void setActionListener(OnVoicePackActionListener listener) {
        this.actionListener = listener;
    }

    public final void initPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        // onCompleted and onStart both act on playingIndex, so it must be set before playVoice
        // runs, as the play click does.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean finished) {
                if (playingIndex != -1) {
                    getItem(playingIndex).isPlay = false;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                if (playingIndex != -1) {
                    getItem(playingIndex).isPlay = true;
                    notifyDataSetChanged();
                    if (actionListener != null) {
                        actionListener.onLoadingChanged(false);
                    }
                }
            }
        });
    }

    /**
     * Stops playback without releasing the player, so playVoice can use it again.
     */
    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * 更新收藏图标
     *
     * @param holder holder
     * @param item   item
     */
    public final void updateFavoriteIcon(ItemViewHolder holder, VoicePackDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    /**
     * The icon follows the item's isPlay flag only, not the player's state, so it changes once the
     * listener updates the flag and the row is rebound.
     */
    public void updatePlayIcon(ItemViewHolder holder, VoicePackDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }
}
