package app.voice.business.setting;

/**
 * One row of a settings list: icon, title, an optional subtitle, and an optional on/off switch.
 */
public class SettingItem {
    public int iconRes;
    public int titleRes;
    public String subtitle;
    private boolean checked;
    public boolean hasSwitch;
    public boolean showSubtitle;

    public SettingItem(int iconRes, int titleRes, String subtitle, boolean checked, boolean hasSwitch, boolean showSubtitle) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitle = subtitle;
        this.checked = checked;
        this.hasSwitch = hasSwitch;
        this.showSubtitle = showSubtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
