/*
 * Checks that a user-info JSON handed to the UserInfoManager singleton sets token, login and VIP
 * state as AccountHelper and AccountManager report them.
 */
package app.core.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.common.account.AccountHelper;
import core.app.business.account.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    /**
     * Only vip and vipDueTime vary, with effectLocked always true, so any change in the assertions
     * comes from those two fields.
     */
    private static String info(boolean vip, long due) {
        return "{\"token\":\"t1\",\"userId\":\"10001\",\"vip\":" + vip + ",\"vipDueTime\":" + due
                + ",\"effectLocked\":true,\"vipMode\":\"MODE_ONLY_VIP\"}";
    }

    @Test
    public void vipOnlyWhileTheGrantRuns() {
        // One singleton takes three payloads in turn, each replacing the one before.
        UserInfoManager m = UserInfoManager.getInstance();
        m.setUserInfo(info(false, 0));
        assertTrue(AccountManager.getInstance().needsVip());
        assertTrue(m.isEffectLocked());
        assertFalse(m.isVipExpired());
        assertEquals(UserInfoManager.VipMode.MODE_ONLY_VIP, m.getVipMode());

        // A due time one minute ahead counts as active VIP, and isEffectLocked then reads false
        // although the payload says true.
        m.setUserInfo(info(true, System.currentTimeMillis() + 60_000));
        assertTrue(AccountHelper.isVip());
        assertFalse(AccountManager.getInstance().needsVip());
        assertFalse(m.isEffectLocked());

        // vip stays true but the due time lies 1 ms in the past, which counts as expired.
        m.setUserInfo(info(true, System.currentTimeMillis() - 1));
        assertFalse(AccountHelper.isVip());
        assertTrue(m.isVipExpired());
        assertTrue(AccountManager.getInstance().needsVip());
    }

    @Test
    public void logoutForgetsTokenAndVip() {
        UserInfoManager.getInstance().setUserInfo(info(true, System.currentTimeMillis() + 60_000));
        assertEquals("t1", AccountHelper.getToken());
        // logout(null) drops the token from the payload, so login and VIP both read false.
        AccountHelper.logout(null);
        assertNull(AccountHelper.getToken());
        assertFalse(AccountHelper.isLogin());
        assertFalse(AccountHelper.isVip());
    }
}
