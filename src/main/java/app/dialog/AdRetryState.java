package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.core.util.EventTracker;
import app.base.BaseDialog;

/**
 * "Watch videos, get VIP free": shows how many of the three videos were watched and offers the
 * next one. The reward-ad screens count the videos in retryCount.
 */
public class AdRetryState extends BaseDialog implements View.OnClickListener {

    /**
     * Videos watched toward the free VIP, 0 to 3. At 3 the next video claims it.
     */
    public static int retryCount = 0;

    private final Activity activity;
    private final String eventId;
    private final String eventDesc;
    private VipDialogListener listener;

    public AdRetryState(Activity activity, String eventId, String eventDesc) {
        this(activity, eventId, eventDesc, false);
    }

    /**
     * @param cancelable back or a touch outside dismisses it, reported as onCancel
     */
    public AdRetryState(Activity activity, String eventId, String eventDesc, boolean cancelable) {
        super(activity);
        this.activity = activity;
        this.eventId = eventId;
        this.eventDesc = eventDesc;
        setCancelable(cancelable);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel(activity);
            }
        });
    }

    public void setListener(VipDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (eventId != null) {
            EventTracker.trackEvent(eventId, eventDesc);
        }
        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_retry);
        ((TextView) findViewById(R.id.tv_ad_retry_step)).setText(getContext().getString(R.string.ad_retry_step, retryCount));
        findViewById(R.id.tv_ad_retry_watch).setOnClickListener(this);
        findViewById(R.id.tv_ad_retry_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_ad_retry_watch) {
            listener.onAdAction(activity);
        } else {
            listener.onClose();
        }
    }

    public interface VipDialogListener {
        /** The close button. */
        void onClose();

        /** The watch-video button: the host starts its reward-ad screen. */
        void onAdAction(Activity host);

        /** Dismissed by back or a touch outside, without taking the offer. */
        void onCancel(Activity host);
    }
}
