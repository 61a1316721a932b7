package core.app.business.home;

/**
 * One entry of the home feature grid: its id (what clickItem switches on), icon and title.
 */
public class TabItem {
    final int id;
    final int drawableRes;
    final String title;

    public TabItem(int id, int drawableRes, String title) {
        this.id = id;
        this.drawableRes = drawableRes;
        this.title = title;
    }
}
