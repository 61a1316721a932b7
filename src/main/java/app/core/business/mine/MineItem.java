package app.core.business.mine;

/**
 * One entry of the mine tab's grid: icon, title, optional sub-text and the action it runs.
 */
public class MineItem {
    final int iconRes;
    final int titleRes;
    final String subText;
    private final int action;

    public MineItem(int iconRes, int titleRes, String subText, boolean flag1, boolean flag2, boolean flag3, int action) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subText = subText;
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
