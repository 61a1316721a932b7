/*
 * Lets the user report a voice package by typing text of at most 120 characters, with a live
 * character counter. Submit refuses empty text with a tip dialog. Otherwise it posts a JSON map of
 * build and device fields plus the text to NetWork.USER_INFRINGE with the user's token. On success
 * a tip dialog closes the screen on confirm. A failure whose message is "401" logs the account
 * out, and any other failure shows a network toast.
 */
package com.mivivel.business.ixrilio.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.widget.button.RoundCornerButton;

import app.core.common.account.AccountHelper;
import app.business.info.AppBuildInfo;
import app.dialog.TipDialog;
import app.core.resource.ResourceText;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;
import app.core.util.ChannelUtil;

import java.util.HashMap;
import java.util.Map;

public class IxriLioInfringeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private RoundCornerButton rcbSubmit;
    private TextView infringeContent;
    private EditText editText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_infringe);
        setTopTitle(R.string.infringe_top_title);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        updateStatusBarWithLightMode();

        rcbSubmit = findViewById(R.id.rcb_submit_infringe);
        rcbSubmit.setOnClickListener(this);

        infringeContent = findViewById(R.id.tv_infringe_text_count);
        // The counter starts at 0 and is rewritten by afterTextChanged on every edit.
        infringeContent.setText(String.format(ResourceText.getString(R.string.infringe_input_count),0));

        editText = findViewById(R.id.et_infringe);
        // The activity is its own TextWatcher, and only afterTextChanged does any work.
        editText.addTextChangedListener(this);

    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rcb_submit_infringe:{

                String infringeContent = editText.getText().toString();
                // Only an exactly empty string is refused, so text made only of spaces is
                // submitted.
                if (infringeContent.equals("")){
                    new TipDialog(this, new TipDialog.TipListener() {
                        @Override
                        public void onConfirm() {
                        }
                    }, ResourceText.getString(R.string.infringe_edit_hint)).show();
                    return;
                }
                // The map holds the app display name, build soft version, device model and the
                // report text, with the version name under two keys. It is serialized to JSON as
                // the request body.
                Map<String, String> content = new HashMap();
                content.put("an", "魔音变声器");
                content.put("sv", AppBuildInfo.getInstance().softVersion);
                content.put("mt", AppBuildInfo.getInstance().model);
                content.put("rm", infringeContent);
                content.put("av", ChannelUtil.getVersionName());
                content.put("pv", ChannelUtil.getVersionName());

                NetWork.requestWithToken(NetWork.USER_INFRINGE, JsonUtils.toJson(content), new TaskCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        System.out.println("=test= :"+ value);
                        TipDialog.TipListener listener = new TipDialog.TipListener() {
                            @Override
                            public void onConfirm() {
                                dismiss();
                            }
                        };

                        TipDialog tipDialog = new TipDialog(MainApplication.getInstance(), listener, null);

                        tipDialog.show();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // An error message of exactly "401" logs the account out. Other failures
                        // show a network toast, as the report was not sent.
                        if (String.valueOf(401).equals(e.getMessage())) {
                            AccountHelper.logout(null);
                        } else {
                            ToastUtil.showToast(R.string.toast_net_not_good);
                        }
                    }
                });
                // Cleared as soon as the request is started, not when it answers, so the text is
                // gone even if sending fails.
                editText.setText("");
                this.infringeContent.setText(String.format(ResourceText.getString(R.string.infringe_input_count),0));
            }
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0){
            if (s.length() > 120){
                // Example: typing a 121st character at the end leaves the cursor at 121, so
                // delete(120, 121) removes it and the text is back to 120. Editing s here calls
                // afterTextChanged again, which then updates the counter with the new length.
                s.delete(editText.getSelectionStart()-1, editText.getSelectionEnd());
                ToastUtil.showToast(R.string.dialog_input_name_too_long);
            }
        }
        // Shows the current length, including after text is cleared.
        infringeContent.setText(String.format(ResourceText.getString(R.string.infringe_input_count),s.length()));
    }
}
