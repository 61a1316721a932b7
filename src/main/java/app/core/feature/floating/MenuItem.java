package app.core.feature.floating;

/**
 * One entry of the favourites menu: single voices, or a group (a favourite package or an agreed
 * order). icon is a drawable id written as digits, or an image address.
 */
public class MenuItem {
    public int id;
    public String title;
    public String icon;
    public boolean isGroup;
    public boolean isOrder;

    public MenuItem(int id, String title, String icon, boolean isGroup, boolean isOrder) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.isGroup = isGroup;
        this.isOrder = isOrder;
    }
}
