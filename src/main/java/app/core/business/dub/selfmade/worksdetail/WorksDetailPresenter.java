/*
 * Requests the user's works with an empty JSON body, parses the data as an array of WorksItem and
 * keeps it for getWorks; the callback runs after every response, success or failure.
 */
package app.core.business.dub.selfmade.worksdetail;

import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.FinishCallback;
import app.json.parser.JsonUtils;

/**
 * Fetches the list of the user's uploaded works from the server.
 */
public class WorksDetailPresenter {

    private ArrayList<WorksItem> works;

    public void requestWorksDetail(final FinishCallback callback) {
        NetWork.requestWithToken(NetWork.WORKS, "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                WorksItem[] list = item.getError() == 0 && item.getData() != null
                        ? JsonUtils.fromJson(item.getData(), WorksItem[].class) : null;
                // A non-zero error, null data or an empty array all leave works null, so getWorks
                // never returns an empty list.
                works = list == null || list.length == 0 ? null : new ArrayList<>(Arrays.asList(list));
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                works = null;
                callback.onFinish();
            }
        });
    }

    /** The works, or null when there are none or the request failed. */
    public List<WorksItem> getWorks() {
        return works;
    }
}
