package app.core.business.home.banner;

/**
 * One banner page: its type (what the click handler switches on) and its picture.
 */
public class BannerItem {
    private final int type;
    final int drawableRes;

    public BannerItem(int type, int drawableRes) {
        this.type = type;
        this.drawableRes = drawableRes;
    }

    public int getType() {
        return type;
    }
}
