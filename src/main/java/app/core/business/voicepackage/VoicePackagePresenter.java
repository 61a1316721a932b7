/*
 * Fetches the voice-package categories with the user's token and keeps them for the pager. request
 * posts an empty JSON body. On a reply with error 0 and data, the data is parsed into an array,
 * stored as pages, and only then is the callback run, so getPages should be read after onFinish.
 */
package app.core.business.voicepackage;

import android.content.Context;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.VoicePackageCategoryItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.FinishCallback;
import app.json.parser.JsonUtils;

/**
 * Loads the voice-package categories (VOICE_CATEGORY), one pager page each.
 */
public class VoicePackagePresenter {
    private List<VoicePackageCategoryItem> pages = new ArrayList<>();

    public VoicePackagePresenter(Context context) {
    }

    /** Calls back only when the categories arrived. */
    public void request(FinishCallback callback) {
        NetWork.requestWithToken(NetWork.VOICE_CATEGORY, "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem entity) {
                // A non-zero error, missing data or a null parse result leaves categories null:
                // pages keep their old value and the callback is not called. A failed request ends
                // the same way.
                VoicePackageCategoryItem[] categories = entity.getError() == 0 && entity.getData() != null
                        ? JsonUtils.fromJson(entity.getData(), VoicePackageCategoryItem[].class) : null;
                if (categories != null) {
                    pages = new ArrayList<>(Arrays.asList(categories));
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    public List<VoicePackageCategoryItem> getPages() {
        return pages;
    }
}
