/*
 * Shows a row of share-target icons from a list of ShareAppItem whose last entry acts as an add
 * slot. Tapping an ordinary icon reports its package name to the listener, tapping the add slot
 * opens a ShareDialog whose callback feeds addApp, and a long press removes an entry through
 * removeApp. New entries go just before the add slot, and removals skip the first two entries and
 * the slot. Adding, removing and the click handlers all work on the same items list, and all
 * clicks share one lastClickTime for a one-second throttle.
 */
package voicepackage.detail.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import app.share.model.ShareAppItem;
import app.dialog.ShareDialog;
import app.dialog.ActivityUtil;
import app.core.util.ToastUtil;
import app.core.util.PrefsUtil;
import core.app.business.account.AccountManager;

import java.util.List;

public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.ShareViewHolder> {
    /**
     * Held by reference and changed in place by insertApp and removeApp; the click handler treats
     * its last element as the add slot by position alone.
     */
    public List<ShareAppItem> items;
    public VoicePackDetailAdapter.OnVoicePackActionListener shareListener;
    /**
     * 用户是否可以进行添加分享应用操作
     */
    public boolean canAddApp = true;
    /**
     * Millisecond time of the last accepted tap, shared by the limit toast and share clicks, so
     * one kind of tap can suppress the other within 1000 ms.
     */
    public long lastClickTime = 0;

    public ShareAppAdapter(List<ShareAppItem> list) {
        items = list;
    }

    /**
     * 添加分享应用
     */
    public void addApp(String appName, Drawable appIcon) {
        // A null name means the dialog returned no choice; canAddApp is reset in both branches so
        // the add slot can open a dialog again.
        if (appName != null) {
            canAddApp = true;
            // Inserting at size minus one keeps the add slot last: with four items the new one
            // goes to index 3 and the slot moves to index 4, so the list must hold at least the
            // slot.
            insertApp(appName, appIcon, items.size() - 1);
        } else {
            canAddApp = true;
        }
    }

    /**
     * 插入分之应用
     */
    public void insertApp(String appName, Drawable appIcon, int position) {
        ShareAppItem shareAppBean = new ShareAppItem(appName, appIcon);
        items.add(position, shareAppBean);
        notifyItemInserted(position);
        // Rebinds every shifted row up to the end; in the four-item example that is positions 3
        // and 4, a count of 5 minus 3.
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * 移除分享应用
     */
    public void removeApp(int position) {
        // Keeps the last entry and indexes 0 and 1 in place; a holder reporting NO_POSITION (-1)
        // also stops here because -1 is below 2.
        if (items.size() == position + 1 || position < 2) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);

        // Reports the index the removed item had, after the list has already shrunk.
        shareListener.deleteAPP(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {
        ShareAppItem shareAppBean = items.get(position);
        // Entries whose package name is "more" show their separate more icon instead of an app
        // icon.
        if (shareAppBean.getPackageName().equals("more")) {
            holder.icon.setImageDrawable(shareAppBean.getMoreIcon());
        } else {
            holder.icon.setImageDrawable(shareAppBean.getAppIcon());
        }
    }

    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        final ShareViewHolder holder = new ShareViewHolder(view);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at tap time because rows shift after inserts and removals.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                ShareAppItem item = items.get(adapterPosition);
                if (items.size() == adapterPosition + 1) {
                    // When needsVip is true, adding is refused once the stored appsum under
                    // user_share_app_list exceeds 3, and the toast shows at most once per second.
                    if (AccountManager.getInstance().needsVip() &&
                            PrefsUtil.getInt("user_share_app_list", "appsum", 0) > 3) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime > 1000) {
                            lastClickTime = currentTime;
                            ToastUtil.showToast(R.string.toast_add_limit_tips);
                        }
                    } else {
                        // canAddApp stays false while a dialog is open, so repeated taps cannot
                        // stack dialogs until addApp sets it back.
                        if (canAddApp) {
                            canAddApp = false;
                            Activity activity = ActivityUtil.getTopActivity();
                            ShareDialog dialog = new ShareDialog(activity, 1);
                            dialog.setOnAddAppListener(ShareAppAdapter.this::addApp);
                            dialog.show();
                        }
                    }
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        // With no listener set the tap is dropped, though lastClickTime has
                        // already been updated.
                        if (shareListener != null) {
                            shareListener.onShareClick(item.getPackageName());
                        }
                    }
                }
            }
        });

        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                removeApp(adapterPosition);
                // Consumed, so the release after a long press does not also click the icon.
                return true;
            }
        });

        return holder;
    }

    public void setShareListener(VoicePackDetailAdapter.OnVoicePackActionListener shareListener) {
        this.shareListener = shareListener;
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_image_rec);
        }
    }
}
