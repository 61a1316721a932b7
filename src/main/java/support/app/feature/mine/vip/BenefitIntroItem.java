package support.app.feature.mine.vip;

/**
 * A VIP benefit: its picture and title.
 */
public class BenefitIntroItem {
    final int drawableRes;
    final String title;

    public BenefitIntroItem(int drawableRes, String title) {
        this.drawableRes = drawableRes;
        this.title = title;
    }
}
