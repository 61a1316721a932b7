/*
 * Builds the first-launch agreement on the shared consent layout and shows its row of links. Each
 * link opens MineProtocalActivity with a url and a title. Refusing finishes the host activity;
 * accepting records consent before dismissing, then calls the listener.
 */
package app.core.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;
import com.mivivel.business.mine.MineProtocalActivity;

import app.core.common.callback.AgreementCallback;
import app.core.util.PrefsUtil;
import app.base.BaseDialog;

/**
 * First-launch privacy agreement. Accepting stores the consent (PrefsUtil.isAgreed) and tells the
 * listener; declining leaves the app.
 */
public class AgreementDialog extends BaseDialog {
    private final Activity activity;
    private AgreementCallback listener;

    public AgreementDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setListener(AgreementCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_consent);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_consent_title)).setText(R.string.agreement_title);
        ((TextView) findViewById(R.id.tv_consent_message)).setText(R.string.agreement_message);
        // The links row is made visible only here; PolicyDialog and PhonePermissionDialog leave it
        // as the layout defines it.
        findViewById(R.id.ll_consent_links).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_consent_user).setOnClickListener(v -> open(R.string.user_protocol_url, R.string.user_protocol));
        findViewById(R.id.tv_consent_privacy).setOnClickListener(v -> open(R.string.privacy_protocol_url, R.string.privacy_protocol));
        findViewById(R.id.tv_consent_refuse).setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
        findViewById(R.id.tv_consent_accept).setOnClickListener(v -> {
            // Consent is saved first, so it is stored even when no listener is set or the listener
            // closes the activity.
            PrefsUtil.setAgreed(true);
            dismiss();
            if (listener != null) listener.onAgreeClick();
        });
    }

    /**
     * Sends the resolved strings as the extras "url" and "title"; for example, the user link sends
     * the text of user_protocol_url with user_protocol as its title.
     */
    private void open(int urlRes, int titleRes) {
        Intent intent = new Intent(activity, MineProtocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", activity.getString(urlRes));
        bundle.putString("title", activity.getString(titleRes));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
