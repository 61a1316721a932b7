/*
 * Loads the voice items of one anchor from the server page by page, keeps them merged in
 * detailListItem and marks those found in local favorite storage. nextPage and lastPage move page
 * and call request, which appends a later page or replaces the list on page 0, sets
 * lastPageReached on an empty page and moves page back on failure. It also asks for and sends the
 * anchor's appreciate status, reporting through OnOperationFinishListener with a status code and a
 * message.
 */
package voicepackage.detail.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;
import com.mivivel.business.ixrilio.detail.VoicePackDetailListItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.voicepack.favorite.FavoriteStorage;
import app.base.OnOperationFinishListener;
import app.base.FinishCallback;
import app.core.common.account.AccountHelper;
import app.json.parser.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音包列表加载帮助类
 */
public class VoicePackDetailLoader {

    public VoicePackAnchorItem anchor;
    public VoicePackDetailListItem detailListItem;
    /**
     * Zero-based page index sent as pi; nextPage raises it before the request and a failed later
     * page lowers it again.
     */
    public int page = 0;
    /**
     * Set once a page comes back empty; from then on request only runs the callback.
     */
    public boolean lastPageReached = false;
    /**
     * Size of the last page that came back with a list, 0 when that page was empty.
     */
    private int pageSize = 0;

    public VoicePackDetailLoader(Context context, VoicePackAnchorItem item) {
        anchor = item;
    }

    public ArrayList<VoicePackDetailItem> getDetails() {
        // Returns null until the first page with items has loaded.
        return detailListItem != null ? detailListItem.list : null;
    }


    /** Size of the last page loaded. */
    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    /**
     * 请求当前主播的点赞状态
     */
    public void isAppreciate(final OnOperationFinishListener listener) {
        final Map<String, Object> param = new HashMap<>();
        param.put("cid", anchor.id);

        NetWork.requestWithToken(NetWork.PACKAGE_APPRECIATE_STATUS, JsonUtils.toJson(param),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem entity) {
                        try {
                            JSONObject jsonObject = new JSONObject(entity.getData());
                            // The live field of the reply data becomes the status; on a
                            // JSONException the listener is not called, while a failed request
                            // reports status 0.
                            int mStatu = jsonObject.getInt("live");
                            listener.onFinish(mStatu, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        listener.onFinish(0, "");
                    }
                });
    }

    public boolean isAnchorFavorite() {
        ArrayList<VoicePackAnchorItem> mlist =
                FavoriteStorage.getFavoriteAnchors();

        // Matches by id against the stored favorite anchors; a null or empty store gives false.
        if (mlist != null && mlist.size() > 0) {
            for (VoicePackAnchorItem mAnchor : mlist) {
                if (mAnchor.id == anchor.id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void lastPage(final FinishCallback callback) {
        // Pull to refresh: page 0 is asked for again and replaces the list; on page 0 only the
        // callback runs.
        if (page > 0) {
            page = 0;
            request(callback);
        } else {
            callback.onFinish();
        }
    }

    public void nextPage(final FinishCallback callback) {
        // page moves up before the request so that pi names the new page; the failure path of
        // request moves it back.
        page++;
        request(callback);
    }

    /**
     * 点赞当前主播
     */
    public void onAppreciate(final OnOperationFinishListener listener) {
        final Map<String, Object> param = new HashMap<>();
        param.put("type", 1);
        param.put("event_data", anchor.id);

        NetWork.requestWithToken(NetWork.PACKAGE_APPRECIATE, JsonUtils.toJson(param),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem entity) {
                        // On success the status is asked for again, so the listener gets the
                        // server's current value; a server error reports status 2 with the server
                        // message or a fallback text.
                        if ((entity).getError() == 0) {
                            isAppreciate(listener);
                        } else {
                            BaseItem item = entity;
                            String show = item.getMessage().isEmpty() ? "操作失败" : item.getMessage();
                            listener.onFinish(2, show);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        listener.onFinish(2, "操作失败");
                    }
                });
    }

    /**
     * 更新收藏状态
     */
    public final void loadFavoriteStatus() {
        ArrayList<VoicePackDetailItem> favoriteDetails =
                FavoriteStorage.getFavoriteDetails();

        // Only ever sets isFavorite to true, never back to false; detailListItem must already be
        // loaded, which request ensures before calling this.
        if (favoriteDetails != null && favoriteDetails.size() > 0) {
            for (VoicePackDetailItem savedDetailItem : favoriteDetails) {
                for (VoicePackDetailItem detailItem : detailListItem.list) {
                    if (savedDetailItem.id == detailItem.id) {
                        detailItem.isFavorite = true;
                    }
                }
            }
        }
    }

    public void request(@Nullable final FinishCallback callback) {
        // Without an anchor the call returns without running the callback.
        if (anchor == null) {
            return;
        }
        if (lastPageReached) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // lid comes from the list loaded so far, 0 before any load; an appended page replaces it
        // with the reply's lid.
        params.put("lid", detailListItem != null ? detailListItem.lid : 0);
        params.put("cid", anchor.id);
        params.put("pi", page);

        NetWork.requestWithToken(NetWork.PACKAGE, JsonUtils.toJson(params),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem entity) {
                        BaseItem detailResponse = entity;
                        VoicePackDetailListItem item =
                                JsonUtils.fromJson(
                                        detailResponse.getData(),
                                        VoicePackDetailListItem.class);
                        // A reply without data or with a null list neither appends nor marks the
                        // last page, but the callback still runs. page has already moved either way.
                        if (item != null && item.list != null) {
                            pageSize = item.list.size();
                            if (item.list.size() > 0) {
                                // Append items; page 0 replaces them
                                if (detailListItem != null && detailListItem.list.size() > 0 && page > 0) {
                                    detailListItem.list.addAll(item.list);
                                    detailListItem.lid = item.lid;
                                } else {
                                    detailListItem = item;
                                }
                                // updateSerial and the favorite marking run on the whole merged
                                // list after every page that has items, not just on the new ones.
                                detailListItem.updateSerial();

                                loadFavoriteStatus();
                            } else {
                                // Last page
                                lastPageReached = true;
                            }
                        }


                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {

                        // A failure whose message is "401" logs the account out. A failed later
                        // page is asked for again by the next nextPage. The callback runs in every
                        // case.
                        if (String.valueOf(401).equals(e.getMessage())) {
                            AccountHelper.logout(null);
                        }
                        if (page > 0) {
                            page--;
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }
}
