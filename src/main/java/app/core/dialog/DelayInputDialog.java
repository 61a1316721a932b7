/*
 * Edits the float window's play delay, which PrefsUtil keeps in seconds. The field is prefilled
 * only when a positive delay is stored. Confirm parses the trimmed text, with an empty field
 * meaning 0, saves it, and logs the given event. When a SettingAdapter was passed, it also
 * rewrites the subtitle of row 1, then dismisses.
 */
package app.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.jyvoice.elite.R;

import app.core.util.EventTracker;
import app.core.util.PrefsUtil;
import app.voice.business.setting.SettingAdapter;
import app.voice.business.setting.SettingItem;
import app.base.BaseDialog;

/**
 * Asks for the delay, in seconds, before the float window plays a voice, and saves it. Given the
 * float settings adapter, it also updates the delay row (row 1).
 */
public class DelayInputDialog extends BaseDialog {
    private final SettingAdapter adapter;
    private final String eventId;
    private final String eventDesc;

    public DelayInputDialog(Activity activity, String eventId, String eventDesc) {
        // With no adapter, only the stored value and the logged event change.
        this(activity, null, eventId, eventDesc);
    }

    public DelayInputDialog(Activity activity, SettingAdapter adapter, String eventId, String eventDesc) {
        super(activity);
        this.adapter = adapter;
        this.eventId = eventId;
        this.eventDesc = eventDesc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delay_input);
        EditText input = findViewById(R.id.et_delay_input);
        if (PrefsUtil.getDelayTime() > 0) {
            input.setText(String.valueOf(PrefsUtil.getDelayTime()));
        }
        // Cancel dismisses without saving or logging.
        findViewById(R.id.tv_delay_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_delay_confirm).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            int seconds = text.isEmpty() ? 0 : Integer.parseInt(text);
            PrefsUtil.setDelayTime(seconds);
            EventTracker.trackEvent(eventId, eventDesc);
            if (adapter != null) {
                SettingItem row = adapter.getItem(1);
                // For example, entering 5 puts 5 into the duration format and shows the subtitle;
                // entering nothing or 0 clears and hides it.
                row.subtitle = seconds > 0 ? String.format(getContext().getString(R.string.float_view_delay_duration), seconds) : null;
                row.showSubtitle = seconds > 0;
                adapter.notifyDataSetChanged();
            }
            dismiss();
        });
    }
}
