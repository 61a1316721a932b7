/*
 * Shows the share row from a list of ShareAppItem whose last entry is the add slot. A tap on any
 * other entry reports that package for sending. A tap on the add slot opens ShareDialog over the
 * top activity, unless the account needs VIP and more than 3 apps are saved; the pick is then
 * inserted just before the add slot. addEnabled stops a second picker from opening until the first
 * one reports back.
 */
package app.feature.voice.share;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.util.List;

import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.dialog.ActivityUtil;
import app.dialog.ShareDialog;
import app.share.model.ShareAppItem;
import core.app.business.account.AccountManager;

/**
 * Share row of my voices: a tap sends the file to that app, the last slot adds an app, a long
 * press removes an added one (the first two stay).
 */
public class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ShareAppItem> items;
    private IconListener listener;
    private boolean addEnabled = true;

    public interface IconListener {
        void onSendFile(String packageName);

        void deleteAPP(int index);
    }

    public IconAdapter(List<ShareAppItem> items) {
        this.items = items;
    }

    public void setListener(IconListener listener) {
        this.listener = listener;
    }

    /**
     * ShareDialog calls this both for a pick and with nulls on a plain close, so addEnabled is
     * reset either way. Only a real pick is inserted, at size-1 so the add slot stays last; for
     * example, with 4 items the pick goes to index 3.
     */
    private void addApp(String appName, Drawable appIcon) {
        addEnabled = true;
        if (appName != null) {
            int index = items.size() - 1;
            items.add(index, new ShareAppItem(appName, appIcon));
            notifyItemInserted(index);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        View icon = view.findViewById(R.id.icon_image_rec);
        icon.setOnClickListener(v -> {
            // The position is read at click time because holders are reused. NO_POSITION means the
            // holder has no current item, so the click is ignored.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (position != items.size() - 1) {
                if (listener != null) listener.onSendFile(items.get(position).getPackageName());
            } else if (AccountManager.getInstance().needsVip() && PrefsUtil.getInt("user_share_app_list", "appsum", 0) > 3) {
                ToastUtil.showToast(R.string.toast_add_limit_tips);
            } else if (addEnabled) {
                addEnabled = false;
                ShareDialog dialog = new ShareDialog(ActivityUtil.getTopActivity(), 1);
                dialog.setOnAddAppListener(this::addApp);
                dialog.show();
            }
        });
        icon.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // Indexes 0 and 1 stay, and so does the add slot. NO_POSITION (-1) also fails the
            // first test, so such a press is not consumed.
            if (position >= 2 && position != items.size() - 1) {
                items.remove(position);
                notifyItemRemoved(position);
                if (listener != null) listener.deleteAPP(position);
                return true;
            }
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView.findViewById(R.id.icon_image_rec)).setImageDrawable(items.get(position).getAppIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
