/*
 * Fills ServerTextActivity's hooks: the reply data is a JSON object, and its total string goes
 * into the page text. A missing key throws JSONException, which the base class turns into an error
 * toast.
 */
package com.mivivel.business.dub.benefit;

import com.jyvoice.elite.R;
import com.mivivel.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dub earnings: the total the server keeps for the user.
 */
public class DubBenefitActivity extends ServerTextActivity {

    @Override
    int title() {
        return R.string.dub_benefit_title;
    }

    @Override
    String api() {
        return NetWork.DUB_BENEFIT;
    }

    @Override
    CharSequence text(String data) throws JSONException {
        return getString(R.string.dub_benefit_total, new JSONObject(data).getString("total"));
    }
}
