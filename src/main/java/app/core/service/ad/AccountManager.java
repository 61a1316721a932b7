package app.core.service.ad;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.base.FinishCallback;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;

/**
 * Ad rotation: the ad networks the config names (prefs "ad"/"at", e.g. "1,3,2"; 1 = TT, 2 = Baidu,
 * 3 = GDT), taken in turn. Screens shown to VIP users and the others each keep their own turn.
 * Also claims the free VIP that watching ads earns.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    /** Turn of the rotation: [0] for isVipShow false, [1] for true. */
    private final int[] turn = new int[2];

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The ad network for the current turn, -1 when the config names none.
     */
    public int getAdType(boolean vipShow) {
        String[] types = PrefsUtil.getString("ad", "at", "").replaceAll("[^0-9]+", " ").trim().split(" ");
        if (types[0].isEmpty()) {
            return -1;
        }
        return Integer.parseInt(types[turn[vipShow ? 1 : 0] % types.length]);
    }

    /**
     * Moves the rotation on to the next network.
     */
    public void resetAdRetry(boolean vipShow) {
        turn[vipShow ? 1 : 0]++;
    }

    /**
     * Back to the first network.
     */
    public void reset() {
        turn[0] = 0;
        turn[1] = 0;
    }

    /**
     * Asks the server for the free VIP the ads earned, then refreshes the user info and tells the
     * pages that follow VIP, as a purchase does; the callback runs in either case.
     */
    public void requestRewardAd(FinishCallback callback) {
        NetWork.requestWithToken(NetWork.REWARD_VIP, "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if (item.getError() != 0) {
                    onFailed(new Exception(item.getMessage()));
                    return;
                }
                NetWork.requestUserInfo(() -> {
                    LocalBroadcastManager.getInstance(MainApplication.getInstance())
                            .sendBroadcast(new Intent(PurchaseVipActivity.VIP_SUCCESS_ACTION));
                    callback.onFinish();
                });
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.showToast(R.string.toast_reward_failed);
                callback.onFinish();
            }
        });
    }
}
