/*
 * Usage-tutorial dialog with a confirm button and an optional "no longer notice" checkbox row.
 * Tapping the row toggles checked and swaps the check icon. Confirm notifies the listener, saves
 * the checkbox state, may start the auto-send service for the stored link, and dismisses. The
 * constructor chosen decides whether the row shows, whether auto-open is suppressed and which link
 * is sent.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;
import com.mivivel.widget.button.RoundCornerButton;

import app.base.BaseDialog;
import app.core.util.PrefsUtil;

public class TutorialDialog extends BaseDialog implements View.OnClickListener {

    public RoundCornerButton confirmButton;

    public TutorialListener listener;
    public RelativeLayout noticeLayout;
    public ImageView checkIcon;
    /**
     * Tracks the checkbox icon; it starts unchecked and is the value saved on confirm.
     */
    public boolean checked = false;
    public boolean showNotice;
    public String linkUrl;
    public String linkTitle;
    public boolean noAutoOpen;

    public interface TutorialListener {
        void onConfirm();
    }

    /**
     * This form sets no link, so linkUrl and linkTitle stay null.
     */
    public TutorialDialog(@NonNull Activity context, boolean showNotice, boolean noAutoOpen) {
        super(context);
        this.showNotice = showNotice;
        this.noAutoOpen = noAutoOpen;
    }

    /**
     * This form leaves noAutoOpen false, so with showNotice true, confirm starts the auto-send
     * service with this url and title.
     */
    public TutorialDialog(@NonNull Activity context, boolean showNotice , String url , String title) {
        super(context);
        this.showNotice = showNotice;
        this.linkUrl = url;
        this.linkTitle = title;
    }

    /**
     * Shows no notice row, since showNotice and noAutoOpen keep their default of false.
     */
    public TutorialDialog(@NonNull Activity context) {
        super(context);
    }

    public void setOnClickListener(TutorialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rcb_dialog_down) {
            if(listener!=null)
                listener.onConfirm();
            // The checkbox state is saved on every confirm, unchecked included, so any earlier
            // saved choice is overwritten.
            PrefsUtil.saveNoLongerNotice(checked);
            // Auto-send happens only when the notice row was shown and auto-open was not
            // suppressed.
            if(showNotice && !noAutoOpen){
                ShareAppDialog.startAutoSendService(linkUrl,linkTitle);
            }
            dismiss();
        } else if (view.getId() == R.id.rl_no_longer_notice) {
            if (checked){
                checked = false;
                checkIcon.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
            }
            else {
                checked = true;
                checkIcon.setImageResource(R.drawable.dialog_using_tutorial_selected);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_using_tutorial);
        confirmButton = findViewById(R.id.rcb_dialog_down);
        confirmButton.setOnClickListener(this);
        noticeLayout = findViewById(R.id.rl_no_longer_notice);
        noticeLayout.setOnClickListener(this);
        checkIcon = findViewById(R.id.iv_dialog_selected);
        // When the row is hidden it cannot be tapped, so checked stays false and false is what
        // confirm saves.
        if(showNotice){
            noticeLayout.setVisibility(View.VISIBLE);
        }else{
            noticeLayout.setVisibility(View.GONE);
        }
    }
}
