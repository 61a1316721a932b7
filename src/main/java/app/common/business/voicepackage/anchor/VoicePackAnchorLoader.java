/*
 * Loads one category's packages page by page and keeps them in one list. Callers use lastPage to
 * start over and nextPage to fetch more; both go through request, which sends the category id, the
 * page index and the lid cursor from the previous response. Results arrive only through the
 * network callback, which on success fills the list and records the page size and cursor, and then
 * runs the given callback.
 */
package app.common.business.voicepackage.anchor;

import android.content.Context;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.VoicePackageCategoryItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorListItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.FinishCallback;
import app.core.common.account.AccountHelper;
import app.json.parser.JsonUtils;

/**
 * Pages the packages of one category from the server (CATEGORY_PACKAGE: cid, pi, lid).
 */
public class VoicePackAnchorLoader {
    private final VoicePackageCategoryItem category;
    private final ArrayList<VoicePackAnchorItem> items = new ArrayList<>();
    private int page = 0;
    /**
     * Cursor the server returned with the last page; it is sent back with the next request and
     * reset to 0 for the first page.
     */
    private long lid = 0;
    private int pageSize = 0;
    private boolean loaded = false;

    public VoicePackAnchorLoader(Context context, VoicePackageCategoryItem category) {
        this.category = category;
    }

    public VoicePackAnchorItem getItem(int position) {
        return items.get(position);
    }

    public List<VoicePackAnchorItem> getItems() {
        return items;
    }

    /** Size of the last page loaded. */
    public int getPageSize() {
        return pageSize;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Pull to refresh: loads the first page again in place of the list. */
    public void lastPage(FinishCallback callback) {
        page = 0;
        lid = 0;
        request(callback);
    }

    public void nextPage(FinishCallback callback) {
        page++;
        request(callback);
    }

    /** Loads the current page; page 0 replaces the list, later pages append. The callback always runs. */
    public void request(FinishCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", category.id);
        params.put("pi", page);
        params.put("lid", lid);
        // The page index is captured now, so the response is judged by the page it answered even
        // if page changes meanwhile.
        final int requested = page;
        NetWork.requestWithToken(NetWork.CATEGORY_PACKAGE, JsonUtils.toJson(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem entity) {
                VoicePackAnchorListItem result = entity.getError() == 0 && entity.getData() != null
                        ? JsonUtils.fromJson(entity.getData(), VoicePackAnchorListItem.class) : null;
                // A non-zero error, missing data or a missing list all count as failure.
                if (result != null && result.list != null) {
                    if (requested == 0) {
                        items.clear();
                    }
                    items.addAll(result.list);
                    pageSize = result.list.size();
                    lid = result.lid;
                    loaded = true;
                } else if (requested > 0) {
                    // Undoing the increment from nextPage means the next call asks for the same
                    // page again: page 2 failing leaves page at 1, and nextPage requests 2 once
                    // more.
                    page--;
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // A message of exactly 401 logs the account out before the callback runs.
                if ("401".equals(e.getMessage())) {
                    AccountHelper.logout(null);
                }
                if (requested > 0) {
                    page--;
                }
                callback.onFinish();
            }
        });
    }
}
