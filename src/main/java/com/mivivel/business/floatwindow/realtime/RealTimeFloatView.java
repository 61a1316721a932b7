/*
 * The overlay is inflated once. Each show() rebuilds the list from FavoriteStorage and adds the
 * view to the bottom of the screen, and hide() removes it. The showing flag keeps adds and removes
 * paired, because adding a view twice or removing one that was never added throws. Checking or
 * unchecking an item both count as a pick, and the overlay stays open after one. The close icon
 * hides the overlay before calling onCancel.
 */
package com.mivivel.business.floatwindow.realtime;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;

import java.util.ArrayList;

import app.core.feature.floating.VoiceListAdapter;
import app.voicepack.favorite.FavoriteStorage;

/**
 * Overlay listing the favourite voices for the real-time mode: picking one hands its address and
 * id to the listener; the close icon hides the overlay and cancels.
 */
public class RealTimeFloatView {
    private final WindowManager windowManager;
    private final View rootView;
    private final RecyclerView voiceList;
    private RealTimeListener listener;
    private boolean showing;

    public RealTimeFloatView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, because the window manager attaches it.
        rootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.view_real_time_float, null);
        voiceList = rootView.findViewById(R.id.rv_real_time_voices);
        voiceList.setLayoutManager(new LinearLayoutManager(context));
        rootView.findViewById(R.id.iv_real_time_close).setOnClickListener(v -> {
            hide();
            if (listener != null) listener.onCancel();
        });
    }

    public void setOperationListener(RealTimeListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (showing) {
            return;
        }
        ArrayList<VoicePackDetailItem> voices = FavoriteStorage.getFavoriteDetails();
        // Null favourites give an empty list, so the adapter always gets a list.
        VoiceListAdapter adapter = new VoiceListAdapter(rootView.getContext(), voices == null ? new ArrayList<>() : voices, false);
        adapter.setDetailListener(new VoiceListAdapter.DetailListener() {
            @Override
            public void onItemChecked(VoicePackDetailItem item, boolean checked) {
                // Any check change counts as a pick, whatever the checked state.
                onItemClicked(item);
            }

            @Override
            public void onItemClicked(VoicePackDetailItem item) {
                if (listener != null) listener.onVoiceSelected(item.url, item.id);
            }
        });
        voiceList.setAdapter(adapter);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_SYSTEM_ALERT.
        // Both need the draw-over-other-apps permission.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys keep going to the app underneath; not touch-modal, so touches
        // outside the overlay reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(rootView, params);
        // Set only after addView succeeds, so an add that throws leaves the flag false.
        showing = true;
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(rootView);
            showing = false;
        }
    }

    public interface RealTimeListener {
        void onVoiceSelected(String voiceUrl, int voiceId);

        void onCancel();
    }
}
