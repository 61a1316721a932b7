/*
 * Reads the status and the memo out of an Alipay result map.
 */
package support.app.feature.pay;

import java.util.Map;

/**
 * The result map of an Alipay request; resultStatus "9000" means paid.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String memo;

    public AliPayResult(Map<String, String> result) {
        // A null map leaves both fields null instead of throwing.
        resultStatus = result == null ? null : result.get("resultStatus");
        memo = result == null ? null : result.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
