/*
 * Loads VIP plans and pay modes from the server for the config package stored in PayConfig and
 * keeps them for the screen to read after the callback fires. The getters return empty lists until
 * a request succeeds, and the last good lists after that. A failed or empty reply leaves them
 * untouched.
 */
package support.app.feature.mine.vip;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseItem;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.Collections;

import app.base.FinishCallback;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;
import support.app.feature.config.PayConfig;

/**
 * The VIP plans and pay modes the server offers for the current config package.
 */
public class PurchaseVipPresenter {
    /** Reply data of the plans call. */
    static class Plans {
        ArrayList<PurchaseVipItem> items;
        ArrayList<String> payments;
    }

    private ArrayList<PurchaseVipItem> purchaseVipItems = new ArrayList<>();
    private ArrayList<String> paymentList = new ArrayList<>();

    /** The callback runs only when the server gave at least one plan and one pay mode. */
    public void requestPurchaseVipItems(final FinishCallback callback) {
        // The body is a JSON object with one configPackage key, e.g.
        // {"configPackage":"normal_config_package"} when no other package was stored.
        String body = JsonUtils.toJson(Collections.singletonMap("configPackage", PayConfig.getConfigPackage()));
        NetWork.requestWithToken(NetWork.PURCHASE_VIP_ITEMS, body, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // A nonzero error code is treated the same as data that cannot be parsed.
                Plans plans = result.getError() == 0 ? JsonUtils.fromJson(result.getData(), Plans.class) : null;
                // Both lists must be non-empty; a reply with plans but no pay mode is rejected as
                // a whole.
                if (plans == null || plans.items == null || plans.items.isEmpty()
                        || plans.payments == null || plans.payments.isEmpty()) {
                    // A failure only shows a toast. The callback is not run.
                    ToastUtil.showToast(R.string.toast_net_not_good);
                    return;
                }
                // Both lists are replaced together, so the plans and pay modes always come from
                // the same reply.
                purchaseVipItems = plans.items;
                paymentList = plans.payments;
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.showToast(R.string.toast_net_not_good);
            }
        });
    }

    public ArrayList<PurchaseVipItem> getPurchaseVipItems() {
        return purchaseVipItems;
    }

    /** "0" = WeChat, "1" = Alipay. */
    public ArrayList<String> getPaymentList() {
        return paymentList;
    }

    public void requestUserInfo(final FinishCallback callback) {
        // The caller's callback runs when the user-info request finishes.
        NetWork.requestUserInfo(callback::onFinish);
    }

    public PurchaseVipItem getItemAt(int position) {
        // Positions out of range, including -1 for no selection, give null instead of throwing.
        return position >= 0 && position < purchaseVipItems.size() ? purchaseVipItems.get(position) : null;
    }
}
