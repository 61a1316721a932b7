/*
 * Requests the messages with the user's token, keeps the parsed list, then calls back, so callers
 * read getNewsList() inside onFinish.
 */
package core.app.business.mine.news;

import com.mivivel.base.BaseItem;
import com.mivivel.business.mine.minenews.MineNewsItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.FinishCallback;
import app.json.parser.JsonUtils;

/**
 * Fetches the user's messages from the server.
 */
public class MineNewsPresenter {
    private ArrayList<MineNewsItem> newsList;

    public void requestMineNews(final FinishCallback callback) {
        NetWork.requestWithToken(NetWork.MINE_NEWS, "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // A non-zero error code is treated like an empty answer; otherwise data is parsed
                // as an array of MineNewsItem.
                MineNewsItem[] items = result.getError() == 0 ? JsonUtils.fromJson(result.getData(), MineNewsItem[].class) : null;
                // Empty and missing results both become null, and the callback runs on success and
                // failure alike.
                newsList = items == null || items.length == 0 ? null : new ArrayList<>(Arrays.asList(items));
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                newsList = null;
                callback.onFinish();
            }
        });
    }

    /** null when there are none or they could not be fetched. */
    public ArrayList<MineNewsItem> getNewsList() {
        return newsList;
    }
}
