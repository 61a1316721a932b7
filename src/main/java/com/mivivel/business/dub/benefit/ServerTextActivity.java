/*
 * onCreate sets up the page, then sends api() with the user's token and an empty JSON body. The
 * subclass's text() turns the reply data into the page text. A nonzero error, null data or a
 * JSONException all end in the same generic toast.
 */
package com.mivivel.business.dub.benefit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import org.json.JSONException;

import app.core.util.ToastUtil;

/**
 * A dub page of one text: what one server call keeps for the user.
 */
abstract class ServerTextActivity extends BaseActivity {

    /** The page's title. */
    abstract int title();

    /** The server call. */
    abstract String api();

    /** The reply data as the text to show. */
    abstract CharSequence text(String data) throws JSONException;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_text);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(title());
        TextView text = findViewById(R.id.tv_mine_text);
        // The body is an empty JSON object, so only the token identifies whose data is returned.
        NetWork.requestWithToken(api(), "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // A server error or missing data is routed to onFailed; the server message is lost
                // there, because onFailed shows a fixed toast.
                if (item.getError() != 0 || item.getData() == null) {
                    onFailed(new Exception(item.getMessage()));
                    return;
                }
                try {
                    text.setText(text(item.getData()));
                } catch (JSONException e) {
                    onFailed(e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.showToast(R.string.toast_error);
            }
        });
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
