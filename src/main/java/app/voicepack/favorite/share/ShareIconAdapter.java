/*
 * Shows a row of share-app icons whose last entry is an add button. Tapping an icon reports its
 * package name to the listener, tapping the add button opens a ShareDialog, and a long press
 * removes an icon. The dialog calls back into addApp, which inserts the new app just before the
 * add button and re-enables the button. Item positions are read from the holder at click time, so
 * handlers set once in onCreateViewHolder stay correct after inserts and removals.
 */
package app.voicepack.favorite.share;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import app.dialog.ActivityUtil;
import app.dialog.ShareDialog;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.share.model.ShareAppItem;
import core.app.business.account.AccountManager;

import java.util.List;

public class ShareIconAdapter extends RecyclerView.Adapter<ShareIconAdapter.IconViewHolder> {


    public List<ShareAppItem> items;
    /**
     * Cleared when the add dialog opens and set again by addApp, so only one dialog can be opened
     * until the dialog calls back.
     */
    public boolean addEnabled = true;
    public VoicePackDetailAdapter.OnVoicePackActionListener listener;
    /**
     * Shared by share taps and the limit toast, so taps within 1000 ms of the last accepted one
     * are dropped.
     */
    public long lastClickTime = 0L;

    public ShareIconAdapter(List<ShareAppItem> apps){
        items = apps;
    }

    /**
     * A null name means the dialog ended without an app being chosen; either way the add button
     * works again.
     */
    public void addApp(String appName,Drawable appIcon){
        if(appName!=null){
            addEnabled = true;
            // Index size-1 is the add button's slot, so the new app goes just before it and the
            // button moves one place on.
            insertApp(appName, appIcon,items.size()-1);
        }else {
            addEnabled = true;
        }
    }

    public void insertApp(String appName,Drawable appIcon,int index){
        ShareAppItem app = new ShareAppItem(appName,appIcon);
        items.add(index,app);
        notifyItemInserted(index);
        // Items from index onward have shifted, so they are rebound as well as the inserted one.
        notifyItemRangeChanged(index,items.size()-index);
    }

    public void removeApp(int index){
        // The last entry (the add button) and the first two entries can't be removed: with 5
        // items, only indices 2 and 3 qualify. A long press on a holder with no position gives -1,
        // which fails the index>=2 check.
        if(items.size()!=index+1&&index>=2){
            items.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index,items.size()-index);
            // The listener is told the index the removed app had.
            listener.deleteAPP(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final IconViewHolder holder, final int position) {
        final ShareAppItem item = items.get(position);
        // An entry whose package name is "more" shows its more icon instead of an app icon.
        if(item.getPackageName().equals("more")){
            holder.icon.setImageDrawable(item.getMoreIcon());
        }else{
            holder.icon.setImageDrawable(item.getAppIcon());
        }
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon,parent,false);
        final IconViewHolder holder = new IconViewHolder(view);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if(position==RecyclerView.NO_POSITION){
                    return;
                }
                final ShareAppItem item = items.get(position);
                // Any position except the last is an app to share.
                if(items.size()!=position+1){
                    long currentTime = System.currentTimeMillis();
                    if(currentTime- lastClickTime>1000){
                        lastClickTime = currentTime;
                        if(listener!=null){
                            listener.onShareClick(item.getPackageName());
                        }
                    }
                }else{
                    // A user without VIP with an appsum above 3 gets the limit toast instead of the
                    // dialog.
                    if(AccountManager.getInstance().needsVip()&&PrefsUtil.getInt("user_share_app_list","appsum",0)>3){
                        long currentTime = System.currentTimeMillis();
                        if(currentTime- lastClickTime>1000){
                            lastClickTime = currentTime;
                            ToastUtil.showToast(R.string.toast_add_limit_tips);
                        }
                    }else{
                        if(addEnabled){
                            addEnabled = false;
                            Activity topActivity = ActivityUtil.getTopActivity();
                            ShareDialog shareDialog = new ShareDialog(topActivity,1);
                            shareDialog.setOnAddAppListener(ShareIconAdapter.this::addApp);
                            shareDialog.show();
                        }
                    }
                }
            }
        });
        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                removeApp(position);
                // Consumed, so the release after a long press does not also click the icon.
                return true;
            }
        });
        return holder;
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public IconViewHolder(View itemView){
            super(itemView);
            icon = itemView.findViewById(R.id.icon_image_rec);
        }
    }

    public void setListener(VoicePackDetailAdapter.OnVoicePackActionListener listener) {
        this.listener = listener;
    }
}
