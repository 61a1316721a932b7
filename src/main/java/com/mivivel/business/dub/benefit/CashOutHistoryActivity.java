/*
 * Fills ServerTextActivity's hooks. The reply data is a JSON array of objects with time and amount
 * strings, shown one entry per line, or a fixed empty-history text when the array is empty.
 */
package com.mivivel.business.dub.benefit;

import com.jyvoice.elite.R;
import com.mivivel.net.NetWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash-out history: the user's cash-outs as the server keeps them, one line each.
 */
public class CashOutHistoryActivity extends ServerTextActivity {

    @Override
    int title() {
        return R.string.cash_out_history_title;
    }

    @Override
    String api() {
        return NetWork.CASH_OUT_HISTORY;
    }

    @Override
    CharSequence text(String data) throws JSONException {
        JSONArray list = new JSONArray(data);
        if (list.length() == 0) return getString(R.string.cash_out_history_empty);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject cashOut = list.getJSONObject(i);
            // The newline goes only between entries, never after the last one. A missing key
            // throws JSONException, which the base class reports as a failure.
            if (i > 0) lines.append('\n');
            lines.append(getString(R.string.cash_out_history_item, cashOut.getString("time"), cashOut.getString("amount")));
        }
        return lines;
    }
}
