package app.core.business.usingtutorial;

/**
 * One usage guide: its title and its picture.
 */
public class UsingTutorialItem {
    private int titleRes;
    private int imageRes;

    public UsingTutorialItem(int titleRes, int imageRes) {
        this.titleRes = titleRes;
        this.imageRes = imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
