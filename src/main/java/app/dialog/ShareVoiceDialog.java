/*
 * Bottom sheet that shows share targets in a horizontal RecyclerView, using one of three adapters
 * chosen by AdapterType. Callers pass the items and type, set listeners through the setters, then
 * show it. onCreate configures the window and calls setupList, which creates the adapter for the
 * type and hands it the stored listeners. setupList runs only from onCreate, so listeners set
 * after creation are not passed on.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;

import app.base.BaseDialog;
import app.voicepack.favorite.share.ShareIconAdapter;
import app.voicepack.favorite.share.VoicePackDetailAdapter;
import app.feature.voice.share.IconAdapter;
import app.share.model.ShareAppItem;
import voicepackage.detail.adapter.ShareAppAdapter;

import java.util.List;

public class ShareVoiceDialog extends BaseDialog {
    public RecyclerView recyclerView;
    public List<ShareAppItem> items;
    /**
     * Decides which of the three adapter fields setupList fills; the other two stay null.
     */
    public AdapterType adapterType;
    public IconAdapter iconAdapter;
    public ShareAppAdapter packageAdapter;
    public ShareIconAdapter favoriteAdapter;

    /**
     * Stored until setupList copies them into the adapter, so they must be set before the dialog
     * is first created.
     */
    public IconAdapter.IconListener iconListener;
    public voicepackage.detail.adapter.VoicePackDetailAdapter.OnVoicePackActionListener packageListener;
    public VoicePackDetailAdapter.OnVoicePackActionListener favoriteListener;

    public enum AdapterType {
        ICON_ADAPTER, PACKAGE_ADAPTER, FAVORITE_ADAPTER
    }

    public ShareVoiceDialog(@NonNull Activity activity, List<ShareAppItem> items, AdapterType type) {
        super(activity);
        this.items = items;
        this.adapterType = type;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public final void setupList() {
        // Horizontal orientation puts the share icons in a single row that scrolls sideways.
        LinearLayoutManager manager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Every case builds its adapter over the same items list; an unmatched type leaves the
        // list without an adapter.
        switch (adapterType) {
            case ICON_ADAPTER:
                iconAdapter = new IconAdapter(this.items);
                recyclerView.setAdapter(iconAdapter);
                break;

            case PACKAGE_ADAPTER:
                packageAdapter = new ShareAppAdapter(this.items);
                recyclerView.setAdapter(packageAdapter);
                break;

            case FAVORITE_ADAPTER:
                favoriteAdapter = new ShareIconAdapter(this.items);
                recyclerView.setAdapter(favoriteAdapter);
                break;

            default:
                break;
        }

        if (iconListener != null)
            iconAdapter.setListener(iconListener);

        if (packageListener != null)
            packageAdapter.setShareListener(packageListener);

        // This check is on the adapter rather than the listener, so a FAVORITE_ADAPTER dialog
        // always has setListener called, even with null.
        if (favoriteAdapter != null)
            favoriteAdapter.setListener(favoriteListener);
    }

    public void setIconListener(IconAdapter.IconListener listener) {
        this.iconListener = listener;
    }

    public void setPackageListener(voicepackage.detail.adapter.VoicePackDetailAdapter.OnVoicePackActionListener listener) {
        this.packageListener = listener;
    }

    public void setFavoriteListener(VoicePackDetailAdapter.OnVoicePackActionListener listener) {
        this.favoriteListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_voice);
        Window dialogWindow = getWindow();
        // Zero decor padding with a MATCH_PARENT width lets the sheet span the screen. BOTTOM
        // gravity and the animation style make it slide in from the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.BottomInAndOutStyle;
        windowParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(windowParams);

        recyclerView = findViewById(R.id.rv_share_apps_list);
        findViewById(R.id.iv_close_dialog).setOnClickListener((v) -> this.onCloseClicked(v));

        setupList();
    }
}
