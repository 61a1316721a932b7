package app.core.business.tutorial;

/**
 * A help entry: title, picture, and whether it is open.
 */
public class TutorialItem {
    final int titleRes;
    final int imageRes;
    private boolean expanded;

    public TutorialItem(int titleRes, int imageRes, boolean expanded) {
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
