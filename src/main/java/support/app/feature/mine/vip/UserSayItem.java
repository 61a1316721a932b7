package support.app.feature.mine.vip;

/**
 * A user's word about VIP: avatar and text.
 */
public class UserSayItem {
    final int avatarRes;
    final String content;

    public UserSayItem(int avatarRes, String content) {
        this.avatarRes = avatarRes;
        this.content = content;
    }
}
