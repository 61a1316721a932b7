/*
 * Holds one payment choice, its type code and whether it is selected; getName gives the Alipay
 * label for type 1 and the WeChat label for any other type.
 */
package app.core.module.pay;

/**
 * A pay mode: 1 = Alipay, 0 = WeChat.
 */
public class PayModeBean {
    private final int type;
    public boolean selected;

    public PayModeBean(int mode) {
        this.type = mode;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the type code as well.
     */
    public int getId() {
        return type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return type == 1 ? "支付宝支付" : "微信支付";
    }
}
