/*
 * Pages through the search results for voice pack anchors matching one keyword and keeps them in
 * currentList. nextPage and lastPage move the page index and call request, which posts the
 * keyword, page and the held list's lid, then replaces or extends the list and marks each item
 * unlocked or not. The page, loaded and noMoreData fields carry state between calls. request
 * reports back through the finish callback when a reply or failure arrives or when no more data is
 * expected; with an empty keyword it returns without calling it.
 */
package app.voicepack.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorListItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.base.FinishCallback;
import app.core.common.account.AccountHelper;
import app.json.parser.JsonUtils;
import core.app.business.account.AccountManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 音包主播搜索
 */

public class VoicePackSearcher {

    // 当前搜索关键字
    public String keyword;

    /**
     * null until the first non-empty reply; later pages are appended into its list.
     */
    public VoicePackAnchorListItem currentList;

    /**
     * Zero-based index sent as "pi"; nextPage raises it before asking and a failure lowers it
     * again.
     */
    public int page = 0;

    /**
     * Set when a reply carries an empty list; while set, request only runs the callback and sends
     * nothing.
     */
    public boolean noMoreData = false;

    /**
     * Set by the first reply or failure; hasData reads it.
     */
    public boolean loaded = false;

    public VoicePackSearcher(Context context, String keyword) {
        this.keyword = keyword;
    }

    /**
     * Needs a loaded list; unlike getItems it does not check currentList for null.
     */
    public VoicePackAnchorItem getItem(int index) {
        return currentList.list.get(index);
    }

    public ArrayList<VoicePackAnchorItem> getItems() {
        if (currentList == null) {
            return new ArrayList<>();
        } else {
            return currentList.list;
        }
    }

    public int getPage() {
        return page;
    }

    /**
     * 设置解锁状态
     */
    public final void markUnlocked(ArrayList<VoicePackAnchorItem> items) {
        for (VoicePackAnchorItem item : items) {
            // Users who do not need VIP get every item unlocked; otherwise an item is unlocked
            // only when its id, as text, is in the stored unlocked-id set, and a null set unlocks
            // none.
            if (AccountManager.getInstance().needsVip()) {
                Set<String> unlocks = AccountHelper.getUnlockedIds();
                if (unlocks != null && unlocks.contains(String.valueOf(item.id))) {
                    item.isUnlocked = true;
                } else {
                    item.isUnlocked = false;
                }
            } else {
                item.isUnlocked = true;
            }
        }
    }

    /**
     * With items held it refreshes their unlock marks and returns true; with none it returns true
     * until the first reply or failure and false afterwards, e.g. a search that finds nothing
     * reports data only until its reply comes.
     */
    public boolean hasData() {
        if (currentList != null && currentList.list.size() > 0) {
            markUnlocked(currentList.list);
            return true;
        }
        return !loaded;
    }

    public void lastPage(FinishCallback finishCallback) {
        // Pull to refresh: page 0 is asked for again and replaces the list; on page 0 only the
        // callback runs.
        if (page > 0) {
            page = 0;
            request(finishCallback);
        } else {
            finishCallback.onFinish();
        }
    }

    public void nextPage(FinishCallback finishCallback) {
        page += 1;
        request(finishCallback);
    }

    public void request(final FinishCallback finishCallback) {
        if (noMoreData) {
            if (finishCallback != null) {
                finishCallback.onFinish();
            }
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // lid is 0 before any list is held; afterwards the last reply's lid goes with each
        // request.
        map.put("lid", currentList != null ? currentList.lid : 0);
        map.put("keyword", keyword);
        map.put("pi", page);
        NetWork.requestWithToken(NetWork.SEARCH_VOICE, JsonUtils.toJson(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                loaded = true;

                // An error of -1 only calls finishCallback.
                if (data.getError() == -1) {
                    Log.d("VoicePackSearcher", "==  请求失败 ==");
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                    return;
                }

                VoicePackAnchorListItem tmp = JsonUtils.fromJson(data.getData(), VoicePackAnchorListItem.class);

                // A reply with a null list changes nothing but still runs the callback.
                if (tmp.list != null) {
                    if (tmp.list.size() > 0) {

                        markUnlocked(tmp.list);

                        // A page-0 reply, or one arriving while no items are held, replaces the
                        // list; a later page is appended and takes over the reply's lid, and
                        // updateSerial then runs over the whole list.
                        if (currentList == null || currentList.list.size() <= 0 || page == 0) {
                            currentList = tmp;
                        } else {
                            currentList.list.addAll(tmp.list);
                            currentList.lid = tmp.lid;
                        }
                        currentList.updateSerial();

                    } else {
                        noMoreData = true;
                    }
                }

                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                loaded = true;
                // A failure whose message is "401" clears the stored user info. A failed later
                // page is asked for again by the next nextPage.
                if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(e.getMessage())) {//登录失效
                    AccountHelper.logout(null);
                }
                if (page > 0) {
                    page -= 1;
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }
}
